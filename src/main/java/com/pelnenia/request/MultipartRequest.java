/*
 * Builds a multipart/form-data body by hand on top of GenericStringRequest, so the API headers and
 * UTF-8 response parsing carry over. getBody writes each getParams entry as a text part, then each
 * getByteData entry as a file part, and closes with the final delimiter. getBodyContentType
 * advertises the same boundary string. Both getParams and getByteData must return non-null maps,
 * because getBody iterates them directly.
 */
package com.pelnenia.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Petición multipart/form-data: los campos de getParams como partes de texto y los de getByteData
 * como ficheros. La respuesta llega como String, igual que en GenericStringRequest.
 */
public abstract class MultipartRequest extends GenericStringRequest {
    /**
     * Fixed once per instance from the creation time in milliseconds, so the content-type header
     * and every delimiter in the body use the same value.
     */
    private final String boundary = "pelnenia-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    protected abstract Map<String, DataPart> getByteData();

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Example: the parameter a=b becomes "--<boundary>\r\nContent-Disposition: form-data;
        // name="a"\r\n\r\nb\r\n", encoded as UTF-8 by write.
        for (Map.Entry<String, String> param : getParams().entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, DataPart> data : getByteData().entrySet()) {
            DataPart part = data.getValue();
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + data.getKey() + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
            // The file bytes are copied as they are, then a CRLF ends the part before the next
            // delimiter.
            body.write(part.content, 0, part.content.length);
            write(body, "\r\n");
        }
        // The trailing "--" after the boundary marks the end of the whole multipart body.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    /**
     * An immutable file part; only getBody in the enclosing class reads its fields.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
