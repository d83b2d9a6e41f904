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

import ze.c_2;
import ze.e_2;
import ze.f_2;
import ze.i_2;
import ze.o_2;
import ze.t_2;

/**
 * Endpoint paths here are relative. A method's request is one pre-built string bound under the
 * name "value". Where a method takes an authorization string, it is bound under "Authorization";
 * methods without that parameter send no authorization value.
 */
public interface ApiService {

    @e_2
    @o_2("deposito/traspasoCredito")
    da.e_2<TraspasoResponse> transferCredit(@c_2("value") String request,
                                            @i_2("Authorization") String authorization);

    @e_2
    @o_2("deposito/openpay-deposito")
    da.e_2<SaldoConTarjetaResponse> depositWithCard(@c_2("value") String request,
                                                    @i_2("Authorization") String authorization);

    @e_2
    @o_2("Apuestas/obtenerDireccion")
    da.e_2<DatosDireccionResponse> getAddressData(@c_2("value") String request);

    /**
     * This shares the "deposito" path with listReleases, which is declared with different
     * annotations and takes appID, idCadena and estatus instead. The extra file string is bound
     * under "file" next to value.
     */
    @e_2
    @o_2("deposito")
    da.e_2<DepositoResponse> submitDeposit(@c_2("value") String request,
                                           @c_2("file") String file,
                                           @i_2("Authorization") String authorization);

    /**
     * This takes no arguments and has no e_2 annotation, unlike most o_2 methods. Its path differs
     * from getStatesAlt only in letter case, and both stay declared.
     */
    @o_2("tvirtual/estados")
    da.e_2<ArrayList<Estado>> getStates();

    @f_2("registro/app/establecimiento")
    da.e_2<LoginCadena> registerStore(@t_2("value") String value);

    /**
     * The path differs from getCityInfo only in letter case. Both take the same request and return
     * Ciudad.
     */
    @e_2
    @o_2("tvirtual/ciudad")
    da.e_2<Ciudad> getCity(@c_2("value") String request);

    @f_2("STP/listadoInstituciones")
    da.e_2<EntidadesBanco> getBankList();

    /**
     * This returns RestRequest rather than RestResponse, the same as sendMitTransaction.
     */
    @e_2
    @o_2("tpv/transaccionBP")
    da.e_2<RestRequest> sendBpTransaction(@c_2("value") String request,
                                          @i_2("Authorization") String authorization);

    @e_2
    @o_2("pin")
    da.e_2<RestResponse> sendPin(@c_2("value") String request,
                                 @i_2("Authorization") String authorization);

    @e_2
    @o_2("STP/ordenPago")
    da.e_2<DisposicionSaldoResponse> sendPaymentOrder(@c_2("value") String request,
                                                      @i_2("Authorization") String authorization);

    @e_2
    @o_2("deposito/saldoQRDapp")
    da.e_2<SaldoTarjetaQRResponse> getQrBalance(@c_2("value") String request,
                                                @i_2("Authorization") String authorization);

    @f_2("servicio/saldo")
    da.e_2<ConsultaSaldoResponse> getServiceBalance(@t_2("value") String value);

    /**
     * Only the request string is sent, with no authorization value.
     */
    @e_2
    @o_2("token")
    da.e_2<AuthToken> requestToken(@c_2("value") String request);

    @f_2("saldo")
    da.e_2<SaldoResponse> getBalance(@t_2("value") String value);

    @e_2
    @o_2("tvirtual")
    da.e_2<TiendaVirtualCompraResponse> buyVirtualStore(@c_2("value") String request,
                                                        @i_2("Authorization") String authorization);

    /**
     * Every filter is passed as a string, estatus included.
     */
    @f_2("deposito")
    da.e_2<List<Liberaciones>> listReleases(@t_2("appID") String appId,
                                            @t_2("idCadena") String idCadena,
                                            @t_2("estatus") String estatus);

    @e_2
    @o_2("establecimiento/actualiza")
    da.e_2<GenericOk> updateStore(@c_2("value") String request,
                                  @i_2("Authorization") String authorization);

    /**
     * Only the request string is sent, with no authorization value, as in changePassword.
     */
    @e_2
    @o_2("registro/terminal")
    da.e_2<GenericResponse> registerTerminal(@c_2("value") String request);

