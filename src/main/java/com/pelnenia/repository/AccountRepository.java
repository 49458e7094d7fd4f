package com.pelnenia.repository;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.pelnenia.manager.RequestManager;
import com.pelnenia.request.GenericStringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementación del patrón singleton.
 */
public class AccountRepository {

    //Instancia (estática) necesaria por ser singleton.
    public static AccountRepository INSTANCE = null;
    /**
     * Shared by every request this class builds. getParams reads it later, when the body is built,
     * to look up the app version. It keeps a reference to whatever context was passed in most
     * recently.
     */
    private static Context context;

    //El constructor se declara protegido para que la instancia sólo pueda ser creada por ella misma a través de su método getInstance().
    protected AccountRepository(){
    }

    /**
     * Método getInstance() sincronizado necesario por ser singleton.
     * @return Instancia de AccountRepository.
     */
    public static synchronized AccountRepository getInstance(Context contextReceived) {
        // This is overwritten on every call, even when the instance already exists. Requests still
        // waiting in the queue will therefore read the context from the latest caller, not the one
        // that was current when they were queued.
        context = contextReceived;
        // Because the method is synchronized, concurrent first calls still create only one
        // instance.
        if(INSTANCE == null){
            INSTANCE = new AccountRepository();
        }
        return INSTANCE;
    }

    /**
     * Método que realiza la petición de inicio de sesión.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param email Correo.
     * @param password Contraseña.
     * @param deviceToken Token del dispositivo.
     */
    public void login(Response.Listener successHandler, Response.ErrorListener errorHandler,
                      final String email, final String password, final String deviceToken) {
        // Volley calls getParams when it builds the request body, not when login runs. The final
        // arguments and the static context are read at that later time. This method returns as
        // soon as the request is queued, and the outcome arrives only through the two handlers.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/login", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // The address passed as email is sent under the key "nick" here, while register
                // and deleteUser send it under "email".
                params.put("nick", email);
                params.put("password", password);
                // The fixed value "1" is sent by login, register and deleteUser alike. Keep the
                // three in step.
                params.put("deviceos", "1");
                params.put("deviceuid", deviceToken);
                // If the package lookup fails, appversion is left out and the request still goes
                // out with the other fields.
                try {
                    // The app looks up its own package, so flag 0 is enough to read versionName.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        // Requests go onto the shared queue from RequestManager. Nothing here cancels or
        // deduplicates them, so calling twice sends twice.
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición de registro.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param email Correo.
     * @param password Contraseña.
     * @param deviceToken Token del dispositivo.
     */
    public void register(Response.Listener successHandler, Response.ErrorListener errorHandler,
                         final String email, final String password, final String deviceToken) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/register", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                params.put("deviceos", "1");
                params.put("deviceuid", deviceToken);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición que muestra el estado del usuario logueado.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     */
    public void getLoggedUserStatus(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                    final String loggedUserId) {
        // loggedUserId is concatenated into the path as-is, so it must already be a valid single
        // path segment. For example, "42" gives .../users/42/status. The empty braces only create
        // an anonymous subclass, with no getParams override here.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/status", successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición que muestra la verificación del usuario logueado.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     */
    public void getLoggedUserIsVerified(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                        final String loggedUserId) {
        // This is the same path pattern as the status call, with only the last segment changed. No
        // body fields are added.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/isverified", successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para cambiar la contraseña.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param oldPassword Contraseña actual.
     * @param newPassword Nueva contraseña.
     */
    public void changePassword(Response.Listener successHandler, Response.ErrorListener errorHandler,
                               final String loggedUserId, final String oldPassword, final String newPassword) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/changepassword", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("oldpassword", oldPassword);
                // One newPassword fills both fields, so newpassword1 and newpassword2 always carry
                // identical values from this client.
                params.put("newpassword1", newPassword);
                params.put("newpassword2", newPassword);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para cambiar el correo electrónico.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param email Obligatorio.
     */
    public void changeEmail(Response.Listener successHandler, Response.ErrorListener errorHandler,
                            final String loggedUserId, final String email) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/changeemail", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición de envío del correo de verificación.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     */
    public void sendVerificationEmail(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                       final String loggedUserId) {
        // Sending the verification email is a GET with no parameters. The user is identified only
        // through the id in the path.
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/sendverificationemail", successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición que muestra las notificaciones del usuario logueado.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     */
    public void getUserNotifications(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                 final String loggedUserId) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.GET, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/notifications", successHandler, errorHandler) {};
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para cambiar el estado de la notificación.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param notificationId Id de la notificación.
     * @param active Obligatorio.
     */
    public void changeNotificationStatus(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                         final String loggedUserId, final String notificationId, final String active) {
        // The notification id is a second path segment after the user id, and both are inserted
        // unencoded. active is sent exactly as the String given, while the alert methods take an
        // int.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/notifications/" + notificationId, successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("active", active);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para envíar un correo para recuperar la contraseña.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param email Correo.
     */
    public void forgotPassword(Response.Listener successHandler, Response.ErrorListener errorHandler,
                                         final String email) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/forgotpassword", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // The value goes in the body field "user" and not in the path, unlike the other
                // per-user calls.
                params.put("user", email);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para verificar el correo electrónico.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param loggedUserId Id del usuario logueado.
     * @param email Correo.
     * @param codCr Código de verificación.
     */
    public void verifyEmail(Response.Listener successHandler, Response.ErrorListener errorHandler,
                         final String loggedUserId, final String email, final String codCr) {
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/" + loggedUserId + "/verifyemail", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("codcr", codCr);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Método que realiza la petición para eliminar al usuario.
     * @param successHandler Manejador de respuesta exitosa.
     * @param errorHandler Manejador de respuesta de error.
     * @param email Correo.
     * @param deviceToken Token del dispositivo.
     */
    public void deleteUser(Response.Listener successHandler, Response.ErrorListener errorHandler,
                         final String email, final String deviceToken) {
        // The user to delete is identified by the email and device fields in the body only. No id
        // goes in the URL.
        GenericStringRequest request = new GenericStringRequest(Request.Method.POST, "https://api.jobboard.example/1.0/users/delete", successHandler, errorHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("deviceos", "1");
                params.put("deviceuid", deviceToken);
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    params.put("appversion", pInfo.versionName);
                }
                catch (PackageManager.NameNotFoundException nameException) {
                    nameException.printStackTrace();
                }
                return params;
            }
        };
        RequestManager.getInstance().getRequestQueue().add(request);
    }

}
