/*
 * Fragment that changes a cashier's password. onCreateView binds the form views, onViewCreated
 * wires the help and submit buttons, and onActivityCreated builds a ChangePasswordFlow whose start
 * call fills the cashier dropdown through showUsers. Submitting validates the form locally, shows
 * a progress dialog and passes the cashier id plus the new and current passwords to the flow. The
 * server's reply comes back through hideProgress, onPasswordChanged or showError. context and
 * activity are cached in onAttach, cleared in onDetach and refilled in onResume.
 */
package app.passwordchange;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.regex.Pattern;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

import app.adapter.DropdownAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.startup.store.LockState;

/*
    Name:           Change Password Fragment
    Description:    change password fragment
*/
public class ChangePasswordFragment extends Fragment implements PasswordChangeScreen, LockState
{
    /**
     * Used for dialogs and toasts. It is null between onDetach and the next onResume.
     */
    private Context context;
    private Activity activity;

    /**
     * Holds the flow wrapper, which owns the real ChangePasswordPresenter and forwards its
     * callbacks back to this fragment.
     */
    private ChangePasswordFlow presenter;
    /**
     * Created in initPresenter before the flow starts, so it exists when submitPasswordChange
     * shows it or the flow calls hideProgress.
     */
    private ProgressDialog progressDialog;
    private AutoCompleteTextView userDropdown;
    private TextInputLayout userLayout, currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private TextInputEditText currentPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button submitButton;
    private ImageView helpImage;
    /**
     * Stays null until an item is picked in the dropdown, and submitPasswordChange refuses to send
     * while it is null.
     */
    private Cajero selectedCashier = null;

    //Expresión regular para validaciones de contraseña
    Pattern passwordPattern = Pattern.compile("^[A-Za-z0-9]{8,15}$");

    /**
     * The int parameter is the list position, not an id. It indexes the adapter that showUsers
     * filled, so the cast yields one of the Cajero items added there.
     */
    private void onCashierSelected(AdapterView<?> parent, View view, int id, long l)
    {
        selectedCashier = (Cajero) parent.getItemAtPosition(id);
    }

