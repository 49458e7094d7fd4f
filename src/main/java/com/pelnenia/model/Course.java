/*
 * Plain data holder for a course record with fifteen string fields and two int ids, idcurso and
 * idcentro. Every field is private and has a getter and setter that store and return it unchanged.
 * Only the default constructor exists, so instances are filled field by field.
 */
package com.pelnenia.model;

public class Course {

    private String nombrecentro;
    /**
     * The logo and url fields are plain strings; no parsing or URL checks happen here.
     */
    private String logocentro;
    private String titulo;
    private String url;
    private String urlauto;
    private String descripcion;
    /**
     * Price is a String, so whatever text arrives is kept as given and nothing here reads it as a
     * number.
     */
    private String precio;
    private String metodo;
    private String keywords;
    /**
     * Kept as received text; no date parsing happens here, unlike JobOffer.getDate.
     */
    private String fechaalta;
    private String fraseseo;
    private String certificado;
    private String dirigidoa;
    private String preparacion;
    /**
     * Both ids stay 0 when never set, which a reader cannot tell apart from an id actually equal
     * to 0.
     */
    private int idcurso;
    private int idcentro;
    private String tipocurso;

    public String getNombrecentro() {
        return nombrecentro;
    }

    public void setNombrecentro(String nombrecentro) {
        this.nombrecentro = nombrecentro;
    }

    public String getLogocentro() {
        return logocentro;
    }

    public void setLogocentro(String logocentro) {
        this.logocentro = logocentro;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlauto() {
        return urlauto;
    }

    public void setUrlauto(String urlauto) {
        this.urlauto = urlauto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getFechaalta() {
        return fechaalta;
    }

    public void setFechaalta(String fechaalta) {
        this.fechaalta = fechaalta;
    }

    public String getFraseseo() {
        return fraseseo;
    }

    public void setFraseseo(String fraseseo) {
        this.fraseseo = fraseseo;
    }

    public String getCertificado() {
        return certificado;
    }

    public void setCertificado(String certificado) {
        this.certificado = certificado;
    }

    public String getDirigidoa() {
        return dirigidoa;
    }

    public void setDirigidoa(String dirigidoa) {
        this.dirigidoa = dirigidoa;
    }

    public String getPreparacion() {
        return preparacion;
    }

    public void setPreparacion(String preparacion) {
        this.preparacion = preparacion;
    }

    public int getIdcurso() {
        return idcurso;
    }

    public void setIdcurso(int idcurso) {
        this.idcurso = idcurso;
    }

    public int getIdcentro() {
        return idcentro;
    }

    public void setIdcentro(int idcentro) {
        this.idcentro = idcentro;
    }

    public String getTipocurso() {
        return tipocurso;
    }

    public void setTipocurso(String tipocurso) {
        this.tipocurso = tipocurso;
    }
}
