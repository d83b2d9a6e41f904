/*
 * Dialog that offers a pre-approved credit. When its view is created it builds a CreditPresenter
 * that reads stored startup data, then binds the title text and the two buttons. Closing records
 * the offer as shown, shows a notice and dismisses, while verifying opens a login dialog if the
 * network is connected. The login answer comes back through onLoginResult, which for an
 * administrator signs the cashier and cadena ids and opens them in a Custom Tab. context and
 * activity are cached on attach, cleared on detach and restored from requireContext when they are
 * needed again.
 */
package obvalor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;

import app.login.LoginDialogFragment;
import app.ticket.NetworkChecker;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.CreditoPreAprobado;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class CreditOpportunityDialog extends DialogFragment implements ContextProvider, LoginDialogFragment.LoginListener {

    private Context context;
    private Activity activity;
    private NetworkChecker networkChecker;
    private ProgressDialog progressDialog;
    private CreditPresenter presenter;
    private boolean requested = false;
    private TextView titleView;
    private Button cancelButton;
    private Button verifyButton;
    private Datos datos;
    private int idCadena;

    /**
     * Keeps desdeBanner in the arguments bundle, which the fragment framework restores when it
     * re-creates the fragment.
     */
    public static CreditOpportunityDialog newInstance(boolean desdeBanner) {
        CreditOpportunityDialog dialog = new CreditOpportunityDialog();
        Bundle args = new Bundle();
        args.putBoolean("desdeBanner", desdeBanner);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host context to be an Activity; otherwise a ClassCastException is
        // thrown here.
        activity = ((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oportunidad_credito, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.oportunidad_credito_txtview_titular);
        cancelButton = view.findViewById(R.id.oportunidad_credito_btn_cancelar);
        verifyButton = view.findViewById(R.id.oportunidad_credito_btn_verificar);
        // Must run after the three views are found, because bindData sets text and listeners on
        // them.
        initPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then; it widens the window to full
        // width with height fitted to content.
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills context and activity if onDetach cleared them, so showError and openTokenPage
        // get a non-null context.
        if (context == null) {
            context = requireContext();
            activity = ((Activity) requireContext());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached; otherwise the
     * application context behind the activity is returned.
     */
    @Override
    public Context getAppContext() {
        if (context == null || activity == null) {
            context = requireContext();
            activity = ((Activity) requireContext());
        }
        return activity.getApplication().getApplicationContext();
    }

    /**
     * Records the offer as shown through the presenter before showing the close notice and
     * dismissing.
     */
    private void onCloseClicked(View v) {
        presenter.markShown();
        showError(getString(R.string.modal_oportunidad_modal_close_text));
        dismiss();
    }

    private void onVerifyClicked(View v) {
        openLoginDialog();
    }

    public void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * When offline a connection error is shown instead. Any exception, such as networkChecker
     * being null after a failed initPresenter, becomes a generic toast.
     */
    public void openLoginDialog() {
        try {
            if (networkChecker.isConnected()) {
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment(getAppContext());
                // Registers this fragment as target with request code 1; this class implements
                // LoginDialogFragment.LoginListener to receive onLoginResult.
                loginDialogFragment.setTargetFragment(this, 1);
                loginDialogFragment.show(getParentFragmentManager(), "LoginDialog");
            } else {
                showError(getResources().getString(R.string.error_sin_conexion));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listeners are attached only after the title text and idCadena parse succeed. A null datos or
     * a non-numeric idCadena leaves both buttons without listeners and shows an error toast.
     */
    public void bindData(Datos datos, CreditoPreAprobado creditoPreAprobado) {
        try {
            this.datos = datos;
            titleView.setText(datos.getEncargado());
            idCadena = Integer.parseInt(datos.getIdCadena());
            cancelButton.setOnClickListener(this::onCloseClicked);
            verifyButton.setOnClickListener(this::onVerifyClicked);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_modal_credito), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the presenter, network checker and progress dialog with the cached context, then
     * binds the stored startup data. An exception at any step skips the rest and shows a generic
     * toast.
     */
    public void initPresenter() {
        try {
            presenter = new CreditPresenter(this);
            networkChecker = new NetworkChecker(context);
            progressDialog = new ProgressDialog(context);
            bindData(presenter.getDatos(), presenter.getPreApprovedCredit());
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginResult(String token, Cajero cajero) {
        // A non-empty token from a cashier whose administrador is 1 opens the signed page and
        // dismisses, while other cashiers get an admin-only notice and the dialog stays open. An
        // empty or null token, a null cajero or non-numeric ids dismiss progress and show a toast.
        try {
            if (!token.isEmpty()) {
                if (cajero.getAdministrador() == 1) {
                    String request = presenter.buildSignedRequest(Integer.parseInt(cajero.getId()), Integer.parseInt(datos.getIdCadena()));
                    openTokenPage(request);
                    dismiss();
                } else {
                    showError(getString(R.string.modal_oportunidad_solo_administradores));
                }
            } else {
                dismissProgress();
                Toast.makeText(getContext(), "Ocurrió un problema al comprobar sus credenciales", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            dismissProgress();
            Toast.makeText(getContext(), "Ocurrió un problema de aplicación", Toast.LENGTH_SHORT).show();
        }
    }

    public void openTokenPage(String value) {
        try {
            // An empty value, which buildSignedRequest returns on failure, shows a data error
            // instead of opening the page.
            if (!value.isEmpty()) {
                String url = "https://credit.example/procesoCredito/Home/RecibeToken?value=" + value;
                CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                // The tab toolbar takes the colorPrimaryDark resource color.
                customTabsIntent.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .build()
                );
                CustomTabsIntent options = customTabsIntent.build();
                options.launchUrl(context, Uri.parse(url));
            } else {
                Toast.makeText(getContext(), getString(R.string.error_procesar_solicitud_datos), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_procesar_solicitud), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any failure, such as a missing context after detach, is swallowed and no alert appears.
     */
    public void showError(String message) {
        try {
            new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {
            // ignore
        }
    }
}
