/*
 * Connects an AccountView screen to an ApuestaRepository for account lookups, catalog queries
 * (sports, leagues, pre-match lobby, branch limits, address), client registration and bet sale and
 * confirmation. Each request method builds a JSON payload, usually wrapping the four account
 * fields from an Apuesteria under "cuenta", passes it through RequestSigner and hands the signed
 * string to the repository. The repository is built with this presenter as its ApuestaView, so
 * results come back through the show* callbacks, which only forward to the view. The repository
 * also holds the attempts counter that sendVentaApuesta advances and then reads to number each
 * sale.
 */
package app.betting2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import mx.com.calvanex.mtcapp.data.model.apuesta.AltaClienteRequest;
import mx.com.calvanex.mtcapp.data.model.apuesta.AuxDatosCliente;
import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.Cuenta;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosAltaClienteResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosDireccionResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DeportesResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.Derechas;
import mx.com.calvanex.mtcapp.data.model.apuesta.Eve;
import mx.com.calvanex.mtcapp.data.model.apuesta.LigasResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LimitesSucursalResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.Lin;
import mx.com.calvanex.mtcapp.data.model.apuesta.ListadoCampo;
import mx.com.calvanex.mtcapp.data.model.apuesta.LobbyPreMatchResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaRequest;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

import org.json.JSONException;
import org.json.JSONObject;

public class ApuestaPresenter implements ApuestaView {

    private AccountView view;
    private ApuestaRepository service;
    private InputValidator helper;

    /**
     * Passing this to ApuestaApiRepository gives the repository its callback target, so every
     * result it loads returns through the show* methods below.
     */
    public ApuestaPresenter( AccountView view ) {
        this.view = view;
        this.service = new ApuestaApiRepository( this );
        helper = new InputValidator();
    }

    @Override
    public void showConfirmBet( ConfirmaVentaApuestaResponse response ) {
        view.showConfirmBet( response );
    }

    @Override
    public void showLigas( LigasResponse response ) {
        view.showLigas( response );
    }

    @Override
    public void showRegistration( DatosAltaClienteResponse clienteResponse ) {
        view.showRegistration( clienteResponse );
    }

    @Override
    public void showBetResult( VentaApuestaResponse response ) {
        view.showBetResult( response );
    }

    @Override
    public void showBranchLimits( LimitesSucursalResponse response ) {
        view.showBranchLimits( response );
    }

    @Override
    public void showGenericResult( GenericOk response ) {
        view.showGenericResult( response );
    }

    @Override
    public void showLobby( LobbyPreMatchResponse response ) {
        view.showLobby( response );
    }

    /**
     * Lets the repository reach an Android Context through the view without holding the view
     * itself.
     */
    @Override
    public Context getContext() {
        return view.getAppContext();
    }

    @Override
    public void hideProgress() {
        view.hideLoading();
    }

    /**
     * Changes the caller's ListadoCampo objects in place before building the request, so the list
     * passed in holds URL-encoded values afterwards.
     */
    public void sendAltaCliente( List<ListadoCampo> campos, AuxDatosCliente datosCliente, String phone ) {
        JSONObject firma = new JSONObject();
        JSONObject objectBodyAlta = new JSONObject();

        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        try {
            for ( int ind = 0; ind < campos.size(); ind++ ) {
                // compareTo == 0 is an exact, case-sensitive match, so only the variable names
                // "email" and "email_c" keep their raw values.
                if ( campos.get( ind ).getVariableName().compareTo( "email" ) == 0 ||
                        campos.get( ind ).getVariableName().compareTo( "email_c" ) == 0 ) {
                    continue;
                }
                // Encoding is not guarded against repeats: sending the same list twice turns "a b"
                // into "a+b" and then into "a%2Bb".
                campos.get( ind ).setValue( URLEncoder.encode(
                        campos.get( ind ).getValue(), "UTF-8" ) );
            }

            Apuesteria apuesteria = getApuesteria();

            AltaClienteRequest altaClienteRequest = new AltaClienteRequest( apuesteria, campos, datosCliente );

            // Uses signLong for this request, unlike the other methods, which all use signShort.
            String uuidEncrypt = RequestSigner.signLong( gson.toJson( altaClienteRequest ) );

            service.loadGenericResult( uuidEncrypt, phone );
        } catch ( Exception exception ) {
            service.loadGenericResult( "", "" );
        }
    }

    public Apuesteria getApuesteria() {
        return  service.getApuesteria();
    }

    /**
     * Builds {"cuenta":{idCajaCliente, idCajeroSuc, idSucCliente, pwdCajeroSuc}} from the
     * repository's stored Apuesteria and sends it through registerClient.
     */
    public void requestAccountInfo() {
        JSONObject firma = new JSONObject();
        JSONObject cuenta = new JSONObject();

        try {
            Apuesteria apuesteria = getApuesteria();
            cuenta.put( "idCajaCliente", apuesteria.getIdCajaCliente() );
            cuenta.put( "idCajeroSuc", apuesteria.getIdCajeroSuc() );
            cuenta.put( "idSucCliente", apuesteria.getIdSucCliente() );
            cuenta.put( "pwdCajeroSuc", apuesteria.getPwdCajeroSuc() );


            firma.put( "cuenta", cuenta );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.registerClient( encrypt );
        } catch ( JSONException exception ) {
            service.registerClient( "" );
        }
    }

