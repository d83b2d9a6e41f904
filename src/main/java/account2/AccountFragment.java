/*
 * Shows an account screen made of a main panel and three sub-panels (info, support and credit),
 * switched by toggling the visibility of each panel's layout together with its scroll view. It
 * also offers contact actions: a phone call, an email, a chat page in a Custom Tab and a WhatsApp
 * conversation. On creation it wires every view and builds an AccountPresenter, which builds an
 * AccountLoader. It then loads the startup data synchronously, which sets datos through showData,
 * and only after that requests the balance, which arrives later through showBalance. isEnabled
 * closes whichever sub-panel is open and reports whether the main panel was already showing.
 */
package account2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.startup.store.LockState;

public class AccountFragment extends Fragment implements AccountScreen, LockState {
    private ScrollView scrollPrincipal;
    /**
     * Each layout is paired with a scroll view: layoutCuenta with scrollPrincipal,
     * layoutInfoCuenta with scrollInfo, layoutSoporte with scrollAyuda and layoutCredito with
     * scrollCredito. Every panel switch changes a layout and its scroll together.
     */
    private LinearLayout layoutCuenta, layoutInfoCuenta, layoutSoporte, layoutCredito;

    private TextView textUsuario, textEstablecimiento, textSaldo, textCredito, textVersion;

    private EditText editCadena, editEstablecimiento, editMtcId, editRfc, editEmail;

    private AccountPresenter presenter;

    private Cajero cajero;
    /**
     * Set only by showData. refreshAccount and the email action both dereference it, so showData
     * must have run before either of them.
     */
    private Datos datos;
    private ProgressDialog progressDialog;
    /**
     * The host context cast to Configuracion. Here it is read only for the chat URL.
     */
    private Configuracion configuracion;

