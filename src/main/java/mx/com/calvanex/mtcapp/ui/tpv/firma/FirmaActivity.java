/*
 * Captures a signature for a payment folio and uploads it through PaymentService. onCreate reads
 * the folio, a received signature string and a url from the intent extras. It draws the received
 * signature as a watermark on the FingerPathView, wires the clear and confirm buttons, and builds
 * the service and its callback through uploadSignature. Confirming a non-empty pad shows a
 * progress dialog and sends the signature hash on a background thread. Each outcome dismisses the
 * dialog: onStatus finishes with result -1, onError shows the message with result 0, and a send
 * timeout shows a toast and keeps the screen open.
 */
package mx.com.calvanex.mtcapp.ui.tpv.firma;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvinix.utilities.FingerPathView;

import app.bean.PaymentInfoBean;
import app.bean.SellResponseBean;
import app.bean.RewardResponseBean;
import app.bean.SodexoResponse;
import app.bean.DccOption;
import app.bean.QposInfo;

import app.terminal.PaymentService;
import app.terminal.PaymentCallback;

import payment.magstripe.CardInformation;

import mit.protocol.ErrorInfo;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.R;

public class FirmaActivity extends AppCompatActivity {

    /**
     * The anonymous callback uses this reference, because inside it `this` would mean the callback
     * itself.
     */
    private final AppCompatActivity self = this;
    private PaymentService signatureSender;
    /**
     * folio goes with each upload. capturedSignature is used only to draw the watermark.
     */
    private String folio, capturedSignature;
    private FingerPathView signView;
    private Button clearButton, confirmButton;
    /**
     * A single dialog is shared by the confirm path and every outcome that dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Limpia la firma
     *
     * @param view - elemento
     */
    private void onClearClick(View view) {
        signView.clear();
    }
    /**
     * Confirmar la firma
     *
     * @param view - elemento
     */
    private void onConfirmClick(View view) {
        // An empty pad only shows a message, and nothing is sent.
        try {
            // The progress dialog is shown before sending. onStatus, onError or a send timeout dismiss it.
            if ( !signView.isEmpty() ) {
                progressDialog.setMessage(getString(R.string.tpv_espere));
                progressDialog.show();
                sendSignature();
            } else {
                showMessageDialog(getString(R.string.error_tpv_firma_vacia));
            }
        } catch (Exception ignored) {
            // Any exception in this path shows a toast with the timeout text.
            Toast.makeText(this, getString(R.string.error_tpv_email_timeout), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Muestra un mensaje al usuario
     *
     * @param message - mensaje
     */
    public void showMessageDialog(String message) {
        // Cannot be cancelled. OK only closes the dialog, so the user can sign again on the same
        // screen.
        new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Envia la firma
     */
    public void sendSignature() {
        // The hash is taken from the view on the UI thread before the worker starts, so the
        // background thread never touches views.
        String sign = signView.getSignatureHash(findViewById(R.id.sign_view));
        new Thread(() -> {
            try {
                // The send may block, so it runs off the main thread. Only TimeoutException is
                // handled here, and results otherwise arrive through the callback.
                signatureSender.sendSignature(sign, folio);
            } catch (TimeoutException ignored) {
                // Dismissing the dialog and showing the toast are posted back to the UI thread.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, getString(R.string.error_tpv_email_timeout), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Prepara el servicio que envia la firma
     *
     * @param url Ruta en la red
     */
    public void uploadSignature(String url) {
        // Only onStatus and onError act. Every other callback is left empty.
        PaymentCallback linkFirmaR = new PaymentCallback() {
            // Only onStatus and onError act below.
            @Override
            public void onOperationResult(boolean status, String guid) {

            }

            @Override
            public void onContactlessMode(boolean b) {

            }

            @Override
            public void onTransactionsInfo(ArrayList arrayList, PaymentInfoBean paymentInfoBean, ErrorInfo error) {

            }

            @Override
            public void onDccOptions(DccOption currentRate, DccOption nextRate) {

            }

            @Override
            public void onStatus(String link) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    // -1 is Activity.RESULT_OK, returned with no data intent.
                    self.setResult(-1, null);
                    finish();
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    new MaterialAlertDialogBuilder(self)
                            .setIcon(R.drawable.img_mtc_circulo_logo)
                            .setTitle(getResources().getString(R.string.alert_atencion))
                            .setMessage(errorInfo.getMessage())
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.dialog_ok), (d, w) -> finish())
                            .show();
                    // 0 is Activity.RESULT_CANCELED. It is set right away, and the activity
                    // finishes only when the user presses OK.
                    self.setResult(0, null);
                });
            }

            @Override
            public void onCardRead(CardInformation cardInformation) {

            }

            @Override
            public void onCurrencies(ArrayList arrayList) {

            }

            @Override
            public void onSodexoResponse(SodexoResponse sodexoResponse, String msg) {

            }

            @Override
            public void onRewardResponse(RewardResponseBean rewardResponseBean, String msg) {

            }

            @Override
            public void onSellResponse(SellResponseBean sellResponseBean, String msg) {

            }

            @Override
            public void onQposInfo(QposInfo qPosInfo) {

            }

            @Override
            public void onNotification(String msg, int curState) {

            }

            @Override
            public void onKeysLoaded(ArrayList vector, ArrayList year, ArrayList month, String r) {

            }

            @Override
            public void onDeviceStatus(String err) {

            }

            @Override
            public void onProgressMessage(String errorCode) {

            }

            @Override
            public void onAidList(ArrayList arrayList) {

            }

        };
        // The url from the extras is handed to the service here, before any send can happen.
        signatureSender = new PaymentService(this, linkFirmaR);
        signatureSender.setUrl(url);
    }

    //###########################################################################
    //####### onCreate ##########################################################
    //###########################################################################

    /**
     * Secuencia al cargar la Actividad
     *
     * @param savedInstanceState -
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the view lookups below.
        setContentView(R.layout.activity_firma);

        // Datos del intent
        folio = getIntent().getExtras().getString("folio");
        capturedSignature = getIntent().getExtras().getString("cad_sign");
        // Dialogo
        progressDialog = new ProgressDialog(this);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);
        // Firma
        signView = (FingerPathView) findViewById(R.id.sign_view);
        // Botones
        clearButton = (Button) findViewById(R.id.tpv_firma_btn_clear);
        confirmButton = (Button) findViewById(R.id.tpv_firma_btn_conf);
        // Firma recibida
        signView.applyWatermark(capturedSignature, signView);
        // Mapear botones
        clearButton.setOnClickListener(v -> onClearClick(v));
        // Buttons are wired before uploadSignature runs, but the user can only tap them after
        // onCreate returns, so signatureSender is in place by then.
        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        // Firma
        final String url = getIntent().getExtras().getString("url");
        // A missing "url" extra is passed on as null.
        uploadSignature(url);
    }
}