    /**
     * If creating the flow or loading the cashiers throws, only a generic toast appears and the
     * dropdown stays empty.
     */
    private void initPresenter()
    {
        try
        {
            progressDialog = new ProgressDialog(context);

            presenter = new ChangePasswordFlow(this);
            presenter.start();
        }
        catch (Exception ex)
        {
            Toast.makeText(context, getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepting the success alert navigates back through the host. requireActivity throws if the
     * fragment is detached, and the cast requires the host to be MainActivity.
     */
    private void onCloseDialog(DialogInterface dialog, int which)
    {
        ((MainActivity)requireActivity()).onBackPressed();
    }

    /**
     * The view argument exists only to match the click listener lambda; the method just dismisses
     * the dialog.
     */
    private static void dismissDialog(Dialog dialog, View view)
    {
        dialog.dismiss();
    }

    private void onHelpClicked(View view)
    {
        showPasswordHelp(String.valueOf(newPasswordInput.getText()));
    }

    private void onSubmitClicked(View view)
    {
        submitPasswordChange();
    }

    /**
     * Shows an alert with the given text and goes back when it is accepted.
     */
    public void showAlert(String text)
    {
        // Any exception, such as resources being unavailable after detaching, is swallowed and no
        // alert appears.
        try
        {
            new MaterialAlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(text)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), (dialog, id) -> onCloseDialog(dialog, id))
                .show();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Shows password change help from a modal dialog.
     */
    public void showPasswordHelp(String password)
    {
        try
        {
            Dialog dialogPassHelp = new Dialog(context);

            dialogPassHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the accept button wired below closes the dialog.
            dialogPassHelp.setCancelable(false);
            dialogPassHelp.setContentView(R.layout.dialog_datos_password);

            ImageView imgViewIconHelp1 = dialogPassHelp.findViewById(R.id.modal_passw_imgView_help_1);
            ImageView imgViewIconHelp2 = dialogPassHelp.findViewById(R.id.modal_passw_imgView_help_2);
            ImageView imgViewIconHelp3 = dialogPassHelp.findViewById(R.id.modal_passw_imgView_help_3);
            // The three rules are nested: an icon is set only once the earlier rule passes. For
            // "abc", icon 1 turns red while icons 2 and 3 keep their layout default.
            if (!password.isEmpty())
            {
                if(password.length()<8)
                {
                    imgViewIconHelp1.setImageResource(R.drawable.ic_error_red_24dp);
                }
                else
                {
                    imgViewIconHelp1.setImageResource(R.drawable.ic_check_circle_primary_24dp);
                    // Example: a 16-character input marks the minimum-length icon as passed and
                    // the maximum-length icon as failed.
                    if (password.length() > 15)
                    {
                        imgViewIconHelp2.setImageResource(R.drawable.ic_error_red_24dp);
                    }
                    else
                    {
                        imgViewIconHelp2.setImageResource(R.drawable.ic_check_circle_primary_24dp);
                        // Needs at least one lowercase letter and one digit. Uppercase does not
                        // count, so "ABCDEFG1" gets a red third icon.
                        if (Pattern.matches(".*[a-z].*", password) && Pattern.matches(".*[0-9].*", password))
                        {
                            imgViewIconHelp3.setImageResource(R.drawable.ic_check_circle_primary_24dp);
                        }
                        else
                        {
                            imgViewIconHelp3.setImageResource(R.drawable.ic_error_red_24dp);
                        }
                    }
                }
            }
            else
            {
                // Empty input fails all three rules at once.
                imgViewIconHelp1.setImageResource(R.drawable.ic_error_red_24dp);
                imgViewIconHelp2.setImageResource(R.drawable.ic_error_red_24dp);
                imgViewIconHelp3.setImageResource(R.drawable.ic_error_red_24dp);
            }
            Button btnFecha = (Button) dialogPassHelp.findViewById(R.id.modal_passw_btn_aceptar);

            btnFecha.setOnClickListener((v) -> { dismissDialog(dialogPassHelp, v); });

            dialogPassHelp.show();
            // The width is applied after show(), once the dialog window is laid out, so the dialog
            // spans the full screen width.
            dialogPassHelp.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        }
        catch (Exception ex)
        {
            Toast.makeText(context, getString(R.string.error_modulo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates the change password form and sends the request on success.
     */
    public void submitPasswordChange()
    {
        boolean ready = true;

        // Clears errors from the previous attempt first. setError turns the error display back on
        // for each field that fails again.
        userLayout.setErrorEnabled(false);
        currentPasswordLayout.setErrorEnabled(false);
        newPasswordLayout.setErrorEnabled(false);
        confirmPasswordLayout.setErrorEnabled(false);

        // The checks do not stop at the first failure, so every empty field gets its own message
        // in one pass.
        if (selectedCashier == null)
        {
            userLayout.setError("Seleccione el cajero");
            ready = false;
        }

        if (String.valueOf(currentPasswordInput.getText()).isEmpty())
        {
            currentPasswordLayout.setError("Debe indicar la contraseña actual/temporal");
            ready = false;
        }

        if(String.valueOf(newPasswordInput.getText()).isEmpty())
        {
            newPasswordLayout.setError("Debe indicar la contraseña nueva");
            ready = false;
        }

        if(String.valueOf(confirmPasswordInput.getText()).isEmpty())
        {
            confirmPasswordLayout.setError("Debe confirmar la contraseña");
            ready = false;
        }

        // All rule errors for the new password are shown on the confirm field's layout. Fewer than
        // 8 characters, including an empty field, goes to the else branch. That branch also runs
        // alongside the new field's own empty error.
        if(String.valueOf(newPasswordInput.getText()).length()>=8)
        {
            // Inside the outer branch the lower bound always holds, so only 16 or more characters
            // fail here.
            if(!(String.valueOf(newPasswordInput.getText()).length()>=8 && String.valueOf(newPasswordInput.getText()).length()<=15))
            {
                confirmPasswordLayout.setError("La longitud debe ser mayor a 8 y menor o igual a 15 carácteres");
                ready = false;
            }
            else
            {
                // The regex accepts only ASCII letters and digits, 8 to 15 of them. "Abc12345!"
                // fails on the "!".
                if(passwordPattern.matcher(String.valueOf(newPasswordInput.getText())).matches())
                {
                    // The two fields are compared only after the format passes.
                    if (!presenter.validatePassword(String.valueOf(newPasswordInput.getText()), String.valueOf(confirmPasswordInput.getText())))
                    {
                        confirmPasswordLayout.setError("Las contraseñas no coinciden");
                        ready = false;
                    }
                }
                else
                {
                    confirmPasswordLayout.setError("La contraseña no cumple el formato");
                    ready = false;
                }
            }

        }
        else
        {
            confirmPasswordLayout.setError("La longitud debe ser mayor a 8 carácteres");
            ready = false;
        }

        if (ready)
        {
            progressDialog.setMessage(getResources().getString(R.string.depositos_fragment_deposito));
            progressDialog.setCancelable(false);
            // Not cancelable, so it stays until the flow calls hideProgress on a reply or an
            // error.
            progressDialog.show();

            // The order is cashier id, new password, current password. The flow puts these into
            // the payload as id, clave and claveTemporal.
            presenter.changePassword(selectedCashier.getId(), String.valueOf(newPasswordInput.getText()), String.valueOf(currentPasswordInput.getText()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView. loadCashiers calls showUsers synchronously, so userDropdown
        // must already be bound at this point.
        initPresenter();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host context to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis)
    {
        // Inflation happens outside the try block, so a root view is returned even when binding
        // fails.
        View rootView = inflater.inflate(R.layout.fragment_cambio_passw, container, false);

        try
        {
            helpImage = (ImageView) rootView.findViewById(R.id.cambio_passw_imgView_help);

            userLayout = (TextInputLayout) rootView.findViewById(R.id.cambio_passw_textinputLayout_usuarios);
            userDropdown = (AutoCompleteTextView) rootView.findViewById(R.id.cambio_passw_autocomplete_usuarios);

            currentPasswordInput = (TextInputEditText) rootView.findViewById(R.id.cambio_passw_textInput_passw_actual);
            newPasswordInput = (TextInputEditText) rootView.findViewById(R.id.cambio_passw_textInput_passw_nueva);
            confirmPasswordInput = (TextInputEditText) rootView.findViewById(R.id.cambio_passw_textInput_passw_confirmar);

            currentPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.cambio_passw_textInputLayout_passw_actual);
            newPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.cambio_passw_textInputLayout_passw_nueva);
            confirmPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.cambio_passw_textInputLayout_passw_confirmar);

            submitButton = (Button) rootView.findViewById(R.id.cambio_passw_btn_cambiar);
        }
        catch (Exception ex)
        {
            Toast.makeText(context, getString(R.string.error_modulo), Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * Returns the application context used by the presenter.
     */
    @Override
    public Context getAppContext()
    {
        // Both ChangePasswordFlow and ChangePasswordPresenter cast this to Configuracion, so the
        // application object must be of that type.
        return activity.getApplication().getApplicationContext();
    }

    /**
     * Hides the modal progress indicator.
     */
    @Override
    public void hideProgress()
    {
        progressDialog.dismiss();
    }

    /**
     * Displays an error alert with the message provided by the flow.
     */
    @Override
    public void showError(String text)
    {
        try
        {
            // The positive button has no listener, so it only closes the alert. The success alert,
            // by contrast, also navigates back.
            new MaterialAlertDialogBuilder(context)
                .setTitle(getResources().getString(R.string.alert_atencion))
                .setIcon(R.drawable.img_mtc_circulo_logo)
                .setMessage(text)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the cached references. onResume restores them from getContext() when they are null.
        context = null;
        activity = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refills only when onDetach cleared the cached fields, taking both the context and the
        // activity from getContext().
        if(context == null) {
            context = getContext();
            activity = (Activity) getContext();
        }
    }

    /**
     * Handles the response returned by the password change service.
     */
    @Override
    public void onPasswordChanged(GenericResponse genericResponse)
    {
        if (genericResponse != null)
        {
            // A response code of 0 means success. The password fields are cleared, but the
            // selected cashier stays set.
            if (genericResponse.getCodigorespuesta() == 0)
            {
                currentPasswordInput.setText("");
                newPasswordInput.setText("");
                confirmPasswordInput.setText("");
                showAlert("Contraseña cambiada con exito");
            }
            else
            {
                // Any other code shows the server's own message.
                showError(genericResponse.getMensajerespuesta());
            }
        }
        else
        {
            showError("Ocurrió un error al cambiar tu contraseña");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle sis)
    {
        super.onViewCreated(view, sis);

        // Listeners are attached here because onCreateView has already bound these views.
        helpImage.setOnClickListener((v) -> onHelpClicked(v));
        submitButton.setOnClickListener((v) -> onSubmitClicked(v));
    }

    /**
     * Fills the cashier selector with the given list.
     */
    @Override
    public void showUsers(List cashiers)
    {
        try
        {
            // requireContext throws if the fragment is detached. The catch below then ignores the
            // error and leaves the dropdown unfilled.
            ArrayAdapter dropdownAdapter = new DropdownAdapter(requireContext(), R.layout.adapter_simple_dropdown);
            dropdownAdapter.addAll(cashiers);
            userDropdown.setAdapter(dropdownAdapter);
            // Each call replaces the adapter and the selection listener, so only the latest list
            // can be picked from.
            userDropdown.setOnItemClickListener((parent, v, id, l) -> onCashierSelected(parent, v, id, l));

        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean isEnabled() { return true; }
}