    @e_2
    @o_2("contrasena")
    da.e_2<GenericResponse> changePassword(@c_2("value") String request);

    /**
     * confirmBet and confirmPayment return the same response type through different paths.
     */
    @e_2
    @o_2("Apuestas/confirmaApuesta")
    da.e_2<ConfirmaVentaApuestaResponse> confirmBet(@c_2("value") String request);

    @e_2
    @o_2("PagosQR/ConsultaPagoUF")
    da.e_2<ConsultaPagoResponse> queryQrPayment(@c_2("value") String request);

    @e_2
    @o_2("Apuestas/estatusBoleto")
    da.e_2<RevisaEstatusResponse> getTicketStatus(@c_2("value") String request);

    @e_2
    @o_2("STP/listadoClabes")
    da.e_2<ListadoClabesResponse> listClabes(@c_2("value") String request);

    /**
     * This matches getStates except for the capital E in the path.
     */
    @o_2("tvirtual/Estados")
    da.e_2<ArrayList<Estado>> getStatesAlt();

    @e_2
    @o_2("Apuestas/ventaApuesta")
    da.e_2<VentaApuestaResponse> placeBet(@c_2("value") String request,
                                          @i_2("Authorization") String authorization);

    /**
     * The result is a bare Boolean rather than a response object.
     */
    @e_2
    @o_2("TerminosCondiciones/Acepta")
    da.e_2<Boolean> acceptTerms(@c_2("value") String request,
                                @i_2("Authorization") String authorization);

    /**
     * This returns a list. idClasificacion is bound as a string under that exact name.
     */
    @f_2("banner")
    da.e_2<List<Carousel>> getBanners(@t_2("appID") String appId,
                                      @t_2("idClasificacion") String idClasificacion);

    @e_2
    @o_2("sim/getDN")
    da.e_2<InformacionDN> getPhoneNumber(@c_2("value") String request);

    @e_2
    @o_2("cobros/codi")
    da.e_2<RestResponse> createCodiCharge(@c_2("value") String request,
                                          @i_2("Authorization") String authorization);

    @e_2
    @o_2("tvirtual/Ciudad")
    da.e_2<Ciudad> getCityInfo(@c_2("value") String request);

    @e_2
    @o_2("cobros/consulta")
    da.e_2<RestResponse> queryCharge(@c_2("value") String request,
                                     @i_2("Authorization") String authorization);

    @e_2
    @o_2("recomendado")
    da.e_2<GenericResponse> sendReferral(@c_2("value") String request,
                                         @i_2("Authorization") String authorization);

    @e_2
    @o_2("cobros/spei")
    da.e_2<RestResponse> createSpeiCharge(@c_2("value") String request,
                                          @i_2("Authorization") String authorization);

    @e_2
    @o_2("tvirtual/Catalogo")
    da.e_2<CatalogoTiendaVirtual> getVirtualCatalog(@c_2("value") String request);

    /**
     * This returns a list and takes three string identifiers under the names shown.
     */
    @f_2("comunicado")
    da.e_2<List<Aviso>> getNotices(@t_2("appID") String appId,
                                   @t_2("idEstablecimiento") String idEstablecimiento,
                                   @t_2("idCadena") String idCadena);

    @e_2
    @o_2("Apuestas/pagoApuesta")
    da.e_2<PagoApuestaResponse> payBet(@c_2("value") String request,
                                       @i_2("Authorization") String authorization);

    @e_2
    @o_2("PagosEfectivo/ValidaReferencia")
    da.e_2<RestResponse> validateReference(@c_2("value") String request);

    @e_2
    @o_2("tae")
    da.e_2<RestResponse> sellAirtime(@c_2("value") String request,
                                     @i_2("Authorization") String authorization);

    @e_2
    @o_2("sim/Activacion")
    da.e_2<RestResponse> activateSim(@c_2("value") String request,
                                     @i_2("Authorization") String authorization);

    @e_2
    @o_2("Apuestas/limitesSucursal")
    da.e_2<LimitesSucursalResponse> getBranchLimits(@c_2("value") String request);

    @e_2
    @o_2("sim/compra")
    da.e_2<RestResponse> buySim(@c_2("value") String request,
                                @i_2("Authorization") String authorization);