    public Datos getDatos() {
        return service.getDatos();
    }

    /**
     * Builds the same account-only payload as requestAccountInfo, but takes the Apuesteria from
     * the caller instead of the repository.
     */
    public void requestDeportes( Apuesteria apuesteria ) {
        JSONObject firma = new JSONObject();
        JSONObject cuenta = new JSONObject();

        try {
            cuenta.put( "idCajaCliente", apuesteria.getIdCajaCliente() );
            cuenta.put( "idCajeroSuc", apuesteria.getIdCajeroSuc() );
            cuenta.put( "idSucCliente", apuesteria.getIdSucCliente() );
            cuenta.put( "pwdCajeroSuc", apuesteria.getPwdCajeroSuc() );

            firma.put( "cuenta", cuenta );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.loadSports( encrypt );
        } catch ( JSONException exception ) {
            service.loadSports( "" );
        }
    }

    /**
     * The only payload here without account fields: just {"codigoPostal": cp}. On failure it shows
     * a message directly and does not call the repository.
     */
    public void requestAddressByPostalCode( String cp ) {
        JSONObject firma = new JSONObject();

        try {
            firma.put( "codigoPostal", cp );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.loadAddress( encrypt );
        } catch ( JSONException exception ) {
            view.showMessage( "No se pudo obtener la dirección" );
        }
    }

    /**
     * Adds idDeporte next to the "cuenta" object, so the league list is filtered by the chosen
     * sport.
     */
    public void requestLigasByDeporte( Apuesteria apuesteria, int deporteId ) {
        JSONObject firma = new JSONObject();
        JSONObject cuenta = new JSONObject();

        try {
            cuenta.put( "idCajaCliente", apuesteria.getIdCajaCliente() );
            cuenta.put( "idCajeroSuc", apuesteria.getIdCajeroSuc() );
            cuenta.put( "idSucCliente", apuesteria.getIdSucCliente() );
            cuenta.put( "pwdCajeroSuc", apuesteria.getPwdCajeroSuc() );

            firma.put( "cuenta", cuenta );
            firma.put( "idDeporte", deporteId );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.loadLeagues( encrypt );
        } catch ( JSONException exception ) {
            service.loadLeagues( "" );
        }
    }

    /**
     * Uses the same account-only payload; results arrive through showBranchLimits.
     */
    public void requestSucursalLimits( Apuesteria apuesteria ) {
        JSONObject firma = new JSONObject();
        JSONObject cuenta = new JSONObject();

        try {
            cuenta.put( "idCajaCliente", apuesteria.getIdCajaCliente() );
            cuenta.put( "idCajeroSuc", apuesteria.getIdCajeroSuc() );
            cuenta.put( "idSucCliente", apuesteria.getIdSucCliente() );
            cuenta.put( "pwdCajeroSuc", apuesteria.getPwdCajeroSuc() );

            firma.put( "cuenta", cuenta );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.loadBranchLimits( encrypt );
        } catch ( JSONException exception ) {
            service.loadBranchLimits( "" );
        }
    }

    /**
     * Adds idLiga next to "cuenta"; the result arrives through showLobby.
     */
    public void requestLobbyPreMatch( Apuesteria apuesteria, int idLiga ) {
        JSONObject firma = new JSONObject();
        JSONObject cuenta = new JSONObject();

        try {
            cuenta.put( "idCajaCliente", apuesteria.getIdCajaCliente() );
            cuenta.put( "idCajeroSuc", apuesteria.getIdCajeroSuc() );
            cuenta.put( "idSucCliente", apuesteria.getIdSucCliente() );
            cuenta.put( "pwdCajeroSuc", apuesteria.getPwdCajeroSuc() );

            firma.put( "cuenta", cuenta );
            firma.put( "idLiga", idLiga );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.loadLobby( encrypt );
        } catch ( JSONException exception ) {
            service.loadLobby( "" );
        }
    }

    /**
     * Returns the repository's attempts counter, which sendVentaApuesta uses to build the
     * transaction number.
     */
    public int getFolio() {
        return service.getAttempts();
    }

    /**
     * Advances the repository counter through incrementAttempts; sendVentaApuesta calls it before
     * getFolio, so each sale reads a counter that has already moved.
     */
    public void resetTicketCounter() {
        service.incrementAttempts();
    }


    @Override
    public void showAddress( DatosDireccionResponse response ) {
        view.showAddress( response );
    }

