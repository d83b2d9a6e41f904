package terms;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginDialogFragment;
import app.startup.presentation.StartUpPresenter;
import app.startup.presentation.TiendaView;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;

/**
 * Terms and conditions of one module (startup Terminos). The document opens from its url; once
 * the box is checked a cashier logs in and the acceptance is sent with that token. When the backend
 * accepts it, the module's terms are marked accepted in the stored startup data, so the module opens
 * on the next tap; otherwise the dialog stays, with an error.
 */
public class TermsDialog extends BottomSheetDialogFragment implements LoginDialogFragment.LoginListener {

    private int modulo;
    private String url;
    private int id;

    private CheckBox acceptCheck;
    private Button acceptButton;
    private StartUpPresenter presenter;

    // StartUpPresenter's repository casts the view's context to the Configuracion application.
    private final TiendaView startUpView = new TiendaView() {
        @Override
        public void showTiendas(ArrayList items) {
        }

        @Override
        public void showCiudad(Ciudad ciudad) {
        }

        @Override
        public Context getAppContext() {
            return requireContext().getApplicationContext();
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showResult(GenericOk genericOk) {
        }

        @Override
        public void showTermsResult(boolean accepted) {
            if (accepted) {
                markAccepted();
                dismiss();
            } else if (isAdded()) {
                Toast.makeText(requireContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static TermsDialog newInstance(int modulo, String url, int id) {
        TermsDialog dialog = new TermsDialog();
        Bundle args = new Bundle();
        args.putInt("modulo", modulo);
        args.putString("url", url);
        args.putInt("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            modulo = getArguments().getInt("modulo");
            url = getArguments().getString("url");
            id = getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_terminos, container, false);
        TextView documentLink = view.findViewById(R.id.terminos_dialog_ver_documento);
        acceptCheck = view.findViewById(R.id.terminos_dialog_check_acepto);
        acceptButton = view.findViewById(R.id.terminos_dialog_btn_aceptar);
        Button cancelButton = view.findViewById(R.id.terminos_dialog_btn_cancelar);

        presenter = new StartUpPresenter(startUpView);

        documentLink.setOnClickListener(v -> openDocument());
        acceptButton.setEnabled(false);
        acceptCheck.setOnCheckedChangeListener((button, checked) -> acceptButton.setEnabled(checked));
        acceptButton.setOnClickListener(v -> requestLogin());
        cancelButton.setOnClickListener(v -> dismiss());
        return view;
    }

    private void openDocument() {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(getResources().getColor(R.color.colorPrimary)).build());
            builder.build().launchUrl(requireContext(), Uri.parse(url));
        } catch (Exception e) {
            Toast.makeText(requireContext(), getString(R.string.bottom_toolbar_no_aplicacion), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestLogin() {
        LoginDialogFragment login = new LoginDialogFragment(requireContext());
        login.setTargetFragment(this, 1);
        login.show(getParentFragmentManager(), "LoginDialog");
    }

    @Override
    public void onLoginResult(String token, Cajero cajero) {
        presenter.acceptTerms(modulo, token);
    }

    /** Marks this module's terms as accepted in the stored startup data. */
    private void markAccepted() {
        try {
            StartUpData data = presenter.getStartUpData();
            List<Terminos> terminos = data.getParametros().getExtra().getTerminosCondiciones().getTermino();
            for (Terminos item : terminos) {
                if (item.getId() == id) {
                    item.setAceptado(true);
                }
            }
            presenter.saveStartUpData(data);
        } catch (Exception e) {
            Toast.makeText(requireContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
}
