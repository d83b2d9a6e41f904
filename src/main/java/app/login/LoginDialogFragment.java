package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;

/**
 * Cashier login: the cashier is picked from the startup data's list, the password is checked with
 * requestToken, and the token is handed to the target fragment's LoginListener.
 */
public class LoginDialogFragment extends DialogFragment {

	/** Implemented by the fragment set with setTargetFragment; receives the granted token. */
	public interface LoginListener {
		void onLoginResult(String token, Cajero cajero);
	}

	private final Context appContext;
	private LoginPresenter presenter;
	private Spinner cajeroSpinner;
	private TextInputLayout passwordLayout;
	private TextInputEditText passwordEdit;
	private MaterialButton acceptButton;
	private MaterialButton cancelButton;
	private ProgressBar progress;
	private final List<Cajero> cajeros = new ArrayList<>();

	// The presenter's interactor casts the view's context to the Configuracion application, so
	// the view hands out the application context, not the dialog's own.
	private final LoginView loginView = new LoginView() {
		@Override
		public Context getContext() {
			return appContext != null ? appContext : requireContext().getApplicationContext();
		}

		@Override
		public void showBranches(List branches) {
			cajeros.clear();
			if (branches != null) {
				for (Object item : branches) {
					cajeros.add((Cajero) item);
				}
			}
			ArrayAdapter<Cajero> adapter = new ArrayAdapter<>(requireContext(),
					android.R.layout.simple_spinner_item, cajeros);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cajeroSpinner.setAdapter(adapter);
		}

		@Override
		public void showSavedUser(String user) {
			Cajero cajero = (Cajero) cajeroSpinner.getSelectedItem();
			Fragment target = getTargetFragment();
			if (target instanceof LoginListener) {
				((LoginListener) target).onLoginResult(user, cajero);
			}
			dismiss();
		}

		@Override
		public void showError(String errorMessage) {
			setBusy(false);
			if (isAdded()) {
				Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void hideProgress() {
			setBusy(false);
		}
	};

	public LoginDialogFragment(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/** Used by the FragmentManager when it recreates the dialog. */
	public LoginDialogFragment() {
		this.appContext = null;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_login_cajero, container, false);
		cajeroSpinner = view.findViewById(R.id.login_cajero_spinner);
		passwordLayout = view.findViewById(R.id.login_cajero_layout_password);
		passwordEdit = view.findViewById(R.id.login_cajero_password);
		acceptButton = view.findViewById(R.id.login_cajero_btn_aceptar);
		cancelButton = view.findViewById(R.id.login_cajero_btn_cancelar);
		progress = view.findViewById(R.id.login_cajero_progress);

		presenter = new LoginPresenter(loginView);
		presenter.loadBranches();

		acceptButton.setOnClickListener(v -> onAccept());
		cancelButton.setOnClickListener(v -> dismiss());
		return view;
	}

	private void onAccept() {
		passwordLayout.setError(null);
		Cajero cajero = (Cajero) cajeroSpinner.getSelectedItem();
		String password = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
		if (!presenter.isCashierValid(cajero)) {
			loginView.showError("Seleccione un cajero.");
			return;
		}
		if (!presenter.isNotEmpty(password)) {
			passwordLayout.setError("Ingrese la contraseña.");
			return;
		}
		setBusy(true);
		presenter.login(cajero, password);
	}

	private void setBusy(boolean busy) {
		if (progress == null) {
			return;
		}
		progress.setVisibility(busy ? View.VISIBLE : View.GONE);
		acceptButton.setEnabled(!busy);
		cancelButton.setEnabled(!busy);
	}
}
