/*
 * Runs the registration and login screen as the view behind a RegistrationPresenter. The user
 * enters email, MTC id and password, which the presenter validates and registers. The presenter
 * then calls back through the RegistrationScreen methods to show field errors, a result, or the
 * store list. Choosing one store and pressing finish registers it through the presenter. A
 * successful result opens StartupActivity and closes this screen. Auto-registration opens a Custom
 * Tab, and the autoRegisterOpened flag makes onResume start terminal verification and confirm
 * login once the user comes back.
 */
package mx.com.calvanex.mtcapp.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.login.Tienda;
import mx.com.calvanex.mtcapp.ui.startUp.StartupActivity;

import app.registration.RegistrationPresenter;
import app.registration.RegistrationPresenterImpl;
import app.registration.RegistrationScreen;

import app.stores.StoreAdapter;

public class LoginActivity extends AppCompatActivity implements RegistrationScreen {

    /**
     * Built in onCreate with this activity as its screen, so presenter callbacks land in the
     * methods below.
     */
    private RegistrationPresenter presenter;
    private ProgressDialog progressDialog;
    /**
     * Set only after the Custom Tab launches, and cleared the first time onResume handles it.
     */
    private boolean autoRegisterOpened = false;

    // Login activity components
    private TextInputLayout emailLayout;
    private TextInputEditText emailField, mtcIdField, passwordField;
    private TextInputEditText searchField;
    private TextInputLayout mtcIdLayout;
    private TextInputLayout passwordLayout;
    private Button loginButton, finishButton;
    private Button autoRegisterButton, verifyButton;
    private ConstraintLayout loginLayout;
    private LinearLayout storeLayout;
    private ListView storeList;
    private ImageView titleImage;
    private TextView terminalText;

    /**
     * selectedStore keeps the last tapped store even after it is toggled off; selectedPosition is
     * -1 when nothing is chosen.
     */
    Tienda selectedStore = null;
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // All setup shares one try, so an exception shows a toast and leaves every later view and
        // listener unassigned.
        try {
            progressDialog = new ProgressDialog(this);
            presenter = new RegistrationPresenterImpl(this);
            loginLayout = findViewById(R.id.layout_login);
            storeList = (ListView) findViewById(R.id.lista_establecimientos_login);
            storeLayout = findViewById(R.id.layout_establecimientos_login);
            storeLayout.setVisibility(View.INVISIBLE);
            emailLayout = findViewById(R.id.login_editLayOut_email);
            emailField = (TextInputEditText) findViewById(R.id.login_editText_email);
            mtcIdLayout = findViewById(R.id.login_editLayOut_mtcid);
            mtcIdField = (TextInputEditText) findViewById(R.id.login_editText_mtcid);
            passwordLayout = findViewById(R.id.login_editLayOut_passw);
            passwordField = (TextInputEditText) findViewById(R.id.login_editText_passw);
            loginButton = (Button) findViewById(R.id.login_btn_ingresar);
            loginButton.setOnClickListener(this::onLoginClick);
            searchField = (TextInputEditText) findViewById(R.id.login_editText_buscar);
            finishButton = (Button) findViewById(R.id.login_btn_finalizar);
            finishButton.setOnClickListener(this::onFinishClick);
            autoRegisterButton = (Button) findViewById(R.id.login_btn_autoregistro);
            autoRegisterButton.setOnClickListener(this::onAutoRegisterClick);
            verifyButton = (Button) findViewById(R.id.login_btn_verifica);
            verifyButton.setOnClickListener(this::onVerifyClick);
            terminalText = (TextView) findViewById(R.id.login_no_terminal);
            // terminalText is found first because showTerminalNumber writes into it.
            presenter.sendTerminalNumber();
            titleImage = (ImageView) findViewById(R.id.verificar_img_main_text);
            Glide.with(getContext())
                    .asGif()
                    .load(R.drawable.gif_titulo_animacion)
                    .into(titleImage);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_inicio_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to the destroyed window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the Custom Tab shows the verification dialog, asks the presenter to
        // verify the terminal and confirm login, then clears the flag so later resumes do nothing.
        if (autoRegisterOpened) {
            startVerification();
            presenter.confirmLogin();
            autoRegisterOpened = false;
        }
    }

    // Login activity methods

    private void onStoreItemClick(StoreAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        // Toggle trace: tapping position 2 first selects it, giving selectedPosition 2. Tapping
        // position 5 deselects the previous store, giving 5. Tapping that same store again sets it
        // selected, then deselects it as "previous", giving -1, while selectedStore still points
        // to it.
        Tienda tienda = (Tienda) parent.getItemAtPosition(position);
        Tienda previous = selectedStore;
        tienda.setSelected(true);
        selectedStore = tienda;
        if (selectedPosition > -1 && previous != null) {
            previous.setSelected(false);
            if (previous == tienda) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
        } else {
            selectedPosition = position;
        }

        // Redraws the rows so the selection flags just changed are shown.
        adapter.notifyDataSetChanged();
    }

