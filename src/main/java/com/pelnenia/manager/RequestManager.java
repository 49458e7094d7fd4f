package com.pelnenia.manager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.pelnenia.Trabajosandroid;

import java.util.regex.Matcher;

/**
 * Cola de Volley para las peticiones al API. Si la propiedad del sistema "pelnenia.api.url" está
 * definida, las direcciones "https://<host>/1.0/" se envían a ese servidor.
 */
public class RequestManager {

    private static RequestManager INSTANCE;
    private final RequestQueue requestQueue = newRequestQueue();

    public static synchronized RequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RequestManager();
        }
        return INSTANCE;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    static RequestQueue newRequestQueue() {
        if (System.getProperty("pelnenia.api.url") == null) {
            return Volley.newRequestQueue(Trabajosandroid.getAppContext());
        }
        return Volley.newRequestQueue(Trabajosandroid.getAppContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Se lee en cada petición, así la cola sigue al servidor que marque la propiedad.
                String apiUrl = System.getProperty("pelnenia.api.url");
                return originalUrl.replaceFirst("^https://[^/]+/1\\.0/", Matcher.quoteReplacement(apiUrl));
            }
        }));
    }
}