    /**
     * Builds a single-selection VentaApuestaRequest from the chosen event and line, signs its Gson
     * JSON and sends it to placeBet together with the checksum.
     */
    public void sendVentaApuesta(
            String phone,
            float importeBet,
            Eve eventoSeleccionado,
            Lin linSeleccionado,
            float cobroTotal,
            String checksum ) {

        try {
            Apuesteria apuesteria = getApuesteria();

            Cuenta cuenta = new Cuenta();
            VentaApuestaRequest venta = new VentaApuestaRequest();

            // One pattern gives a 19-character string; characters 0–9 hold dd/MM/yyyy, index 10 is
            // the space, and 11–18 hold HH:mm:ss, which the two substring calls split.
            DateFormat todayFormat = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
            // "GMT-5" is a fixed offset with no daylight-saving change, so the point-of-sale time
            // does not follow the device's zone.
            todayFormat.setTimeZone( TimeZone.getTimeZone( "GMT-5" ) );
            venta.setFecha_pos( todayFormat.format( new Date() ).substring( 0, 10 ) );
            venta.setHora_pos( todayFormat.format( new Date() ).substring( 11, 19 ) );
            venta.setTime( String.valueOf( System.currentTimeMillis() ) );

            // A token of exactly "0" marks the sale as not comisionista; any other value gives
            // "true", and a null token throws and falls into the catch.
            String comisionista = service.getToken().equals( "0" ) ? "false" : "true";
            venta.setComisionista( comisionista );

            resetTicketCounter();

            // The folio is the counter read after the increment, plus one; converting to String
            // and back to int returns the same number.
            int folio = Integer.parseInt( String.valueOf( getFolio() + 1 ) );
            venta.setNumTransaccion( folio );
            venta.setCelular( phone );

            // Summary amounts are rounded to whole units (12.5f becomes "13", 12.4f becomes "12"),
            // while the Derechas amounts below keep the unrounded float text, such as "12.5".
            venta.setCostoBetSlip( String.valueOf( Math.round( importeBet ) ) );
            venta.setImporteCobroTotal( String.valueOf( Math.round( cobroTotal ) ) );

            venta.setTipoBoleto( 1 );
            venta.setTiquete( 1 );

            Derechas derechas = new Derechas();
            derechas.setIdEvento( String.valueOf( eventoSeleccionado.getIdEvento() ) );
            derechas.setTipoApuesta( "P" );
            derechas.setMarketId( linSeleccionado.getIdLineApt() );
            derechas.setIdSeleccion( linSeleccionado.getIdSeleccion() );
            derechas.setSequence( linSeleccionado.getSecuenciaSeleccion() );
            derechas.setEuropean( linSeleccionado.getEuropean() );
            derechas.setAmericana( linSeleccionado.getCuotaAmericana() );

            derechas.setCostoApuesta( String.valueOf( importeBet ) );
            derechas.setImporteCobro( String.valueOf( cobroTotal ) );

            venta.setDerechas( derechas );

            venta.setDispositivo( 3 );

            cuenta.setIdCajaCliente( apuesteria.getIdCajaCliente() );
            cuenta.setIdCajeroSuc( apuesteria.getIdCajeroSuc() );
            cuenta.setIdSucCliente( apuesteria.getIdSucCliente() );
            cuenta.setPwdCajeroSuc( apuesteria.getPwdCajeroSuc() );

            venta.setCuenta( cuenta );

            // Uses a default Gson, so HTML escaping stays on here, unlike the registration
            // payload.
            String encrypt = RequestSigner.signShort( new Gson().toJson( venta ) );
            service.placeBet( encrypt, checksum );

        } catch ( Exception e ) {
            view.showMessage( "No se puede completar la transacción" );
        }
    }

    /**
     * Sends the account fields with the ticket number as "boletoNumero" and the checksum as
     * "code"; the result arrives through showConfirmBet.
     */
    public void requestConfirmaVenta( String ticket, String checksum ) {
        JSONObject firma = new JSONObject();
        JSONObject cuenta = new JSONObject();

        try {
            Apuesteria apuesteria = getApuesteria();
            cuenta.put( "idCajaCliente", apuesteria.getIdCajaCliente() );
            cuenta.put( "idCajeroSuc", apuesteria.getIdCajeroSuc() );
            cuenta.put( "idSucCliente", apuesteria.getIdSucCliente() );
            cuenta.put( "pwdCajeroSuc", apuesteria.getPwdCajeroSuc() );

            firma.put( "cuenta", cuenta );
            firma.put( "boletoNumero", ticket );
            firma.put( "code", checksum );

            String encrypt = RequestSigner.signShort( firma.toString() );

            service.confirmBet( encrypt );
        } catch ( JSONException exception ) {
            service.registerClient( "" );
        }
    }

    /**
     * Accepts only strings of exactly 10 characters, which already rules out empty ones:
     * "0123456789" passes, "123" fails, and a null ticket throws.
     */
    public boolean isValidBoleto( String ticket ) {
        return !ticket.isEmpty() &&
                ticket.length() == 10;
    }

    @Override
    public void showDeportes( DeportesResponse response ) {
        view.showDeportes( response );
    }
}