    private ScrollView scrollInfo, scrollAyuda, scrollCredito;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cuenta, container, false);
        // The presenter's constructor builds the loader, which calls back into getHostContext and
        // casts the result. So the fragment must already be attached to a MainActivity whose
        // context is a Configuracion.
        presenter = new AccountPresenter(this);
        cajero = new Cajero();
        progressDialog = new ProgressDialog(getContext());
        configuracion = (Configuracion) getHostContext();
        layoutCuenta = v.findViewById(R.id.layout_cuenta);
        layoutInfoCuenta = v.findViewById(R.id.layout_info_cuenta);
        layoutSoporte = v.findViewById(R.id.layout_soporte);
        layoutCredito = v.findViewById(R.id.layout_credito);
        // Tapping the credit area opens the credit sub-panel.
        v.findViewById(R.id.layout_credito_principal).setOnClickListener(this::showCreditPanel);
        editCadena = v.findViewById(R.id.editTextCadena);
        editEstablecimiento = v.findViewById(R.id.editTextEstablecimiento);
        editMtcId = v.findViewById(R.id.editTextMTCID);
        editRfc = v.findViewById(R.id.editTextRFC);
        editEmail = v.findViewById(R.id.editTextEMAIL);
        // This button leads back from the info panel. showMainPanel resets only the info layout
        // and its scroll.
        v.findViewById(R.id.cuenta_btn_regresar).setOnClickListener(this::showMainPanel);
        // All five action buttons share onActionClick, which branches on the clicked view's id.
        v.findViewById(R.id.btnLlamada).setOnClickListener(this::onActionClick);
        v.findViewById(R.id.btnCorreo).setOnClickListener(this::onActionClick);
        v.findViewById(R.id.btnChat).setOnClickListener(this::onActionClick);
        v.findViewById(R.id.btnWhats).setOnClickListener(this::onActionClick);
        v.findViewById(R.id.btnSolicitarCredito).setOnClickListener(this::onActionClick);
        textUsuario = v.findViewById(R.id.text_usuario);
        textEstablecimiento = v.findViewById(R.id.text_establecimiento);
        v.findViewById(R.id.text_info_cuenta).setOnClickListener(this::showInfoPanel);
        v.findViewById(R.id.text_ayuda).setOnClickListener(this::showHelpPanel);
        textSaldo = v.findViewById(R.id.text_saldo);
        textCredito = v.findViewById(R.id.text_credito);
        scrollInfo = v.findViewById(R.id.scrollInfo);
        // The sub-panel scrolls start invisible, so only scrollPrincipal shows at first.
        scrollInfo.setVisibility(View.INVISIBLE);
        scrollAyuda = v.findViewById(R.id.scrollAyuda);
        scrollAyuda.setVisibility(View.INVISIBLE);
        scrollPrincipal  = v.findViewById(R.id.scrollPrincipal);
        scrollCredito = v.findViewById(R.id.scrollCredito);
        scrollCredito.setVisibility(View.INVISIBLE);

        // This must run before refreshAccount. It reaches showData synchronously through presenter
        // and loader, and that sets datos, which refreshAccount dereferences.
        presenter.loadAccount();

        // Starts the balance request. The result comes back later through showBalance on the main
        // thread.
        refreshAccount();

        // All three sub-panel layouts start hidden, leaving layoutCuenta as the visible panel.
        layoutInfoCuenta.setVisibility(View.INVISIBLE);
        layoutSoporte.setVisibility(View.INVISIBLE);
        layoutCredito.setVisibility(View.INVISIBLE);
        textVersion = v.findViewById(R.id.cuenta_fragment_app_version);
        // A fixed version string, not read from the installed package.
        textVersion.setText("5.7.7.15");
        return v;
    }

    /**
     * Swaps the main layout and scroll for the credit ones. The other sub-panels are not touched,
     * so they need to be hidden already. Only isEnabled reverses this.
     */
    private void showCreditPanel(View v) {
        layoutCuenta.setVisibility(View.INVISIBLE);
        layoutCredito.setVisibility(View.VISIBLE);
        scrollPrincipal.setVisibility(View.INVISIBLE);
        scrollCredito.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the main layout and scroll. It hides only the info layout and scrollInfo, not the
     * support or credit panels.
     */
    private void showMainPanel(View v) {
        layoutInfoCuenta.setVisibility(View.INVISIBLE);
        layoutCuenta.setVisibility(View.VISIBLE);
        scrollInfo.setVisibility(View.INVISIBLE);
        scrollPrincipal.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the main layout and scroll for the info ones. showMainPanel or isEnabled reverses
     * this.
     */
    private void showInfoPanel(View view) {
        layoutCuenta.setVisibility(View.INVISIBLE);
        layoutInfoCuenta.setVisibility(View.VISIBLE);
        scrollInfo.setVisibility(View.VISIBLE);
        scrollPrincipal.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the main layout and scroll for layoutSoporte and scrollAyuda. Only isEnabled reverses
     * this.
     */
    private void showHelpPanel(View view) {
        layoutCuenta.setVisibility(View.INVISIBLE);
        layoutSoporte.setVisibility(View.VISIBLE);
        scrollAyuda.setVisibility(View.VISIBLE);
        scrollPrincipal.setVisibility(View.INVISIBLE);
    }

    /**
     * Throws NullPointerException when getActivity() returns null. Otherwise it needs the host to be a
     * MainActivity.
     */
    @Override
    public Context getHostContext() {
        return ((MainActivity)Objects.requireNonNull(getActivity())).getContext();
    }

    /**
     * Shows a modal alert with the given text. The OK button has no listener, so it only dismisses
     * the dialog. Throws NullPointerException if the fragment has no context.
     */
    public void showError(String errorMessage) {
        new MaterialAlertDialogBuilder(Objects.requireNonNull(getContext()))
            .setTitle(getResources().getString(R.string.alert_atencion))
            .setIcon(R.drawable.img_mtc_circulo_logo)
            .setMessage(errorMessage)
            .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
            .show();
    }

    @Override
    public void showBalance(SaldoResponse balance) {
        // A null balance leaves the previous texts in place. Both amounts use US currency format,
        // so a value of 1234.5 shows as $1,234.50.
        if (balance != null) {
            textSaldo.setText(NumberFormat.getCurrencyInstance(Locale.US).format(balance.getSaldo()));
            textCredito.setText(NumberFormat.getCurrencyInstance(Locale.US).format(balance.getCredito()));
        }
    }

    @Override
    public void showData(Datos data) {
        // Stores the data for later use, then fills the header and the info fields. The welcome
        // string is joined directly to getEncargado() with no separator added.
        datos = data;
        ////////Info tab
        textUsuario.setText(Objects.requireNonNull(getContext()).getString(R.string.cuenta_fragment_bienvenido) + data.getEncargado());
        textEstablecimiento.setText(data.getNombreTienda());
        editCadena.setText(data.getNombreComercial());
        editEstablecimiento.setText(data.getNombreTienda());
        // getIdCadena is the same value sent in balance requests and written into the email
        // subject.
        editMtcId.setText(data.getIdCadena());
        editRfc.setText(data.getRfc());
        editEmail.setText(data.getEmail());
    }

    /**
     * Asks for CALL_PHONE through Dexter. Once it is granted, it dials a fixed number with
     * ACTION_CALL, and a failing start goes to showError. The caller ignores the returned flag.
     */
    private boolean requestCallPermission(){
        // A one-element array lets the anonymous listener write the flag, because captured locals
        // must be effectively final.
        final boolean[] isGranted = {false};
        Dexter.withActivity(getActivity())
            .withPermission(Manifest.permission.CALL_PHONE)
            .withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    isGranted[0] = true;
                    try {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel: 5550100000")));
                    } catch (Exception e) {
                        showError("No se encontró ninguna aplicación para realizar llamadas");
                    }
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // On denial this shows a dialog explaining why the permission is needed,
                    // followed by a short toast.
                    new MaterialAlertDialogBuilder(Objects.requireNonNull(getActivity()))
                        .setTitle(R.string.permision_llamadas_titulo)
                        .setIcon(R.drawable.img_mtc_circulo_logo)
                        .setMessage(R.string.permision_llamadas_razon)
                        .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                        .show();
                    Toast.makeText(getContext(), getString(R.string.permision_llamadas_negado), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Lets the request go on to the system prompt without showing a custom
                    // rationale first.
                    token.continuePermissionRequest();
                }
            }).check();

        return isGranted[0];
    }

    /**
     * Branches on the clicked view's id. Any id not listed here does nothing.
     */
    private void onActionClick(View v) {
        switch (v.getId()) {
            case R.id.btnChat:
                // Opens the configured chat URL in a Custom Tab whose toolbar uses
                // colorPrimaryDark.
                String serverURL = configuracion.getChatUrl();
                final androidx.browser.customtabs.CustomTabColorSchemeParams.Builder toolbarColorBuilder = new androidx.browser.customtabs.CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
                final androidx.browser.customtabs.CustomTabsIntent.Builder tabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                tabsIntent.setDefaultColorSchemeParams(toolbarColorBuilder.build());
                tabsIntent.build().launchUrl(getContext(), Uri.parse(serverURL));
                break;
            // The call button and the credit request button both dial the same number through the
            // permission flow.
            case R.id.btnLlamada:
            case R.id.btnSolicitarCredito:
                try {
                    requestCallPermission();
                } catch (Exception e) {
                    showError("No se encontró ninguna aplicación para realizar llamadas");
                }
                break;
            case R.id.btnCorreo:
                // datos must already be set by showData, or this line throws NullPointerException.
                String subject = "Atención cadena:" + datos.getIdCadena() + ", Tienda:" + datos.getNombreTienda();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"Atencion Soporte <soporte@ejemplo.example>"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // The message/rfc822 type limits the chooser to mail apps. The body is left empty.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Seleccionar Servicio de correos..."));
                break;
            case R.id.btnWhats:
                try {
                    // Targets a fixed WhatsApp conversation through an explicit component and a
                    // jid extra. If the app is absent, startActivity throws and the exception text
                    // appears in a toast.
                    Intent i1 = new Intent();
                    i1.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    i1.setAction(Intent.ACTION_SEND);
                    i1.setType("text/plain");
                    String phoneNumber = "5215550100000@s.whatsapp.net";
                    i1.putExtra("jid", phoneNumber);
                    i1.setPackage("com.whatsapp");
                    startActivity(i1);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Error/n" + ex.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Checks the sub-panels in the order info, support, credit and closes the first visible one,
     * restoring the main layout and scroll, then returns false. It returns true only when none of
     * the three is visible. Info is hidden with INVISIBLE; support and credit use GONE, which also
     * frees their layout space.
     */
    @Override
    public boolean isEnabled() {
        if(layoutInfoCuenta.getVisibility() == View.VISIBLE) {
            layoutCuenta.setVisibility(View.VISIBLE);
            layoutInfoCuenta.setVisibility(View.INVISIBLE);
            scrollInfo.setVisibility(View.INVISIBLE);
            scrollPrincipal.setVisibility(View.VISIBLE);
            return false;
        } else if(layoutSoporte.getVisibility() == View.VISIBLE) {
            layoutSoporte.setVisibility(View.GONE);
            layoutCuenta.setVisibility(View.VISIBLE);
            scrollAyuda.setVisibility(View.INVISIBLE);
            scrollPrincipal.setVisibility(View.VISIBLE);
            return false;
        } else if(layoutCredito.getVisibility() == View.VISIBLE) {
            layoutCredito.setVisibility(View.GONE);
            layoutCuenta.setVisibility(View.VISIBLE);
            scrollCredito.setVisibility(View.INVISIBLE);
            scrollPrincipal.setVisibility(View.VISIBLE);
            return false;
        } else { return true; }
    }

    /**
     * Sends datos' getIdCadena and getIdTienda values to the presenter. Throws
     * NullPointerException if showData has not run yet.
     */
    public void refreshAccount() {
        presenter.requestBalance(datos.getIdCadena(), datos.getIdTienda());
    }
}
