/*
 * Runs the screen where a user recommends another person: the form is checked, the user signs in
 * through a login dialog, and then the filled-in recommendation is sent. A send click calls
 * validateForm, which marks each bad field and, if all fields pass, opens LoginDialogFragment. The
 * dialog answers through onLoginResult, which shows a progress dialog, copies the fields into the
 * Recomendado and hands it with the token to the presenter. The presenter later calls back
 * hideProgress and then showResult or showError.
 */
package app.recommend;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.balance2.HomeFragment;
import app.login.LoginDialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.recomienda.Recomendado;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class RecommendFragment extends Fragment implements RecommendView, LoginDialogFragment.LoginListener {
    private LinearLayout layoutRecommend;
    private LinearLayout layoutSuccess;
    private ScrollView scrollView;

    private TextInputEditText
            nameInput,
            messageInput,
            recomNameInput,
            recomPhone1Input,
            recomPhone2Input,
            recomEmailInput;

    private TextInputLayout
            nameLayout,
            messageLayout,
            recomNameLayout,
            recomPhone1Layout,
            recomPhone2Layout,
            recomEmailLayout;

    private RecommendPresenter presenter;
    /**
     * A single Recomendado is created with the view and overwritten by fillRecommended just before
     * each submit, so a second send reuses the same object.
     */
    private Recomendado recommended;
    private Configuracion config;
    /**
     * Created in onCreateView so that hideProgress, called back from the network layer, always has
     * a dialog to dismiss.
     */
    private ProgressDialog progressDialog;

    public RecommendFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_recomienda, container, false);

        presenter = new RecommendPresenterImpl(this);
        recommended = new Recomendado();
        // The context returned by MainActivity must be a Configuracion; startup data from it
        // supplies the IdCadena of every request, and any other context type throws
        // ClassCastException.
        config = (Configuracion) getHostContext();
        progressDialog = new ProgressDialog(getContext());
        layoutRecommend = v.findViewById(R.id.layout_recomienda);
        layoutSuccess = v.findViewById(R.id.layout_recomienda_exito);
        scrollView = v.findViewById(R.id.scroll_Recomendado);

        nameInput = v.findViewById(R.id.editText_nombre);
        messageInput = v.findViewById(R.id.editText_mensaje);
        recomNameInput = v.findViewById(R.id.editText_nombre_recom);
        recomPhone1Input = v.findViewById(R.id.editText_tel1_recom);
        recomPhone2Input = v.findViewById(R.id.editText_tel2_recom);
        recomEmailInput = v.findViewById(R.id.editText_email_recom);

        TextView txtWeb = v.findViewById(R.id.txtUrl);
        MaterialButton btnSend = v.findViewById(R.id.btnRecomienda);
        MaterialButton btnHome = v.findViewById(R.id.btnIrInicio);
        txtWeb.setOnClickListener(this::openWebsite);
        btnSend.setOnClickListener(this::onRecommendClick);
        btnHome.setOnClickListener(this::onGoHomeClick);

        nameLayout = v.findViewById(R.id.recom_editLayout_nombre);
        messageLayout = v.findViewById(R.id.recom_editLayout_mensaje);
        recomNameLayout = v.findViewById(R.id.recom_editlayout_nombre_recom);
        recomPhone1Layout = v.findViewById(R.id.recom_editlayout_tel1_recom);
        recomPhone2Layout = v.findViewById(R.id.recom_editlayout_tel2_recom);
        recomEmailLayout = v.findViewById(R.id.recom_editlayout_email_recom);

        // The success panel starts hidden and only showResult makes it visible after a successful
        // response.
        layoutSuccess.setVisibility(View.INVISIBLE);

        return v;
    }

    public Context getHostContext() {
        // Assumes the fragment is attached to a MainActivity: a detached fragment throws
        // NullPointerException and any other host throws ClassCastException.
        return ((MainActivity) Objects.requireNonNull(getActivity())).getContext();
    }

    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onLoginResult(String token, Cajero cajero) {
        // An empty token means the login failed, so nothing is sent and an auth error is shown
        // instead.
        if (!token.isEmpty()) {
            // Set message.
            progressDialog.setMessage(getResources().getString(R.string.depositos_fragment_deposito));
            // Not cancelable, so the dialog stays up until the submitter calls hideProgress on
            // success or failure.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The label of the signed-in Cajero is stored as contactoBeneficiario alongside the
            // current text of the form fields.
            fillRecommended(cajero.getLabel());
            presenter.submit(recommended, token);
        } else {
            showError(getString(R.string.error_auth));
        }
    }

    @Override
    public void showError(String s) {
        new MaterialAlertDialogBuilder(Objects.requireNonNull(getActivity()))
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(s)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    @Override
    public void showResult(GenericResponse res) {
        // On success the form panel and scroll view are hidden and the success panel shown; on
        // failure the form stays as it was for another try.
        if (res.getExito()) {
            layoutRecommend.setVisibility(View.INVISIBLE);
            layoutSuccess.setVisibility(View.VISIBLE);

            scrollView.setVisibility(View.INVISIBLE);
        } else
            Toast.makeText(getContext(), "Ocurrio un problema al registar su recomendado", Toast.LENGTH_SHORT).show();
    }

    public void goToHome() {
        HomeFragment homeFragment = new HomeFragment();

        // Added to the back stack, so pressing back from HomeFragment returns to this screen.
        Objects.requireNonNull(getActivity())
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, homeFragment)
                .addToBackStack(null)
                .commit();
    }

    private void openWebsite(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/recomendados")));
    }

    private void onRecommendClick(View v) {
        boolean isValid = validateForm();

        if (isValid) {
            LoginDialogFragment loginDialog = new LoginDialogFragment(getHostContext());
            // Target fragment with request code 1 lets the dialog reach this fragment, which
            // implements LoginListener, so its result arrives in onLoginResult.
            loginDialog.setTargetFragment(this, 1);
            loginDialog.show(Objects.requireNonNull(getParentFragmentManager()), "LoginDialog");
        }
    }

    private void onGoHomeClick(View v) {
        goToHome();
    }

    private void fillRecommended(String receiverPhone) {
        recommended.setIdCadena(config.getStartUpData().getParametros().getDatos().getIdCadena());
        recommended.setContactoBeneficiario(receiverPhone);
        recommended.setMensaje(Objects.requireNonNull(messageInput.getText()).toString());
        recommended.setContactoRecomendado(Objects.requireNonNull(recomNameInput.getText()).toString());
        recommended.setTelefono1Recomendado(Objects.requireNonNull(recomPhone1Input.getText()).toString());
        recommended.setTelefono2Recomendado(Objects.requireNonNull(recomPhone2Input.getText()).toString());
        recommended.setEmailRecomendado(Objects.requireNonNull(recomEmailInput.getText()).toString());
    }

    public boolean validateForm() {
        boolean result = true;

        // Errors are cleared first so marks from an earlier attempt don't stay on fields that now
        // pass; every check runs, so all bad fields are marked at once.
        nameLayout.setError("");
        messageLayout.setError("");
        recomNameLayout.setError("");
        recomPhone1Layout.setError("");
        recomPhone2Layout.setError("");

        if (presenter.isNameMissing(Objects.requireNonNull(nameInput.getText()).toString())) {
            nameLayout.setError("Nombre requerido");
            result = false;
        } else {
            nameLayout.setError("");
        }

        if (presenter.isNameMissing(Objects.requireNonNull(recomNameInput.getText()).toString())) {
            recomNameLayout.setError("Nombre requerido");
            result = false;
        } else {
            recomNameLayout.setError("");
        }

        // For example, "55123456" has 8 characters and is marked; "5512345678" has 10 and passes.
        if (presenter.isPhoneInvalid(Objects.requireNonNull(recomPhone1Input.getText()).toString())) {
            recomPhone1Layout.setError("Telefono requerido");
            result = false;
        } else {
            recomPhone1Layout.setError("");
        }

        if (!presenter.isValidEmail(Objects.requireNonNull(recomEmailInput.getText()).toString())) {
            recomEmailLayout.setError("Email requerido");
            result = false;
        } else {
            recomEmailLayout.setError("");
        }

        if (presenter.isMessageMissing(Objects.requireNonNull(messageInput.getText()).toString())) {
            messageLayout.setError("Mensaje requerido");
            result = false;
        } else {
            messageLayout.setError("");
        }

        return result;
    }

}
