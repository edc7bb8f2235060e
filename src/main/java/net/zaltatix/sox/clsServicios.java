/*
 * Holds the endpoint addresses and SOAP operation names that the app's service calls need, and
 * hands them out through getters. Every endpoint field is built through local when an instance is
 * created. Setting the "sox.host" property therefore moves all of them to one host:port while each
 * keeps its own path, query mark or trailing slash. Each SOAP operation has a method name and an
 * action, and the action is the namespace followed by that name. Some endpoints and both Cinemex
 * names have setters, so one instance can change them without affecting other instances.
 */
package net.zaltatix.sox;

public class clsServicios {

    // The setting "sox.host" (host:port) points every address below at that machine; unset, they stay.
    static String local(String url) {
        // The property is read on every call, and every field initializer below calls this method.
        // A change to the property therefore affects only instances created after it.
        String host = System.getProperty("sox.host");
        return host == null ? url : url.replaceFirst("//[^/]+/", "//" + host + "/");
    }

    /**
     * These two share a host and differ only in path, so a single sox.host value redirects both.
     */
    private String URL = local("http://203.0.113.10:15000/WServiceBM.asmx");
    private String URLPRUEBA = local("http://203.0.113.10:15000/biis.movil/WServiceBM.asmx");
    /**
     * The namespace is not passed through local. Each SOAPACTION string below is this value with
     * its method name appended, so it must stay in step with them.
     */
    private String NAMESPACE = "http://tempuri.org/";

    private String METHODNAMEREGISTRO = "RegistroCliente";
    private String SOAPACTIONREGISTRO = "http://tempuri.org/RegistroCliente";

    private String METHODNAMELOGIN = "ValidacionUsuario";
    private String SOAPACTIONLOGIN = "http://tempuri.org/ValidacionUsuario";

    private String METHODNAMECAMBIAR = "CambiarContrasenia";
    private String SOAPACTIONCAMBIAR = "http://tempuri.org/CambiarContrasenia";

    private String METHODNAMERECUPERAR = "RecuperarContraseniaNuevo";
    private String SOAPACTIONRECUPERAR = "http://tempuri.org/RecuperarContraseniaNuevo";

    private String METHODNAMERECARGA = "EnviarRecarga";
    private String SOAPACTIONRECARGA = "http://tempuri.org/EnviarRecarga";

    private String METHODNAMEPAGO = "EnviarPago";
    private String SOAPACTIONPAGO = "http://tempuri.org/EnviarPago";

    private String METHODNAMECONSULTASALDO = "ConsultaSaldo";
    private String SOAPACTIONCONSULTASALDO = "http://tempuri.org/ConsultaSaldo";

    private String METHODNAMECALLBACK = "CallBack";
    private String SOAPACTIONCALLBACK = "http://tempuri.org/CallBack";

    private String METHODNAMECINEMEX = "EnviarCinemex";
    private String SOAPACTIONCINEMEX = "http://tempuri.org/EnviarCinemex";

    /**
     * These REST endpoints end in "?", so a caller appends the query string directly. Without
     * sox.host they point at three different hosts and ports; with it they all go to the same one.
     */
    private String comprar = local("http://203.0.113.10:15000/epaax/ws/ServiceEpaax.svc/rest/Guardar?");
    private String pago = local("http://10.0.2.2:52150/ServiceEpaax.svc/pago?");
    private String consulta = local("http://203.0.113.10:15000/epaax/ws/ServiceEpaax.svc/rest/consultar?");
    private String verificar = local("http://203.0.113.20/epaax/ws/ServiceEpaax.svc/rest/ConsultaRespuesta?");
    private String cabecera = local("http://203.0.113.20/epaax/ws/ServiceEpaax.svc/rest/ConsultarCabeceras?");
    private String detallecabecera = local("http://203.0.113.20/epaax/ws/ServiceEpaax.svc/rest/ConsultarDetalles?");
    private String verificarregistro = local("http://10.0.2.2:7000/WcfEpaax/ServiceEpaax.svc/rest/VerificarRegistroAkii?");
    private String registroakii = local("http://10.0.2.2:7000/WcfEpaax/ServiceEpaax.svc/rest/RegistrarAkii?");
    private String consultaakii = local("http://10.0.2.2:7000/WcfEpaax/ServiceEpaax.svc/rest/ConsultaAkii?");
    private String guardarakii = local("http://10.0.2.2:7000/WcfEpaax/ServiceEpaax.svc/rest/GuardarCompraAkii?");
    /**
     * This endpoint ends in "/" instead of "?", so a caller appends a path segment rather than a
     * query.
     */
    private String imagen = local("http://10.0.2.2:7000/WcfEpaax/ServiceEpaax.svc/rest/GuardarImagen/");

