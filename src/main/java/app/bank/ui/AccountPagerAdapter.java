/*
 * Drives a paged, multi-step flow where each page is inflated from the layouts array by position
 * and has its own buttons wired up. Page 3 is a form that picks a bank and an account type from
 * dropdowns and takes a CLABE or card number; page 4 shows the chosen bank and account and
 * requires the terms checkbox. Step buttons report their view id through OnStepClickListener, and
 * a valid form goes to OnSubmitListener. The view fields, selectedBank, selectedType, accountKind
 * and account are shared between instantiateItem and the handlers, so a page must be instantiated
 * before its handlers or updateSummary run.
 */
package app.bank.ui;

import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.Entidades;
import mx.com.calvanex.mtcapp.data.model.disposicion.TipoCuentaBeneficiario;

public class AccountPagerAdapter extends PagerAdapter implements View.OnClickListener {

    ArrayList typeOptions = new ArrayList<>();
    private LayoutInflater inflater;
    private int[] layouts;
    private TipoCuentaBeneficiario selectedType;
    /**
     * Must be set before any step button is pressed, because onClick calls it without a null
     * check.
     */
    public OnStepClickListener listener;
    private TextInputEditText accountInput;
    public TextView bankText;
    public TextView accountText;
    private AutoCompleteTextView bankInput;
    private AutoCompleteTextView typeInput;
    private TextInputLayout accountLayout;
    private TextInputLayout bankLayout;
    private TextInputLayout typeLayout;
    private CheckBox termsCheckBox;
    /**
     * Must be set before the page 3 submit button is pressed.
     */
    public OnSubmitListener submitListener;
    private Context context;
    private List banks;
    private Entidades selectedBank;
    /**
     * Holds the account number only after a submit passes validation; until then updateSummary
     * shows nothing.
     */
    private String account;
    public TextView termsText;
    public TextView conditionsText;
    /**
     * 0 means no type chosen, 1 means CLABE and 2 means card. Validation treats every value other
     * than 1 as a card and expects 16 characters.
     */
    private int accountKind = 0;

    public AccountPagerAdapter(Context context, int[] layouts, List banks) {
        this.layouts = layouts;
        this.context = context;
        this.banks = banks;
    }

    /**
     * Fills the page 4 summary. bankText and accountText are only found when page 4 is
     * instantiated, so that page must exist before this call.
     */
    public void updateSummary() {
        if (selectedBank != null && account != null) {
            bankText.setText(selectedBank.getParticipante());
            accountText.setText(account);
        }
    }