    @e_2
    @o_2("prepago")
    da.e_2<RestResponse> sellPrepaid(@c_2("value") String request,
                                     @i_2("Authorization") String authorization);

    @e_2
    @o_2("Credito/pagoPorAdelantado")
    da.e_2<CreditoMTCResponse> prepayCredit(@c_2("value") String request,
                                            @i_2("Authorization") String authorization);

    @e_2
    @o_2("Apuestas/lobbyPreMatch")
    da.e_2<LobbyPreMatchResponse> getPreMatchLobby(@c_2("value") String request);

    @e_2
    @o_2("Apuestas/deportes")
    da.e_2<DeportesResponse> getSports(@c_2("value") String request);

    @e_2
    @o_2("Apuestas/liga")
    da.e_2<LigasResponse> getLeagues(@c_2("value") String request);

    @e_2
    @o_2("Apuestas/datosAltaCliente")
    da.e_2<DatosAltaClienteResponse> getClientRegistrationData(@c_2("value") String request);

    /**
     * This takes appID and idTerminal, unlike the other lookups that take idCadena.
     */
    @f_2("deposito/depositoRechazado")
    da.e_2<DepositoRechazado> getRejectedDeposit(@t_2("appID") String appId,
                                                 @t_2("idTerminal") String idTerminal);

    @e_2
    @o_2("PagosEfectivo/PagoReferencia")
    da.e_2<RestResponse> payReference(@c_2("value") String request,
                                      @i_2("Authorization") String authorization);

    @e_2
    @o_2("servicio")
    da.e_2<RestResponse> sendService(@c_2("value") String request,
                                     @i_2("Authorization") String authorization);

    @e_2
    @o_2("STP/generaCuentaClabe")
    da.e_2<AltaCuentaClabeResponse> generateClabeAccount(@c_2("value") String request);

    @e_2
    @o_2("PagosQR/GeneraPagoUF")
    da.e_2<GeneraCodigoCobroResponse> generateQrCharge(@c_2("value") String request,
                                                       @i_2("Authorization") String authorization);

    /**
     * Authorization comes second here, before the two file strings bound as "file" and "file2".
     * Callers must keep this argument order.
     */
    @e_2
    @o_2("STP/nuevaClabe")
    da.e_2<AltaClabeResponse> createClabe(@c_2("value") String request,
                                          @i_2("Authorization") String authorization,
                                          @c_2("file") String file,
                                          @c_2("file2") String file2);

    @e_2
    @o_2("Apuestas/confirmaPago")
    da.e_2<ConfirmaVentaApuestaResponse> confirmPayment(@c_2("value") String request);

    /**
     * Only the request string is sent, with no authorization value.
     */
    @e_2
    @o_2("startup/sc")
    da.e_2<SecureStartUp> getStartup(@c_2("value") String request);

    @e_2
    @o_2("RecargaInternacional/DTOne/Recarga")
    da.e_2<RestResponse> sendInternationalTopUp(@c_2("value") String request,
                                                @i_2("Authorization") String authorization);

    /**
     * All seven values, pagina included, are strings bound under the names shown. Their format is
     * left to the caller.
     */
    @f_2("reporte/venta")
    da.e_2<ReporteResponse> getSalesReport(@t_2("appID") String appId,
                                           @t_2("idEstablecimiento") String idEstablecimiento,
                                           @t_2("desde") String desde,
                                           @t_2("hasta") String hasta,
                                           @t_2("idCadena") String idCadena,
                                           @t_2("pagina") String pagina,
                                           @t_2("moduloPOS") String moduloPOS);

    @e_2
    @o_2("Apuestas/altaCliente")
    da.e_2<GenericOk> registerBettingClient(@c_2("value") String request,
                                            @i_2("Authorization") String authorization);

    /**
     * This returns RestRequest, like sendBpTransaction.
     */
    @e_2
    @o_2("tpv/transaccionMIT")
    da.e_2<RestRequest> sendMitTransaction(@c_2("value") String request,
                                           @i_2("Authorization") String authorization);

    @e_2
    @o_2("esim/compra")
    da.e_2<RestResponse> buyEsim(@c_2("value") String request,
                                 @i_2("Authorization") String authorization);
}
