package com.pelnenia.model;

/**
 * Respuesta de login y registro: el token de sesión y el id del usuario.
 */
public class User extends Result {

    String token;
    String iduser;

    public String getToken() {
        return token;
    }

    public String getIduser() {
        return iduser;
    }
}