    /**
     * Opens the address in a custom tab tinted with the primary color. Any exception while
     * building or launching, such as having no app to handle the link, shows a short toast
     * instead.
     */
    public void openUrl(String url) {
        try {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
            CustomTabsIntent site = intentBuilder.build();
            intentBuilder.setShowTitle(true);
            site.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            Toast.makeText(context, "No se puede mostrar la información solicitada", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layouts[position], container, false);
        // The inflated view itself is the page key: isViewFromObject matches it by identity and
        // destroyItem removes it.
        container.addView(v);

        // Pages 0, 1, 2 and 5 send their button to onClick, which forwards the button id;
        // positions past 5 get no listeners.
        if (position == 0) {
            v.findViewById(R.id.disp_saldo_pasos_aceptar).setOnClickListener(this);

        }else if(position == 1){
            v.findViewById(R.id.disp_saldo_pasos_continuar_1).setOnClickListener(this);

        }else if (position == 2) {
            v.findViewById(R.id.disp_saldo_pasos_continuar_2).setOnClickListener(this);
        } else if (position == 3) {
            bankLayout = v.findViewById(R.id.disp_saldo_inputLayout_sel_banco_2);
            bankInput = v.findViewById(R.id.disp_saldo_editText_sel_banco_2);
            typeLayout = v.findViewById(R.id.disp_saldo_inputLayout_sel_tipo_2);
            typeInput = v.findViewById(R.id.disp_saldo_editText_sel_tipo_2);
            accountLayout = v.findViewById(R.id.dispsaldo_input_layout_clabe_2);
            accountInput = v.findViewById(R.id.dispsaldo_editTxt_clabe_2);
            // The hint stays blank until an account type is chosen, because onTypeSelected sets
            // it.
            accountLayout.setHint("");

            // Key 40 is CLABE and 3 is debit card; onTypeSelected checks only for 40.
            typeOptions.add(new TipoCuentaBeneficiario(40, "CLABE"));
            typeOptions.add(new TipoCuentaBeneficiario(3, "Número tarjeta débito"));

            AccountTypeAdapter typeAdapter = new AccountTypeAdapter(context, R.layout.adapter_simple_dropdown);
            typeAdapter.addAll(typeOptions);
            typeInput.setAdapter(typeAdapter);
            typeInput.setOnItemClickListener((parent, view, position1, id) -> onTypeSelected(parent, view, position1, id));

            BankAdapter bankAdapter = new BankAdapter(context, R.layout.adapter_simple_dropdown);
            bankAdapter.addAll(this.banks);
            bankInput.setAdapter(bankAdapter);
            bankInput.setOnItemClickListener((parent, view, position12, id) -> onBankSelected(parent, view, position12, id));

            v.findViewById(R.id.disp_saldo_pasos_continuar_4).setOnClickListener(view -> onSubmitClicked(view));

        } else if (position == 4) {
            v.findViewById(R.id.disp_saldo_pasos_continuar_5).setOnClickListener(view -> onAcceptClicked(view));

            bankText = v.findViewById(R.id.textView_banco_dato);
            accountText = v.findViewById(R.id.textView_cuenta_dato);
            termsCheckBox = v.findViewById(R.id.terminos_checkBox_terminos);
            termsText = v.findViewById(R.id.textView_terminos_terminos);
            termsText.setOnClickListener(view -> onTermsClicked(view));
            conditionsText = v.findViewById(R.id.textView_terminos_condiciones);
            conditionsText.setOnClickListener(view -> onPrivacyClick(view));

        } else if (position == 5) {
            v.findViewById(R.id.disp_saldo_pasos_continuar_6).setOnClickListener(this);
        }

        return v;
    }

    private void onPrivacyClick(View view) {
        openUrl("https://www.provider.example/aviso-de-privacidad/");
    }

    /**
     * Switching type sets the hint and a length limit of 18 for CLABE or 16 for card. It also
     * clears the field, so text typed under the old limit is not kept; for example, 18 digits
     * entered as a CLABE are removed when card is chosen. Any error left from an earlier submit is
     * cleared too.
     */
    private void onTypeSelected(AdapterView<?> parent, View view, int position, long id) {

        selectedType = (TipoCuentaBeneficiario) parent.getItemAtPosition(position);
        
        if (selectedType.getClave() == 40) {
            accountLayout.setHint(context.getResources().getString(R.string.modal_dispsaldo_plhdr_clabe));
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            accountInput.setText("");

            accountKind = 1;

        } else {
            accountLayout.setHint(context.getResources().getString(R.string.modal_dispsaldo_plhdr_no_Tarjeta));
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            accountInput.setText("");
            accountKind = 2;
        }

        accountLayout.setErrorEnabled(false);
    }

    /**
     * Only a pick from the dropdown changes the selection; typing in the field alone leaves it
     * unchanged.
     */
    private void onBankSelected(AdapterView<?> parent, View view, int position, long id) {

        selectedBank = (Entidades) parent.getItemAtPosition(position);
    }

    private void onSubmitClicked(View view) {

        boolean validBank = false;
        boolean validAccount = false;
        boolean validType = false;

        // Clearing all errors first drops messages from an earlier attempt. The three checks then
        // run independently, so every failing field shows its error at once.
        bankLayout.setErrorEnabled(false);
        typeLayout.setErrorEnabled(false);
        accountLayout.setErrorEnabled(false);

        // A key of 0 counts as no bank, the same as null.
        if (selectedBank != null && selectedBank.getClave() != 0) {

            validBank = true;

        } else {
            bankLayout.setError(context.getString(R.string.modal_dispsaldo_txt_no_banco));
        }

        if (selectedType != null && selectedType.getClave() != 0) {

            validType = true;

        } else {
            typeLayout.setError(context.getString(R.string.modal_dispsaldo_txt_no_ref));
        }

        // Length must match exactly: 18 for CLABE, 16 otherwise. With no type chosen, accountKind
        // is 0 and the card rule applies, but the type check above still blocks the submit.
        if (accountKind == 1) {

            if(String.valueOf(accountInput.getText()).length() == 18){
                validAccount = true;
            }else{
                accountLayout.setError(context.getString(R.string.modal_dispsaldo_txt_no_clabe));
            }
        }else{
            if(String.valueOf(accountInput.getText()).length() == 16){
                validAccount = true;
            }else{
                accountLayout.setError(context.getString(R.string.modal_dispsaldo_txt_no_num_tarjeta));
            }
        }

        if (validBank && validAccount && validType) {

            // Stored before the callback so a later updateSummary can show it.
            account = String.valueOf(accountInput.getText());
            submitListener.onSubmit(selectedBank, selectedType, String.valueOf(accountInput.getText()));
        }
    }

    /**
     * Handles the page 4 continue button. It advances only when the terms box is checked, by
     * passing the button to onClick; otherwise a toast asks the user to accept the terms.
     */
    private void onAcceptClicked(View view) {

        boolean aceptaTerminos = termsCheckBox.isChecked();

        if (aceptaTerminos) {
            onClick(view);
        } else {
            Toast.makeText(context, context.getString(R.string.dispsaldo_agregar_text_aceptar_terminos), Toast.LENGTH_SHORT).show();
        }
    }

    private void onTermsClicked(View view) {
        openUrl("https://www.provider.example/terminos-condiciones/");
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    /**
     * The view is cast to Button, so every view wired to this listener must be a Button or a
     * ClassCastException is thrown. The listener receives its id to decide the next step.
     */
    @Override
    public void onClick(View view) {
        Button btn = (Button) view;
        listener.onStepClick(btn.getId());
    }

    public interface OnStepClickListener {
        public void onStepClick(int id);
    }

    public interface OnSubmitListener {
        public void onSubmit(Entidades banco, TipoCuentaBeneficiario tipo, String cuenta);
    }

}