    public String getVerificar() {
        return verificar;
    }

    /**
     * The value stored by a setter does not go through local, so sox.host has no effect on an
     * address set this way.
     */
    public void setVerificar(String verificar) {
        this.verificar = verificar;
    }

    public String getCabecera() {
        return cabecera;
    }

    public void setCabecera(String cabecera) {
        this.cabecera = cabecera;
    }

    public String getDetallecabecera() {
        return detallecabecera;
    }

    public void setDetallecabecera(String detallecabecera) {
        this.detallecabecera = detallecabecera;
    }

    public String getComprar() {
        return comprar;
    }

    public void setComprar(String comprar) {
        this.comprar = comprar;
    }

    public String getPago() {
        return pago;
    }

    public void setPago(String pago) {
        this.pago = pago;
    }

    public String getConsulta() {
        return consulta;
    }

    public void setConsulta(String consulta) {
        this.consulta = consulta;
    }

    /**
     * The base addresses, the namespace, and all SOAP names except the Cinemex pair have no
     * setters, so they keep their initial values for the life of the instance.
     */
    public String getURL() {
        return URL;
    }

    public String getURLPRUEBA() {
        return URLPRUEBA;
    }

    public String getNAMESPACE() {
        return NAMESPACE;
    }

    public String getMETHODNAMEREGISTRO() {
        return METHODNAMEREGISTRO;
    }

    public String getSOAPACTIONREGISTRO() {
        return SOAPACTIONREGISTRO;
    }

    public String getMETHODNAMELOGIN() {
        return METHODNAMELOGIN;
    }

    public String getSOAPACTIONLOGIN() {
        return SOAPACTIONLOGIN;
    }

    public String getMETHODNAMECAMBIAR() {
        return METHODNAMECAMBIAR;
    }

    public String getSOAPACTIONCAMBIAR() {
        return SOAPACTIONCAMBIAR;
    }

    public String getMETHODNAMERECUPERAR() {
        return METHODNAMERECUPERAR;
    }

    public String getSOAPACTIONRECUPERAR() {
        return SOAPACTIONRECUPERAR;
    }

    public String getMETHODNAMERECARGA() {
        return METHODNAMERECARGA;
    }

    public String getSOAPACTIONRECARGA() {
        return SOAPACTIONRECARGA;
    }

    public String getMETHODNAMEPAGO() {
        return METHODNAMEPAGO;
    }

    public String getSOAPACTIONPAGO() {
        return SOAPACTIONPAGO;
    }

    public String getVerificarregistro() {
        return verificarregistro;
    }

    public void setVerificarregistro(String verificarregistro) {
        this.verificarregistro = verificarregistro;
    }

    public String getRegistroakii() {
        return registroakii;
    }

    public void setRegistroakii(String registroakii) {
        this.registroakii = registroakii;
    }

    public String getConsultaakii() {
        return consultaakii;
    }

    public void setConsultaakii(String consultaakii) {
        this.consultaakii = consultaakii;
    }

    public String getGuardarakii() {
        return guardarakii;
    }

    public void setGuardarakii(String guardarakii) {
        this.guardarakii = guardarakii;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getMETHODNAMECONSULTASALDO() {
        return METHODNAMECONSULTASALDO;
    }

    public String getSOAPACTIONCONSULTASALDO() {
        return SOAPACTIONCONSULTASALDO;
    }

    public String getMETHODNAMECALLBACK() {
        return METHODNAMECALLBACK;
    }

    public String getSOAPACTIONCALLBACK() {
        return SOAPACTIONCALLBACK;
    }

    public String getMETHODNAMECINEMEX() {
        return METHODNAMECINEMEX;
    }

    /**
     * This setter changes only the method name. SOAPACTIONCINEMEX keeps its old value unless
     * setSOAPACTIONCINEMEX is also called to match.
     */
    public void setMETHODNAMECINEMEX(String mETHODNAMECINEMEX) {
        METHODNAMECINEMEX = mETHODNAMECINEMEX;
    }

    public String getSOAPACTIONCINEMEX() {
        return SOAPACTIONCINEMEX;
    }

    public void setSOAPACTIONCINEMEX(String sOAPACTIONCINEMEX) {
        SOAPACTIONCINEMEX = sOAPACTIONCINEMEX;
    }

}