    private void onLoginClick(View view) {
        login();
    }

    private void onFinishClick(View view) {
        // Both checks are needed, because selectedStore can still reference a store that was
        // tapped twice and deselected. The store id is a string parsed as an int.
        if (selectedStore != null && selectedStore.getSelected()) {
            selectStore(Integer.parseInt(selectedStore.getId()));
        } else {
            showError("Debe seleccionar un establecimiento");
        }
    }

    private void onAutoRegisterClick(View view) {
        openAutoRegistration();
    }

    private void onVerifyClick(View view) {
        startVerification();
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity; Glide in onCreate loads against this
        // context.
        return getApplicationContext();
    }

    @Override
    public void hideLoading() {
        // Dismissal errors, such as from a window already gone, are swallowed so hiding never
        // throws.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void showError(String message) {
        try {
            // Built on the activity, not getContext(), because a Material dialog needs an activity
            // window and theme.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void showTerminalNumber(String terminal) {
        // The displayed text is the app_prefix string followed directly by the terminal value.
        String loginTerminal = getResources().getString(R.string.app_prefix) + terminal;
        terminalText.setText(loginTerminal);
    }

    @Override
    public void showFieldError(int fieldId, String message) {
        // Each case marks only its own field
        switch (fieldId) {
            // Ids other than 1, 2 and 3 have no effect. login() disables all three errors again
            // before the next validation.
            case 1:
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(message);
                break;
            case 2:
                mtcIdLayout.setError(message);
                mtcIdLayout.setErrorEnabled(true);
                break;
            case 3:
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(message);
                break;
        }
    }

    @Override
    public void showResult(boolean result, GenericResponse response) {
        // On failure, code -3 shows the local terminal-activation message; any other code shows
        // the server's message text.
        if (result) {
            startActivity(new Intent(this, StartupActivity.class));
            finish();
        } else {
            if (response.getCodigorespuesta() == -3) {
                showError(getString(R.string.error_activacion_terminal));
            } else {
                showError(response.getMensajerespuesta());
            }
        }
    }

    public void openAutoRegistration() {

        try {
            // The page path ends with the presenter's encoded key.
            String url = "https://pos.example/autoregistro/user-register/" + presenter.getEncodedKey();

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark)).build());
            CustomTabsIntent tabsIntent = builder.build();
            tabsIntent.launchUrl(this, Uri.parse(url));
            // Set only after launchUrl returns, so a failed launch does not trigger verification
            // on the next resume.
            autoRegisterOpened = true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.bottom_toolbar_no_aplicacion), Toast.LENGTH_SHORT).show();
        }
    }

    public void selectStore(int inicioSesionTiendaId) {
        presenter.registerEstablishment(inicioSesionTiendaId);
    }

    @Override
    public void showLoginData() {
        try {
            // Hides the login form; the store list below becomes visible once its adapter is
            // attached.
            loginLayout.setVisibility(View.INVISIBLE);
            List<Tienda> storeList;
            storeList = presenter.getEstablishments();
            StoreAdapter adapter = new StoreAdapter(this, storeList);
            this.storeList.setAdapter(adapter);
            // The click handler captures this adapter so a selection can refresh the rows it owns.
            this.storeList.setOnItemClickListener((parent, view, position, id) -> onStoreItemClick(adapter, parent, view, position, id));
            storeLayout.setVisibility(View.VISIBLE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters the adapter's rows by the current search text on each change.
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_datos_establecimientos), Toast.LENGTH_SHORT).show();
        }
    }

    public void login() {
        try {
            // Clears previous field errors first so only failures from this attempt are shown.
            emailLayout.setErrorEnabled(false);
            mtcIdLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);

            boolean valid = presenter.validateFields(emailField.getText().toString(), mtcIdField.getText().toString(), passwordField.getText().toString());

            // registerUser runs only when validateFields accepts all three values; the text is
            // read again from the fields.
            if (valid) {
                presenter.registerUser(emailField.getText().toString(), mtcIdField.getText().toString(), passwordField.getText().toString());
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_datos_login), Toast.LENGTH_SHORT).show();
        }
    }

    public void startVerification() {

        // The dialog cannot be cancelled and is shown before verification starts, so the user
        // cannot act until it is dismissed.
        progressDialog.setMessage(getResources().getString(R.string.verificar_activity_progress_verificando));
        progressDialog.setCancelable(false);
        progressDialog.show();
        presenter.startTerminalVerification();
    }
}
