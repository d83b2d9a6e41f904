/*
 * Declares the HTTP endpoints that Retrofit turns into calls once ApiClient creates an
 * implementation of this interface, with each path resolved against the configured base URL. Most
 * POST methods are form-encoded and carry their whole request as one string in the form field
 * value, and many add an Authorization header whose value the caller passes in. The GET methods
 * put their inputs in query parameters instead. Every method returns an RxJava 2 Observable whose
 * body Gson decodes into the declared model type, and the request runs only when something
 * subscribes.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosAltaClienteResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosDireccionResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DeportesResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LigasResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LimitesSucursalResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LobbyPreMatchResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.auth.AuthToken;
import mx.com.calvanex.mtcapp.data.model.consultasaldo.ConsultaSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.credito.CreditoMTCResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoCobroResponse;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoRechazado;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.DisposicionSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.EntidadesBanco;
import mx.com.calvanex.mtcapp.data.model.disposicion.ListadoClabesResponse;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.liberaciones.Liberaciones;
import mx.com.calvanex.mtcapp.data.model.login.LoginCadena;
import mx.com.calvanex.mtcapp.data.model.notificaciones.Aviso;
import mx.com.calvanex.mtcapp.data.model.reporte.ReporteResponse;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoTarjetaQRResponse;
import mx.com.calvanex.mtcapp.data.model.secure.SecureStartUp;
import mx.com.calvanex.mtcapp.data.model.sim.InformacionDN;
import mx.com.calvanex.mtcapp.data.model.startup.Carousel;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.CatalogoTiendaVirtual;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Estado;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualCompraResponse;
import mx.com.calvanex.mtcapp.data.model.traspasosaldo.TraspasoResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * The caller serializes the whole request into one string beforehand, and Retrofit URL-encodes
     * it as the value field. The authorization string is sent verbatim as the Authorization
     * header, so any scheme prefix must already be part of it.
     */
    @FormUrlEncoded
    @POST("deposito/traspasoCredito")
    Observable<TraspasoResponse> transferCredit(@Field("value") String request,
                                            @Header("Authorization") String authorization);

    /**
     * Same body and header shape as transferCredit; only the decoded response type differs.
     */
    @FormUrlEncoded
    @POST("deposito/openpay-deposito")
    Observable<SaldoConTarjetaResponse> depositWithCard(@Field("value") String request,
                                                    @Header("Authorization") String authorization);

    /**
     * Sends only the value field with no Authorization header, unlike placeBet and payBet, which
     * carry one.
     */
    @FormUrlEncoded
    @POST("Apuestas/obtenerDireccion")
    Observable<DatosDireccionResponse> getAddressData(@Field("value") String request);

    /**
     * Adds a second form field, file, beside value; it travels inside the URL-encoded body as
     * plain text rather than as a multipart part, so its whole length adds to the form body.
     */
    @FormUrlEncoded
    @POST("deposito")
    Observable<DepositoResponse> submitDeposit(@Field("value") String request,
                                           @Field("file") String file,
                                           @Header("Authorization") String authorization);

    /**
     * This takes no arguments and has no FormUrlEncoded annotation, unlike most POST methods. Its path differs
     * from getStatesAlt only in letter case, and both stay declared.
     */
    @POST("tvirtual/estados")
    Observable<ArrayList<Estado>> getStates();

    /**
     * A GET, so the value string is URL-encoded into the URL itself instead of a body; the
     * response decodes into LoginCadena.
     */
    @GET("registro/app/establecimiento")
    Observable<LoginCadena> registerStore(@Query("value") String value);

    /**
     * Form-encoded with no header; getCityInfo posts to a path that differs only in letter case
     * and returns the same Ciudad type.
     */
    @FormUrlEncoded
    @POST("tvirtual/ciudad")
    Observable<Ciudad> getCity(@Field("value") String request);

    /**
     * Takes no input at all: a plain GET whose response decodes into EntidadesBanco.
     */
    @GET("STP/listadoInstituciones")
    Observable<EntidadesBanco> getBankList();

    /**
     * Returns RestRequest rather than RestResponse, as sendMitTransaction does; both use the tpv/
     * prefix and both take the Authorization header.
     */
    @FormUrlEncoded
    @POST("tpv/transaccionBP")
    Observable<RestRequest> sendBpTransaction(@Field("value") String request,
                                          @Header("Authorization") String authorization);

    /**
     * One of many authorized posts sharing the RestResponse type, along with sellAirtime,
     * activateSim, buySim, sellPrepaid, sendService and the cobros/ calls.
     */
    @FormUrlEncoded
    @POST("pin")
    Observable<RestResponse> sendPin(@Field("value") String request,
                                 @Header("Authorization") String authorization);

    /**
     * The only STP form post here that carries an Authorization header apart from createClabe;
     * listClabes and generateClabeAccount send none.
     */
    @FormUrlEncoded
    @POST("STP/ordenPago")
    Observable<DisposicionSaldoResponse> sendPaymentOrder(@Field("value") String request,
                                                      @Header("Authorization") String authorization);

    /**
     * Authorized call under the deposito/ prefix that decodes into SaldoTarjetaQRResponse.
     */
    @FormUrlEncoded
    @POST("deposito/saldoQRDapp")
    Observable<SaldoTarjetaQRResponse> getQrBalance(@Field("value") String request,
                                                @Header("Authorization") String authorization);

    /**
     * A GET with the value string in the query and no Authorization header.
     */
    @GET("servicio/saldo")
    Observable<ConsultaSaldoResponse> getServiceBalance(@Query("value") String value);

    /**
     * Posts the value field with no Authorization header and decodes AuthToken; the methods that
     * take an authorization argument get that header value from their caller, and nothing in this
     * interface ties the two together.
     */
    @FormUrlEncoded
    @POST("token")
    Observable<AuthToken> requestToken(@Field("value") String request);

    /**
     * Like getServiceBalance, a GET with the request in the value query parameter and no header.
     */
    @GET("saldo")
    Observable<SaldoResponse> getBalance(@Query("value") String value);

    /**
     * The only tvirtual call here that takes an Authorization header; the catalog, state and city
     * lookups send none.
     */
    @FormUrlEncoded
    @POST("tvirtual")
    Observable<TiendaVirtualCompraResponse> buyVirtualStore(@Field("value") String request,
                                                        @Header("Authorization") String authorization);

    /**
     * Uses three separate query parameters instead of a single value string. Retrofit leaves out
     * any query parameter whose argument is null, so passing null for estatus drops it from the
     * URL.
     */
    @GET("deposito")
    Observable<List<Liberaciones>> listReleases(@Query("appID") String appId,
                                            @Query("idCadena") String idCadena,
                                            @Query("estatus") String estatus);

    /**
     * Decodes into GenericOk, the type registerBettingClient also returns.
     */
    @FormUrlEncoded
    @POST("establecimiento/actualiza")
    Observable<GenericOk> updateStore(@Field("value") String request,
                                  @Header("Authorization") String authorization);

    /**
     * Unauthenticated form post; GenericResponse is shared with changePassword and sendReferral.
     */
    @FormUrlEncoded
    @POST("registro/terminal")
    Observable<GenericResponse> registerTerminal(@Field("value") String request);

    @FormUrlEncoded
    @POST("contrasena")
    Observable<GenericResponse> changePassword(@Field("value") String request);

    /**
     * Decodes into ConfirmaVentaApuestaResponse, the same type confirmPayment returns; neither
     * sends an Authorization header.
     */
    @FormUrlEncoded
    @POST("Apuestas/confirmaApuesta")
    Observable<ConfirmaVentaApuestaResponse> confirmBet(@Field("value") String request);

    /**
     * This PagosQR query sends no header, while generateQrCharge under the same prefix does.
     */
    @FormUrlEncoded
    @POST("PagosQR/ConsultaPagoUF")
    Observable<ConsultaPagoResponse> queryQrPayment(@Field("value") String request);

    @FormUrlEncoded
    @POST("Apuestas/estatusBoleto")
    Observable<RevisaEstatusResponse> getTicketStatus(@Field("value") String request);

    /**
     * Returns a ListadoClabesResponse from a headerless form post.
     */
    @FormUrlEncoded
    @POST("STP/listadoClabes")
    Observable<ListadoClabesResponse> listClabes(@Field("value") String request);

    /**
     * Returns an ArrayList that Gson fills from a JSON array of Estado objects.
     */
    @POST("tvirtual/Estados")
    Observable<ArrayList<Estado>> getStatesAlt();

    @FormUrlEncoded
    @POST("Apuestas/ventaApuesta")
    Observable<VentaApuestaResponse> placeBet(@Field("value") String request,
                                          @Header("Authorization") String authorization);

    /**
     * The body is decoded directly into a Boolean, so the server must answer with a bare JSON
     * boolean; a JSON object fails to decode and reaches the subscriber as onError.
     */
    @FormUrlEncoded
    @POST("TerminosCondiciones/Acepta")
    Observable<Boolean> acceptTerms(@Field("value") String request,
                                @Header("Authorization") String authorization);

    /**
     * Both appID and idClasificacion are query parameters, and the response is decoded from a JSON
     * array into a List of Carousel.
     */
    @GET("banner")
    Observable<List<Carousel>> getBanners(@Query("appID") String appId,
                                      @Query("idClasificacion") String idClasificacion);

    @FormUrlEncoded
    @POST("sim/getDN")
    Observable<InformacionDN> getPhoneNumber(@Field("value") String request);

    /**
     * createCodiCharge, queryCharge and createSpeiCharge share the cobros/ prefix, and all of them
     * carry the Authorization header and decode into RestResponse.
     */
    @FormUrlEncoded
    @POST("cobros/codi")
    Observable<RestResponse> createCodiCharge(@Field("value") String request,
                                          @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("tvirtual/Ciudad")
    Observable<Ciudad> getCityInfo(@Field("value") String request);

    @FormUrlEncoded
    @POST("cobros/consulta")
    Observable<RestResponse> queryCharge(@Field("value") String request,
                                     @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("recomendado")
    Observable<GenericResponse> sendReferral(@Field("value") String request,
                                         @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("cobros/spei")
    Observable<RestResponse> createSpeiCharge(@Field("value") String request,
                                          @Header("Authorization") String authorization);

    /**
     * Catalog lookup without a header, decoding into CatalogoTiendaVirtual.
     */
    @FormUrlEncoded
    @POST("tvirtual/Catalogo")
    Observable<CatalogoTiendaVirtual> getVirtualCatalog(@Field("value") String request);

    /**
     * appID, idEstablecimiento and idCadena go in the query string, and the response is a JSON
     * array of Aviso.
     */
    @GET("comunicado")
    Observable<List<Aviso>> getNotices(@Query("appID") String appId,
                                   @Query("idEstablecimiento") String idEstablecimiento,
                                   @Query("idCadena") String idCadena);

    @FormUrlEncoded
    @POST("Apuestas/pagoApuesta")
    Observable<PagoApuestaResponse> payBet(@Field("value") String request,
                                       @Header("Authorization") String authorization);

    /**
     * Unlike payReference under the same PagosEfectivo prefix, this call sends no Authorization
     * header.
     */
    @FormUrlEncoded
    @POST("PagosEfectivo/ValidaReferencia")
    Observable<RestResponse> validateReference(@Field("value") String request);

    @FormUrlEncoded
    @POST("tae")
    Observable<RestResponse> sellAirtime(@Field("value") String request,
                                     @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("sim/Activacion")
    Observable<RestResponse> activateSim(@Field("value") String request,
                                     @Header("Authorization") String authorization);

    /**
     * getBranchLimits, getPreMatchLobby, getSports, getLeagues and getClientRegistrationData all
     * post only the value field, with no header.
     */
    @FormUrlEncoded
    @POST("Apuestas/limitesSucursal")
    Observable<LimitesSucursalResponse> getBranchLimits(@Field("value") String request);

    @FormUrlEncoded
    @POST("sim/compra")
    Observable<RestResponse> buySim(@Field("value") String request,
                                @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("prepago")
    Observable<RestResponse> sellPrepaid(@Field("value") String request,
                                     @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("Credito/pagoPorAdelantado")
    Observable<CreditoMTCResponse> prepayCredit(@Field("value") String request,
                                            @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("Apuestas/lobbyPreMatch")
    Observable<LobbyPreMatchResponse> getPreMatchLobby(@Field("value") String request);

    @FormUrlEncoded
    @POST("Apuestas/deportes")
    Observable<DeportesResponse> getSports(@Field("value") String request);

    @FormUrlEncoded
    @POST("Apuestas/liga")
    Observable<LigasResponse> getLeagues(@Field("value") String request);

    @FormUrlEncoded
    @POST("Apuestas/datosAltaCliente")
    Observable<DatosAltaClienteResponse> getClientRegistrationData(@Field("value") String request);

    /**
     * Returns a single DepositoRechazado object, not a list, selected by the appID and idTerminal
     * query parameters.
     */
    @GET("deposito/depositoRechazado")
    Observable<DepositoRechazado> getRejectedDeposit(@Query("appID") String appId,
                                                 @Query("idTerminal") String idTerminal);

    @FormUrlEncoded
    @POST("PagosEfectivo/PagoReferencia")
    Observable<RestResponse> payReference(@Field("value") String request,
                                      @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("servicio")
    Observable<RestResponse> sendService(@Field("value") String request,
                                     @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("STP/generaCuentaClabe")
    Observable<AltaCuentaClabeResponse> generateClabeAccount(@Field("value") String request);

    @FormUrlEncoded
    @POST("PagosQR/GeneraPagoUF")
    Observable<GeneraCodigoCobroResponse> generateQrCharge(@Field("value") String request,
                                                       @Header("Authorization") String authorization);

    /**
     * The Authorization header parameter sits between the value field and the two file fields.
     * Retrofit binds each argument by its own annotation, so callers must pass arguments in this
     * declared order: request, authorization, file, file2.
     */
    @FormUrlEncoded
    @POST("STP/nuevaClabe")
    Observable<AltaClabeResponse> createClabe(@Field("value") String request,
                                          @Header("Authorization") String authorization,
                                          @Field("file") String file,
                                          @Field("file2") String file2);

    @FormUrlEncoded
    @POST("Apuestas/confirmaPago")
    Observable<ConfirmaVentaApuestaResponse> confirmPayment(@Field("value") String request);

    /**
     * Posts the value field without an Authorization header and decodes SecureStartUp.
     */
    @FormUrlEncoded
    @POST("startup/sc")
    Observable<SecureStartUp> getStartup(@Field("value") String request);

    @FormUrlEncoded
    @POST("RecargaInternacional/DTOne/Recarga")
    Observable<RestResponse> sendInternationalTopUp(@Field("value") String request,
                                                @Header("Authorization") String authorization);

    /**
     * Seven string query parameters, each passed through as text with no formatting here; a null
     * argument omits that parameter from the URL.
     */
    @GET("reporte/venta")
    Observable<ReporteResponse> getSalesReport(@Query("appID") String appId,
                                           @Query("idEstablecimiento") String idEstablecimiento,
                                           @Query("desde") String desde,
                                           @Query("hasta") String hasta,
                                           @Query("idCadena") String idCadena,
                                           @Query("pagina") String pagina,
                                           @Query("moduloPOS") String moduloPOS);

    @FormUrlEncoded
    @POST("Apuestas/altaCliente")
    Observable<GenericOk> registerBettingClient(@Field("value") String request,
                                            @Header("Authorization") String authorization);

    /**
     * Same arguments and return type as sendBpTransaction, on the tpv/transaccionMIT path.
     */
    @FormUrlEncoded
    @POST("tpv/transaccionMIT")
    Observable<RestRequest> sendMitTransaction(@Field("value") String request,
                                           @Header("Authorization") String authorization);

    /**
     * Same shape as buySim, under the esim/ prefix.
     */
    @FormUrlEncoded
    @POST("esim/compra")
    Observable<RestResponse> buyEsim(@Field("value") String request,
                                 @Header("Authorization") String authorization);
}
