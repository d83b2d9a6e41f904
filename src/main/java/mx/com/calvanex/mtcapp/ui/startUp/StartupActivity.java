/*
 * Runs the launch screen and decides whether the app goes to login, to the main screen or to an
 * update prompt. onCreate styles the status bar, sets the layout and creates the NetworkChecker
 * and TerminalPresenterImpl, then calls proceedToLogin after one second. proceedToLogin goes
 * straight to LoginActivity for a connected device with a stored terminal, asks the presenter to
 * start verification when none is stored, or shows a retry alert when offline. showStatus, the
 * TerminalScreen callback, branches on a status code to the version check, a no-connection dialog
 * or login. Both the retry alert and the no-connection dialog loop back to proceedToLogin.
 */
package mx.com.calvanex.mtcapp.ui.startUp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import device.DeviceSettings;

import app.ticket.NetworkChecker;

import app.terminal2.TerminalPresenter;
import app.terminal2.TerminalPresenterImpl;
import app.terminal2.TerminalScreen;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.ui.login.LoginActivity;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

public class StartupActivity extends AppCompatActivity implements TerminalScreen {

    private int MAIN_VERSION_CODE = 1000011;
    /**
     * Application context handed out by getContext. It is set in onCreate and restored in onResume
     * if it is null.
     */
    private Context mAppContext;
    /**
     * Created in onCreate after the layout is set. proceedToLogin and checkAppVersion depend on
     * it.
     */
    private TerminalPresenter sessionManager;
    private NetworkChecker networkMonitor;

    @Override
    public Context getContext() { return mAppContext; }

    /**
     * Respuestas desde el servicio de sesion
     *
     * @param status estado de la app
     */
    @Override
    public void showStatus(int status) {
        // Code 1 runs the version check, 2 shows the no-connection dialog and 3 opens login. Any
        // other code does nothing, so this screen stays up.
        switch (status) {
            case 1:
                checkAppVersion();
                break;
            case 2:
                showNoConnectionScreen();
                break;
            case 3:
                // finish() removes this screen from the back stack, so pressing back from login
                // does not return here.
                Intent l = new Intent(StartupActivity.this, LoginActivity.class);
                startActivity(l);
                finish();
                break;
        }
    }

    /**
     * Consulta la version publicada de la app
     */
    public void checkAppVersion() {
        try {
            // The value compared below comes from getTerminalId. Both -1 and 0 are treated as a
            // failed lookup.
            int f = sessionManager.getTerminalId();
            // Traced cases: 0 or -1 shows the error toast and opens MainActivity. A value greater
            // than 179 opens the update dialog. Any other value opens MainActivity directly.
            if (f != -1 && f != 0) {
                // Hay una version mas nueva que la instalada
                if (179 < f) {
                    Dialog mDialogo = new Dialog(this);
                    // Definimos el tipo de diseño (EN ESTE CASO SIN TITULO)
                    mDialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The dialog cannot be cancelled, so the user must press a button. "Later"
                    // dismisses it and opens MainActivity.
                    mDialogo.setCancelable(false);
                    // Asociamos el layout de la alerta con el objeto
                    mDialogo.setContentView(R.layout.dialog_new_update);
                    // Configuramos el comportamiento delos botones del dialogo
                    Button bt_cancelar = mDialogo.findViewById(R.id.dialog_update_btn_later);
                    Button bt_aceptar = mDialogo.findViewById(R.id.dialog_update_btn_go);
                    // The accept button opens the store but neither dismisses the dialog nor
                    // finishes the activity.
                    bt_aceptar.setOnClickListener(v -> openPlayStore());
                    bt_cancelar.setOnClickListener(v -> {
                        mDialogo.dismiss();
                        openMainActivity();
                    });
                    // The window size is set after show(). Here -1 is MATCH_PARENT for the width
                    // and -2 is WRAP_CONTENT for the height.
                    mDialogo.show();
                    // Ajustamos el ancho del cuadro de dialogo
                    mDialogo.getWindow().setLayout(-1, -2);
                } else {
                    openMainActivity();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_checa_actualizacion), Toast.LENGTH_SHORT).show();
                openMainActivity();
            }
        } catch (Exception e) {
            // Any exception during the check shows the same toast and continues to MainActivity,
            // so launch still moves on.
            Toast.makeText(getApplicationContext(), getString(R.string.error_checa_actualizacion), Toast.LENGTH_SHORT).show();
            openMainActivity();
        }
    }

    /**
     * Revisa que el dispositivo este autorizado.
     */
    public void proceedToLogin() {
        // Connectivity is checked first, and the presenter is only consulted when the device is
        // online.
        if (networkMonitor.isConnected()) {
            if (sessionManager.isTerminalStored()) {
                // A stored terminal gets its timestamp saved before login opens.
                sessionManager.saveTimestamp();
                Intent l = new Intent(StartupActivity.this, LoginActivity.class);
                startActivity(l);
                finish();
            } else {
                // Without a stored terminal this method does not navigate. The next step is left
                // to a later showStatus call.
                sessionManager.startVerification();
            }
        } else {
            // The alert's positive button calls this method again, which gives a retry loop while
            // offline.
            showNoConnectionAlert();
        }
    }


    /**
     * Abre la app en Google Play
     */
    public void openPlayStore() {
        // The store app's scheme is tried first. If no activity handles it, the web address is
        // opened. If that also fails, only a toast appears.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mx.com.calvanex.mtcapp"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mx.com.calvanex.mtcapp"));
                startActivity(i);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_checa_actualizacion), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Llama a soporte
     */
    public void callSupportPhone() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        try {
            Uri number = Uri.parse("tel:5550000000");
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No se pudo completar la solicitud.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Alerta de sin conexion
     */
    public void showNoConnectionAlert() {
        try {
            // Errors while building or showing the alert are swallowed, and the screen stays as it
            // is.
            new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setMessage(getResources().getString(R.string.error_sin_conexion))
                    .setPositiveButton(getResources().getString(R.string.error_btn_reintentar), (dialog, which) -> proceedToLogin())
                    .show();
        } catch (Exception ignored) {

        }
    }
    /**
     * Muestra el cuadro de dialogo sin conexion
     */
    public void showNoConnectionScreen() {
        try {
            // Instanciamos un dialogo
            Dialog mDialogo = new Dialog(this);
            // Definimos el tipo de diseño (EN ESTE CASO SIN TITULO)
            mDialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancellable. The retry button dismisses the dialog before calling
            // proceedToLogin, so a new failure does not stack a second dialog on top. The call
            // button leaves the dialog open.
            mDialogo.setCancelable(false);
            // Asociamos el layout de la alerta con el objeto
            mDialogo.setContentView(R.layout.dialog_sin_conexion);
            // Configuramos el comportamiento delos botones del dialogo
            Button bt_cancelar = mDialogo.findViewById(R.id.dialog_sin_conn_btn_llamar);
            Button bt_aceptar = mDialogo.findViewById(R.id.dialog_sin_conn_btn_retry);
            bt_cancelar.setOnClickListener(v -> callSupportPhone());
            bt_aceptar.setOnClickListener(v -> {
                mDialogo.dismiss();
                proceedToLogin();
            });
            mDialogo.show();
            // Ajustamos el ancho del cuadro de dialogo
            mDialogo.getWindow().setLayout(-1, -2);
        } catch (Exception ignored) {

        }
    }
    /**
     * Abre el Main
     */
    public void openMainActivity() {
        Intent i = new Intent(StartupActivity.this, MainActivity.class);
        startActivity(i);
        // Finishing keeps the launch screen off the back stack.
        finish();
    }
    //#####################################################################################
    //####### onCreate ####################################################################

    /**
     * La secuencia de inicio
     *
     * @param savedInstanceState -
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything runs inside one try block. If a step fails before postDelayed, only the toast
        // appears and proceedToLogin is never scheduled.
        try {
            // Signal Monitor
            networkMonitor = new NetworkChecker(this);
            // Context
            mAppContext = getApplicationContext();
            // Design Stuff
            final View decor = getWindow().getDecorView();
            DeviceSettings.init();
            // From Lollipop on, the status bar takes colorPrimaryDark. Older versions hide it with
            // the fullscreen flag.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // CON LA VERSION 5 O MAYOR APLICAR EL COLOR DE LA BARRA DE ESTADO
                final Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            setContentView(R.layout.activity_startup);
            // The presenter is created before the delayed call, which runs proceedToLogin on the
            // main thread's looper after 1000 ms.
            sessionManager = new TerminalPresenterImpl(this);
            (new Handler()).postDelayed(this::proceedToLogin, 1000);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_inicio_app), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Se ejecuta al reanudar la Activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restores the context when it is missing on resume.
        if (mAppContext == null) {
            mAppContext = getApplicationContext();
        }
    }
}
