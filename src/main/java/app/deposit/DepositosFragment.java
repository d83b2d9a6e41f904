/*
 * Collects a deposit report (account, payment type, date, time, amount, reference, notes and an
 * optional cropped receipt image), validates it, asks for the user's credentials and sends it
 * through DepositController. It also lists past liberaciones filtered by status and shows the
 * account lists in separate panels that are switched by visibility. onViewCreated binds every view
 * and then runs initData, which creates the presenter, receives results through the DepositScreen
 * methods and, when a crop result was passed in, restores the form from stored JSON. The image
 * path runs showImageOptions, onImageOptionSelected, the crop launcher, handleCropResult and
 * compressImage on a background thread, leaving JPEG bytes in imageStream. Sending runs
 * onSiguienteClick, submitDeposito, the login dialog and onLoginResult, and requestPending blocks
 * a second send until showError or a failed showDepositResult clears it.
 */
package app.deposit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.canhub.cropper.CropImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import app.ticket.DatePickerFragment;
import app.ticket.ResultType;
import app.ticket.TimePickerFragment;

import app.startup.store.LockState;
import app.login.LoginDialogFragment;
import app.cardbalance.CardBalanceFragment;
import app.balance2.HomeFragment;

import app.adapter.BancoAdapter;
import app.adapter.CuentaAdapter;
import app.adapter.FormaPagoAdapter;
import app.adapter.LiberacionAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mx.com.calvanex.mtcapp.data.model.depositos.DepositoRechazado;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoResponse;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositosRequest;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeRequest;
import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.liberaciones.Liberaciones;
import mx.com.calvanex.mtcapp.data.model.startup.Cajero;
import mx.com.calvanex.mtcapp.data.model.startup.Cuenta;
import mx.com.calvanex.mtcapp.data.model.startup.Ficha;
import mx.com.calvanex.mtcapp.data.model.startup.Tipo;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

import org.json.JSONObject;

/**
 * DepositScreen is what the presenter reports back through, LoginListener delivers the credentials
 * to onLoginResult, and LockState asks isEnabled whether any panel is still open.
 */
public class DepositosFragment extends Fragment implements DepositScreen,
        LoginDialogFragment.LoginListener, LockState {

    /**
     * Receives the compressed JPEG bytes in compressImage. It is null until handleCropResult
     * accepts a crop, and onLoginResult sets it back to null once its bytes have been hex-encoded
     * into a request, so every new deposit needs a new image.
     */
    private ByteArrayOutputStream imageStream;
    /**
     * Set only by the three-argument constructor; onViewCreated uses it to show the card balance
     * button or remove it from the layout with GONE.
     */
    private Boolean showSaldoTarjeta = false;
    /**
     * A non-null value tells initData that the fragment was created to receive a crop, so it
     * restores the saved form and processes this result.
     */
    private CropImageView.CropResult cropResult;
    /**
     * Launcher that belongs to the host, used by onImageOptionSelected to start the cropper; the
     * result returns through the three-argument constructor rather than through this fragment.
     */
    private ActivityResultLauncher cropLauncher;
    private DepositController presenter;
    /**
     * Package-private because SetFileNameTask dismisses it from the handler once compression has
     * finished.
     */
    ProgressDialog progressDialog;
    //Editable texts
    private TextInputEditText fechaEditText, horaEditText, montoEditText, autorizacionEditText,
            observacionesEditText;
    /**
     * Package-private so SetFileNameTask can write the image file name into it.
     */
    TextInputEditText fileEditText;
    //List elements - LiberacionAdapter and CuentaAdapter
    private ListView estatusList, cuentasList, stpList;
    //Layouts depend on visibility (visible 0 - invisible 4)
    private LinearLayout mainLayout;
    private LinearLayout solicitarLayout;
    private LinearLayout estatusLayout;
    private LinearLayout procesoLayout;
    private ScrollView scrollView;
    private ImageView helpImage;
    //Drop downLists / Spinners
    private AutoCompleteTextView bancoDropDown, formaPagoDropDown, estatusDropDown;
    /**
     * Both selections are replaced in initData by empty objects, so their ids are null until the
     * user picks from a dropdown; showImageOptions and validateImage check for that null.
     */
    private Cuenta selectedCuenta = null;
    private Tipo selectedTipo = null;
    /**
     * Filled by fillRequest, or rebuilt from JSON in initData, and then handed to
     * presenter.submitDeposit in onLoginResult.
     */
    private DepositosRequest request;
    //Layouts
    private TextInputLayout layoutBanco, layoutFormaPago, layoutFecha, layoutHora, layoutMonto,
            layoutAutorizacion, layoutFile;
    private TextView sinRegistrosText, descripcionText;
    private final int initialZero = 0;
    private final int initialOne = 1;
    /**
     * Both ids start at 0 and are always passed together to updateHint and
     * updateFichaForSelection, so until the second dropdown is chosen the lookup runs with 0 in
     * its place.
     */
    private int selectedBancoId = initialZero, selectedFormaId = initialZero;
    /**
     * While true, onLoginResult does not submit. A failed result sets it back to false.
     */
    private boolean requestPending = false;
    private LinearLayout cuentasInfoLayout;
    private LinearLayout cuentaStpLayout;
    private Ficha selectedFicha = null;
    JSONObject json = new JSONObject();

    public DepositosFragment() {
    }

    /**
     * Android recreates fragments with the no-argument constructor, so after a system recreation
     * these three values are back to their defaults and initData skips the restore path.
     */
    public DepositosFragment(boolean showSaldoTarjeta, ActivityResultLauncher cropLauncher,
                             CropImageView.CropResult cropResult) {
        this.showSaldoTarjeta = showSaldoTarjeta;
        this.cropLauncher = cropLauncher;
        this.cropResult = cropResult;
    }

    /**
     * Fill the request object with the form values
     */
    private void fillRequest() {
        // The bank id comes from the chosen account rather than from a separate control, so the
        // request always carries the bank of selectedCuenta.
        request.setIdCuenta(selectedCuenta.getId());
        request.setIdBanco(selectedCuenta.getIdBanco());
        request.setIdFormaPago(selectedTipo.getId());
        // Objects.requireNonNull throws when an EditText returns null text, and every caller wraps
        // this method in a try.
        request.setFecha(Objects.requireNonNull(fechaEditText.getText()).toString());
        request.setHoraDeposito(Objects.requireNonNull(horaEditText.getText()).toString());
        request.setMonto(Objects.requireNonNull(montoEditText.getText()).toString());
        request.setReferencia(Objects.requireNonNull(autorizacionEditText.getText()).toString());
        request.setObservaciones(Objects.requireNonNull(observacionesEditText.getText()).toString());
    }

    /**
     * Parse byte array to Hex.
     *
     * @param hash bytes array
     * @return *Hex string
     */
    private String bytesToHex(byte[] hash) {
        // Writes each byte as exactly two lowercase hex digits; a negative byte prints as its
        // unsigned value, so bytes 0x0A and -1 give "0aff". An empty array gives "". onLoginResult
        // passes it the whole compressed image.
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Initialization of views and global values.
     */
    private void initData() {
        // The empty callback means this call only brings up the permission prompt early; nothing
        // runs when the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraPermissions(() -> { });
        }
        progressDialog = new ProgressDialog(getContext());
        // The presenter is given this fragment as its DepositScreen, so the three requests below
        // report back through showAccounts, showDeposits, showRejectedDeposit and the other
        // overridden methods.
        presenter = new DepositController(this);
        request = new DepositosRequest();
        selectedCuenta = new Cuenta();
        selectedTipo = new Tipo();
        presenter.requestAccounts();
        presenter.showPendingDeposits();
        presenter.checkRejectedDeposit();
        // Restore path after the cropper: the form values are reloaded from stored JSON and the
        // results panel is opened before the crop is processed. The account and type selections
        // are not restored here, so selectedCuenta and selectedTipo stay as the empty objects made
        // above.
        if (cropResult != null) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // The JSON read back here is the request onImageOptionSelected serialised with the
            // same Gson settings before it launched the cropper.
            request = gson.fromJson(presenter.getStoredString(), DepositosRequest.class);
            showResultsPanel();
            fechaEditText.setText(request.getFecha());
            horaEditText.setText(request.getHoraDeposito());
            montoEditText.setText(request.getMonto());
            autorizacionEditText.setText(request.getReferencia());
            observacionesEditText.setText(request.getObservaciones());
            handleCropResult(cropResult);
        }
    }

    /**
     * Action after an option is chosen in the image dialog.
     *
     * @param cameraOptions Options shown in the image dialog.
     * @param dialogInterface DialogInterface of options.
     * @param item Item clicked on the dialog.
     */
    private void onImageOptionSelected(CharSequence[] cameraOptions,
                                       DialogInterface dialogInterface, int item) {
        // The options are only acted on when checkCameraPermissions reports true at the moment of
        // the click, or again once the permissions are granted through the system prompt.
        if (checkCameraPermissions(() -> onImageOptionSelected(cameraOptions, dialogInterface, item))) {
            // The choices are matched by their text, so these literals must stay identical to the
            // ones built in showImageOptions.
            if (cameraOptions[item].equals("Obtener imagen")) {
                try {
                    // The current form is copied into the request and stored as JSON so that
                    // initData can put it back when the fragment is rebuilt with the crop result.
                    fillRequest();
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    presenter.saveToken(gson.toJson(request));
                    CropImageOptions cropImageOptions = new CropImageOptions();
                    cropImageOptions.activityTitle =
                            getResources().getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_cropper_text);

                    // The contract options are built around cropImageOptions before its source,
                    // shape and scale fields are assigned; the null first argument leaves the
                    // image source to the cropper, which is allowed to use the gallery and the
                    // camera.
                    CropImageContractOptions cropImageContractOptions = new CropImageContractOptions(null, cropImageOptions);
                    cropImageOptions.imageSourceIncludeGallery = true;
                    cropImageOptions.imageSourceIncludeCamera = true;
                    cropImageOptions.cropShape = CropImageView.CropShape.RECTANGLE;
                    cropImageOptions.scaleType = CropImageView.ScaleType.FIT_CENTER;

                    cropImageOptions.activityTitle =
                            getResources().getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_cropper_text);
                    cropImageOptions.activityMenuIconColor =
                            getResources().getColor(mx.com.calvanex.mtcapp.R.color.black);

                    // Any failure while filling, storing or launching ends in the toast below
                    // instead of leaving the dialog open with nothing started.
                    cropLauncher.launch(cropImageContractOptions);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(),
                                    "Ocurrió un error iniciando la camara", Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (cameraOptions[item].equals("Cancelar")) {
                // Cancel only closes the dialog; the form and imageStream stay as they were.
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Compress the image file chosen.
     *
     * @param file CropImage file.
     * @param result CropImage result.
     * @param handler Handler that set the name to the TextInputEditText.
     * @param uri Uri of the image.
     */
    private void compressImage(File file, CropImageView.CropResult result,
                               Handler handler, Uri uri) {
        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode has inJustDecodeBounds set, so it reads only the width and height
            // into options and allocates no bitmap.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // factor of downsizing the image
            int scale = 1;
            // The scale doubles while both halved dimensions stay at 600 or more. For a 2400x1800
            // image, 1200 and 900 pass, so the scale becomes 2; then 600 passes but 450 does not,
            // so the loop stops at 2 and the image decodes at about 1200x900. An image under 1200
            // on either side keeps a scale of 1.
            while ((options.outWidth / scale / 2 >= 600) &&
                    (options.outHeight / scale / 2 >= 600)) {
                scale *= 2;
            }

            // calculate inSampleSize
            options.inSampleSize = scale;
            // The flag must be cleared before the second decode, otherwise inSampleSize would
            // apply but no pixels would be returned.
            options.inJustDecodeBounds = false;
            // decode bitmap with inSampleSize set
            Bitmap resizedBitmap =
                    BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            // createNewFile does nothing when the file already exists; the FileOutputStream on the
            // next line truncates it, so the cropped file is overwritten with the compressed
            // version.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // write the compressed bitmap to the file
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, imageStream);
            out.write(imageStream.toByteArray());
            out.close();
        } catch (Exception ex) {
            progressDialog.dismiss();
            handler.post(() -> Toast.makeText(getActivity(), "Edición de imagen fallida: "
                    + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
        // Posted after the try and after the catch alike; on the handler's thread the task writes
        // the uri's last path segment into the file field and dismisses the progress dialog.
        handler.post(new SetFileNameTask(this, uri));
    }

    /**
     * imgView_help_deposito onClickListener
     *
     * @param v clicked view
     */
    private void onHelpClick(View v) {
        openHelpUrl();
    }

    /**
     * text_ir_a_inicio onClickListener
     *
     * @param v clicked view
     */
    private void onInicioClick(View v) {
        goToHome();
    }

    /**
     * Time onClickListener.
     *
     * @param v clicked view
     */
    private void showTimePicker(View v) {
        // Showing the time picker dialog fragment
        TimePickerFragment newFragment = TimePickerFragment.newInstance(
                (picker, hourOfDay, minute) -> this.onTimeSet(picker, hourOfDay, minute));
        newFragment.show(requireActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * deposito_editText_file onClickListener
     *
     * @param v clicked view
     */
    private void onImageClick(View v) {
        showImageOptions();
    }

    /**
     * btnVerCuentas onClickListener
     *
     * @param v clicked view
     */
    private void onVerCuentasClick(View v) {
        showCuentas();
    }

    /**
     * btnCuentaSTP onClickListener
     *
     * @param v clicked view
     */
    private void onCuentaStpClick(View v) {
        presenter.onClabeRegistered();
    }

    /**
     * btnSolicitarLiberacion onClickListener
     *
     * @param v clicked view
     */
    private void onSolicitarClick(View v) {
        showResultsPanel();
    }

    /**
     * btnEstatusLiberacion onClickListener
     *
     * @param v clicked view
     */
    private void onEstatusClick(View v) {
        showEstatusPanel();
    }

    /**
     * btnSaldoConTarjeta onClickListener
     *
     * @param v clicked view
     */
    private void onSaldoTarjetaClick(View v) {
        Fragment fragment = new CardBalanceFragment();
        Bundle bundle = new Bundle();
        // The card and QR handlers differ only in this tipoTrax value, 1 here and 2 in
        // onSaldoQRClick; both use the same tag and add the transaction to the back stack.
        bundle.putInt("tipoTrax", 1);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.beginTransaction()
                .replace(mx.com.calvanex.mtcapp.R.id.fragment_container,
                        fragment,
                        ResultType.SCT.name())
                .addToBackStack(null)
                .commit();
    }

    /**
     * btnSaldoConQR onClickListener
     *
     * @param v clicked view
     */
    private void onSaldoQRClick(View v) {
        Fragment fragment = new CardBalanceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tipoTrax", 2);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.beginTransaction()
                .replace(mx.com.calvanex.mtcapp.R.id.fragment_container,
                        fragment,
                        ResultType.SCT.name())
                .addToBackStack(null)
                .commit();
    }

    /**
     * btnSiguiente Button onClickListener
     *
     * @param v clicked view
     */
    private void onSiguienteClick(View v) {

        // validateImage runs only when validateForm passes, and submitDeposito repeats both checks
        // after copying the form into the request.
        if (validateForm() && validateImage()) {

            progressDialog.setMessage(getResources().
                    getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_deposito));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The progress dialog shown above is dismissed again at the end of submitDeposito, so
            // it stays on screen only while the checks run.
            submitDeposito();
        }
    }

    /**
     * OnDateSetListener callback to respond to the user selecting a date form the DatePicker.
     *
     * @param dialog Dialog for selection of a date.
     * @param year Year selected.
     * @param month Month selected.
     * @param day Day selected.
     */
    private void onDateSet(DatePicker dialog, int year, int month, int day) {
        // DatePicker months start at 0, hence the +1; nothing is zero-padded, so day 5 with month
        // index 2 gives "5/3/" followed by the year.
        String date = day + "/" + (month + 1) + "/" + year;
        fechaEditText.setText(date);
    }

    /**
     * Date onClickListener.
     *
     * @param v clicked view
     */
    private void showDatePicker(View v) {
        DatePickerFragment date =
                DatePickerFragment.newInstance(
                        (dialog, year, month, day) ->
                                this.onDateSet(dialog, year, month, day), true);
        date.show(requireActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * OnTimeSetListener callback to respond to the user selecting a time form the TimePicker.
     *
     * @param dialog Dialog for selection of a date.
     * @param hour Hours selected.
     * @param minute Minuted selected.
     */
    private void onTimeSet(TimePicker dialog, int hour, int minute) {
        // Neither part is padded, so 9 hours and 5 minutes give "9:5".
        String time = hour + ":" + minute;
        horaEditText.setText(time);
    }

    /**
     * OnItemSelected for the Bancos list.
     *
     * @param parent Dropdown that fire the event.
     * @param v Dropdown layout.
     * @param position (int) position selected
     * @param id (long) id selected.
     */
    private void onBancoSelected(AdapterView<?> parent, View v, int position, long id) {
        // Integer.parseInt throws for a bank id that is not numeric, and nothing in this method
        // catches it.
        selectedCuenta = (Cuenta) parent.getItemAtPosition(position);
        // updateFieldsForSelection may fill in or clear the reference field; the text is read
        // after it and written back once the hint and ficha are updated, so the field ends with
        // the value that step left.
        updateFieldsForSelection();
        String autorizacion = Objects.requireNonNull(autorizacionEditText.getText()).toString();
        selectedBancoId =
                Integer.parseInt(selectedCuenta.getIdBanco());

        updateHint(selectedBancoId, selectedFormaId);
        updateFichaForSelection(selectedBancoId, selectedFormaId);
        autorizacionEditText.setText(autorizacion);
    }

    /**
     * Dismiss the dialog.
     *
     * @param dialog Alert dialog to hide
     * @param view view to onClick
     */
    private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * OnItemSelected for the Liberacion list.
     *
     * @param parent Dropdown that fire the event.
     * @param v Dropdown layout.
     * @param position (int) position selected
     * @param id (long) id selected.
     */
    private void showLiberacionDetails(AdapterView<?> parent, View v, int position, long id) {
        try {
            // The item is read from estatusList's adapter, the same list whose click listener
            // calls this method.
            Liberaciones item =
                    (Liberaciones) Objects.requireNonNull(estatusList.getAdapter()).getItem(position);
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            View vs = LayoutInflater.from(getContext())
                    .inflate(mx.com.calvanex.mtcapp.R.layout.dialog_datos_deposito, null);
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getContext());
            dialog.setView(vs);

            androidx.appcompat.app.AlertDialog alert = dialog.create();

            // Float.parseFloat throws on a missing or non-numeric amount, which sends control to
            // the catch and the "No se pueden mostrar los detalles" toast instead of the dialog.
            float monto = Float.parseFloat(item.getMonto());

            TextView depositoText =
                    vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_fecha_general);
            TextView bancoText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_banco);
            TextView formaPagoText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_forma);
            TextView fechaText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_fecha);
            TextView horaText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_hora);
            TextView montoText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_monto);
            TextView autorizacionText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_autorizacion);
            TextView observacionesText = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_observaciones);
            Button cerrarButton = vs.findViewById(mx.com.calvanex.mtcapp.R.id.detalles_deposito_cerrar);

            depositoText.setText(item.getFecha());
            bancoText.setText(item.getBancoCuenta());
            // The payment type line is always left blank, and the date is written both to the
            // general date field and to the date field below.
            formaPagoText.setText("");
            fechaText.setText(item.getFecha());
            horaText.setText(item.getHoraLiberacion());
            // The es-MX currency format renders an amount of 1500.5 as "$1,500.50".
            montoText.setText(numberFormat.format(monto));
            autorizacionText.setText(item.getReferencia2());
            observacionesText.setText(item.getObservaciones());

            cerrarButton.setOnClickListener(v1 -> dismissDialog(alert, v1));

            alert.show();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "No se pueden mostrar los detalles", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * OnItemSelected for the FormaPago list.
     *
     * @param parent Dropdown that fire the event.
     * @param v Dropdown layout.
     * @param position (int) position selected
     * @param id (long) id selected.
     */
    private void onFormaPagoSelected(AdapterView<?> parent, View v,
                                     int position, long id) {
        // Works the same way as onBancoSelected, but records the payment type; the type id must
        // also parse as an integer.
        selectedTipo = (Tipo) parent.getItemAtPosition(position);
        updateFieldsForSelection();
        String autorizacion = Objects.requireNonNull(autorizacionEditText.getText()).toString();
        selectedFormaId = Integer.parseInt(selectedTipo.getId());
        updateHint(selectedBancoId, selectedFormaId);
        updateFichaForSelection(selectedBancoId, selectedFormaId);
        autorizacionEditText.setText(autorizacion);
    }

    /**
     * OnItemSelected for the estatus Liberacion list.
     *
     * @param parent Dropdown that fire the event.
     * @param v Dropdown layout.
     * @param position (int) position selected
     * @param id (long) id selected.
     */
    private void onEstatusSelected(AdapterView<?> parent, View v,
                                   int position, long id) {
        // The clicked label is one of the three strings from setupEstatusSpinner, and
        // filterByEstatus turns it into a status code.
        filterByEstatus(parent.getItemAtPosition(position).toString());
    }

    /**
     * Update the fields information depending on the Bank and Tipe selected.
     */
    private void updateFieldsForSelection() {
        // Nothing changes until both an account and a payment type have ids, so the first dropdown
        // choice alone never alters the reference field.
        if (selectedCuenta.getId() != null && selectedTipo.getId() != null) {
            // For account 15 with type 4 the reference is locked to a fixed value with the hint
            // "Sucursal". Any other pair unlocks it, clearing the field only if it still holds
            // that exact fixed value so text the user typed is kept.
            if (Integer.parseInt(selectedCuenta.getId()) == 15 && Integer.parseInt(selectedTipo.getId()) == 4) {
                autorizacionEditText.setText("7627");
                autorizacionEditText.setEnabled(false);
                layoutAutorizacion.setHint("Sucursal");
            } else {
                if (Objects.requireNonNull(autorizacionEditText.getText()).toString().equals("7627")) {
                    autorizacionEditText.setText("");
                }
                autorizacionEditText.setEnabled(true);
            }

            // Account 25 with type 3 limits the reference to 18 characters; every other pair
            // removes all input filters, which also drops any filter the layout had set.
            if (Integer.parseInt(selectedCuenta.getId()) == 25 && Integer.parseInt(selectedTipo.getId()) == 3) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(18);
                autorizacionEditText.setFilters(FilterArray);
            } else {
                autorizacionEditText.setFilters(new InputFilter[]{});
            }
        }
    }

    /**
     * Validates the Deposito and asks for the user's credentials before submitting it.
     */
    private void submitDeposito() {
        try {
            // The form is copied into the request before validation so that the request always
            // matches what the user saw when the login dialog opens.
            fillRequest();

            if (validateForm()) {
                if (validateImage()) {
                    // setTargetFragment with request code 1 is how the login dialog finds this
                    // fragment; its result arrives in onLoginResult.
                    LoginDialogFragment login = new LoginDialogFragment(getAppContext());
                    // Request code 1. The result arrives in onLoginResult.
                    login.setTargetFragment(this, 1);
                    FragmentManager fragmentManager = getParentFragmentManager();
                    login.show(fragmentManager, "LoginDialog");
                } else {
                    // When validateImage fails but imageStream already holds bytes, the login
                    // dialog is still shown, this time through the activity's fragment manager. A
                    // null or empty stream sets the image error on the file field instead.
                    if (imageStream != null) {
                        if (imageStream.size() > 0) {
                            LoginDialogFragment login = new LoginDialogFragment(getAppContext());
                            login.setTargetFragment(this, 1);
                            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                            login.show(fragmentManager, "LoginDialog");
                        } else {
                            layoutFile.setError(
                                    "Se debe seleccionar una imagen de depósito para esta cuenta");
                        }
                    } else {
                        layoutFile.setError(
                                "Se debe seleccionar una imagen de depósito para esta cuenta");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null field text inside fillRequest, is shown as a toast
            // with the exception text.
            hideProgress();
            ex.printStackTrace();
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT)
                    .show();
        }

        // Runs after the success branch as well, so the progress dialog from onSiguienteClick is
        // gone by the time the login dialog is on screen.
        hideProgress();
    }

    /**
     * Validate the mandatory fields on the form: Bank, Tipo of Deposito, Fecha, Hora, Monto
     * and Referencia.
     *
     * @return (boolean) True is the form is correct.
     */
    public boolean validateForm() {
        // Every error is switched off first so that errors from an earlier attempt do not linger
        // on fields that are now correct.
        layoutBanco.setErrorEnabled(false);
        layoutFormaPago.setErrorEnabled(false);
        layoutFecha.setErrorEnabled(false);
        layoutHora.setErrorEnabled(false);
        layoutMonto.setErrorEnabled(false);
        layoutAutorizacion.setErrorEnabled(false);
        layoutFile.setErrorEnabled(false);

        // Each check below runs even after an earlier one fails, so every invalid field shows its
        // error at the same time; a true result from each presenter check marks its field.
        boolean result =
                true;

        //Bank value.
        if (presenter.isAccountMissingClabe(selectedCuenta)) {
            result = false;
            layoutBanco.setError("Cuenta de banco requerida");
        } else {
            layoutBanco.setError("");
        }

        // The date text goes to isValidNumber, and a true result flags the date as required.
        if (presenter.isValidNumber(Objects.requireNonNull(fechaEditText.getText()).toString())) {
            result = false;
            layoutFecha.setError("Fecha requerida");
        } else {
            layoutFecha.setError("");
        }

        // The time text goes to isValidReference, and a true result flags the time as required.
        if (presenter.isValidReference(Objects.requireNonNull(horaEditText.getText()).toString())) {
            result = false;
            layoutHora.setError("Hora requerida");
        } else {
            layoutHora.setError("");
        }

        if (presenter.isTypeMissing(selectedTipo)) {
            result = false;
            layoutFormaPago.setError("Forma de pago requerida");
        } else {
            layoutFormaPago.setError("");
        }

        // The amount text goes to isValidAmount, and a true result flags the amount as required.
        if (presenter.isValidAmount(Objects.requireNonNull(montoEditText.getText()).toString())) {
            result = false;
            layoutMonto.setError("Monto requerido");
        } else {
            layoutMonto.setError("");
        }

        // The reference text goes to isValidClabe, and a true result flags the authorization as
        // required.
        if (presenter.isValidClabe(Objects.requireNonNull(autorizacionEditText.getText()).toString())) {
            result = false;
            layoutAutorizacion.setError("Autorización requerida");
        } else {
            layoutAutorizacion.setError("");
        }
        return result;
    }

    @Override
    public void showAccounts(List cuentas) {
        // The raw list is loaded into a BancoAdapter, and picking an item runs onBancoSelected,
        // which casts that item to Cuenta.
        ArrayAdapter<Cuenta> cuentasAdapter =
                new BancoAdapter(requireContext(),
                        mx.com.calvanex.mtcapp.R.layout.adapter_simple_dropdown);
        cuentasAdapter.addAll(cuentas);
        bancoDropDown.setAdapter(cuentasAdapter);
        bancoDropDown.setOnItemClickListener((parent, view, position, id) ->
                this.onBancoSelected(parent, view, position, id));
    }

    @Override
    public void showDeposits(List depositos) {
        // The raw list is loaded into a FormaPagoAdapter, and picking an item runs
        // onFormaPagoSelected, which casts that item to Tipo.
        ArrayAdapter<Tipo> tiposAdapter =
                new FormaPagoAdapter(requireContext(),
                        mx.com.calvanex.mtcapp.R.layout.adapter_simple_dropdown);
        tiposAdapter.addAll(depositos);

        formaPagoDropDown.setAdapter(tiposAdapter);
        formaPagoDropDown.setOnItemClickListener((parent, view, position, id) ->
                this.onFormaPagoSelected(parent, view, position, id));
    }

    @Override
    public void showTransactions(List depositos) {
        // A null list only reveals the "no records" text and leaves the old adapter in place; a
        // non-null list replaces the adapter and makes every row open showLiberacionDetails.
        if (depositos != null) {
            LiberacionAdapter adapter =
                    new LiberacionAdapter(requireActivity(),
                            mx.com.calvanex.mtcapp.R.layout.adapter_simple_dropdown,
                            depositos);

            estatusList.setAdapter(adapter);

            estatusList.setOnItemClickListener((parent, view, position, id) ->
                    this.showLiberacionDetails(parent, view, position, id));
        } else {
            sinRegistrosText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the result for the deposit submit to the RestApi.
     *
     * @param depositResponse depositResultResponse object
     */
    @Override
    public void showDepositResult(DepositoResponse depositResponse) {
        // Only the first element of getDetail() is read. An empty detail list throws here, after
        // the progress dialog has already been dismissed.
        progressDialog.dismiss();
        if (((GenericResponse) depositResponse.getDetail().get(0)).getExito()) {
            // On success the form and its scroll container are hidden and the process panel shows
            // the server message. requestPending stays true, so another login result cannot send
            // the same request again.
            solicitarLayout.setVisibility(View.INVISIBLE);
            procesoLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            descripcionText.setText(((GenericResponse) depositResponse.getDetail().get(0)).getMensajerespuesta());
        } else {
            // On failure a new send is allowed, but onLoginResult has already set imageStream to
            // null and the file field is cleared here, so accounts that require an image must pick
            // one again.
            requestPending = false;
            layoutFile.setErrorEnabled(false);
            fileEditText.setText("");
            Toast.makeText(getContext(),
                            ((GenericResponse) depositResponse.getDetail().get(0)).getCodigorespuesta() + ": "
                                    + ((GenericResponse) depositResponse.getDetail().get(0)).getMensajerespuesta(),
                            Toast.LENGTH_SHORT)
                    .show();
        }
        // The stored JSON is cleared whether the send succeeded or failed.
        presenter.saveToken("");
    }

    /**
     * Show the option to accessing to camera (by camera or import file).
     */
    public void showImageOptions() {
        try {
            // Devices without any camera are stopped here, before the account check and before any
            // permission request.
            if (!requireActivity().getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_ANY)) {
                Toast.makeText(getActivity(),
                                "Cámara no soportada",
                                Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Both ids must be set, because choosing "Obtener imagen" runs fillRequest, which
            // reads the selected account and type.
            if (selectedCuenta.getId() == null || selectedTipo.getId() == null) {
                Toast.makeText(getActivity(),
                                "Favor de seleccionar una cuenta y forma de pago valida",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // These two texts are what onImageOptionSelected compares against to decide what to
            // do.
            final CharSequence[] cameraOptions = {"Obtener imagen", "Cancelar"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Agregar Imagen");
            builder.setItems(cameraOptions, (dialog, item) -> onImageOptionSelected(cameraOptions,
                    dialog, item));
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Filter the Liberacion transaction depending on the estatus selected and Request the
     * liberaciones to the APi.
     *
     * @param estatus Estatus selected (PENDIENTE, AUTORIZADO, RECHAZADO).
     */
    public void filterByEstatus(String estatus) {
        progressDialog.setMessage(getResources().
                getString(mx.com.calvanex.mtcapp.R.string.reportes_progress_reporte));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Maps each label to its status code: PENDIENTE to "0", AUTORIZADO to "1" and RECHAZADO to
        // "2". Any other string is sent to fetchTransactions unchanged, and the progress dialog is
        // shown before the request in every case.
        String returnEstatus = estatus;
        switch (estatus) {
            case "PENDIENTE":
                returnEstatus = "0";
                break;
            case "AUTORIZADO":
                returnEstatus = "1";
                break;
            case "RECHAZADO":
                returnEstatus = "2";
                break;
            default:
                break;
        }
        estatus = returnEstatus;
        presenter.fetchTransactions(estatus);
    }

    /**
     * Update the autorizacionEditText hint depending of the selected fields.
     *
     * @param idbanco (int) Bank id.
     * @param idFormaPago (int) Tipo of Deposito id.
     */
    public void updateHint(int idbanco, int idFormaPago) {
        // Every non-matching ficha before the first match resets the hint to "No. Autorización",
        // and the first match overwrites it with its own text and stops the loop. An empty list
        // leaves the hint as it was. Both selection handlers call this after
        // updateFieldsForSelection, so any hint set there is replaced whenever the list is not
        // empty.
        List<Ficha> fichas = presenter.getAccountTypes();
        for (int i = 0; i < fichas.size(); i++) {
            if (fichas.get(i).getIdBanco() == idbanco &&
                    fichas.get(i).getIdFormaPago() == idFormaPago) {
                layoutAutorizacion.setHint(fichas.get(i).getTexto());
                break;
            } else {
                layoutAutorizacion.setHint("No. Autorización");
            }
        }
    }

    /**
     * Go to the Home Fragment.
     */
    public void goToHome() {
        HomeFragment info = new HomeFragment();
        // Replaces the container through the activity's fragment manager, not the parent manager
        // used by the balance buttons, and adds the transaction to the back stack.
        FragmentManager ft = requireActivity().getSupportFragmentManager();
        ft.beginTransaction()
                .replace(mx.com.calvanex.mtcapp.R.id.fragment_container, info)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Handle the cropped image adjusted by the user to show it on the file text field
     *
     * @param result Cropped Image CropImageView result
     */
    public void handleCropResult(CropImageView.CropResult result) {
        try {
            String errorMessage;
            // Only a successful crop with no error and a non-empty file path starts compression;
            // every other outcome falls through to showError with one of two messages.
            if (result.isSuccessful()) {
                progressDialog.setMessage(getResources().
                        getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_procesando_img));
                progressDialog.setCancelable(false);
                progressDialog.show();
                if (result.getError() == null) {
                    // If getUriFilePath returns null, the isEmpty call throws and the catch shows
                    // the generic image error.
                    if (!result.getUriFilePath(getAppContext(), false).isEmpty()) {
                        // imageStream is non-null from this point, before the background
                        // compression has written any bytes into it; submitDeposito checks its
                        // size for that reason.
                        imageStream = new ByteArrayOutputStream();
                        Uri imageUri = result.getUriContent();
                        File file = new File(Objects.requireNonNull(
                                result.getUriFilePath(getAppContext(), false)));
                        // The Handler is created on the calling thread, so SetFileNameTask and the
                        // error toast posted from the worker thread run on that thread.
                        final Handler handler = new Handler();
                        Runnable runnable =
                                () -> this.compressImage(file, result, handler, imageUri);
                        new Thread(runnable).start();
                        // Returns without dismissing the progress dialog; SetFileNameTask
                        // dismisses it once compression has finished.
                        return;
                    }
                }
                progressDialog.dismiss();
                errorMessage = getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_error_obtener_ruta_imagen);
            } else {
                errorMessage = getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_error_obtener_imagen);
            }
            showError(errorMessage);
        } catch (Exception ex) {
            progressDialog.dismiss();
            String errorMessage = getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_error_obtener_imagen);
            showError(errorMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState) {
        return inflater.inflate(mx.com.calvanex.mtcapp.R.layout.fragment_depositos, container, false);
    }

    @Override
    public Context getAppContext() {
        // Casts the host activity to MainActivity, which throws a ClassCastException under any
        // other host and an IllegalStateException when the fragment is detached.
        return ((MainActivity) requireActivity()).getContext();
    }

    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onLoginResult(String secretKey, Cajero cajero) {
        String imageHash = "";
        try {
            // An empty key means the login failed. A null key throws on isEmpty and ends in the
            // "problema de aplicación" toast.
            if (!secretKey.isEmpty()) {
                // A repeat result while a send is still pending is ignored completely, with no
                // toast and no change to the progress dialog.
                if (!requestPending) {
                    progressDialog.setMessage(getResources()
                            .getString(mx.com.calvanex.mtcapp.R.string.depositos_fragment_deposito));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    if (imageStream != null) {
                        progressDialog.show();
                        // The value sent as the image is the hex text of every compressed JPEG
                        // byte, so it is twice as long as the byte array. The extension "jpg"
                        // matches the compression format used in compressImage.
                        imageHash = bytesToHex(imageStream.toByteArray());
                        // The stream is dropped as soon as it has been encoded, so a second
                        // deposit needs a new image.
                        imageStream = null;
                        request.setExtension("jpg");
                    } else {
                        // Without an image, the empty extension and the empty imageHash are sent
                        // together.
                        request.setExtension("");
                    }
                    // Set before submitDeposit is called, so a login result that arrives while the
                    // call is running is ignored.
                    requestPending = true;
                    presenter.submitDeposit(request, imageHash, secretKey);
                }
            } else {
                hideProgress();
                Toast.makeText(getContext(),
                        "Ocurrió un problema al comprobar sus credenciales", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            hideProgress();
            Toast.makeText(getContext(),
                    "Ocurrió un problema de aplicación", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void showError(String msg) {
        // A deposit that failed to send can be sent again.
        requestPending = false;
        // requireContext throws when the fragment is not attached, and the empty catch then drops
        // the dialog silently; the reset of requestPending above has already happened.
        try {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getResources().getString(mx.com.calvanex.mtcapp.R.string.alert_atencion))
                    .setIcon(mx.com.calvanex.mtcapp.R.drawable.img_mtc_circulo_logo)
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(mx.com.calvanex.mtcapp.R.string.dialog_ok), null)
                    .show();
        } catch (Exception ex) {
        }
    }

    @Override
    public void showClabe(String clabe) {
        // An empty CLABE makes this method request a new one for the chain id taken from
        // presenter.getDatos(), without opening any panel.
        if (clabe.isEmpty()) {
            AltaCuentaClabeRequest request = new AltaCuentaClabeRequest();
            // This local request is separate from the deposit request field that it shadows.
            request.setIdCadena(presenter.getDatos().getIdCadena());
            presenter.registerClabe(request);
        } else {
            cuentaStpLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);

            // The STP panel shows a single built Cuenta with id "0" and an empty bank id; it is
            // used only for display in stpList and never reaches the dropdowns.
            List<Cuenta> cuentasList = new ArrayList<>();
            Cuenta cuenta = new Cuenta();
            cuenta.setClabe(clabe);
            cuenta.setLabel("Cuenta Clabe STP");
            cuenta.setIdBanco("");
            cuenta.setId("0");

            cuentasList.add(cuenta);

            ArrayAdapter<Cuenta> cuentasAdapter =
                    new CuentaAdapter(getActivity(),
                            mx.com.calvanex.mtcapp.R.layout.adapter_cuenta_bancaria);
            // The adapter is attached first and filled afterwards; ArrayAdapter.addAll notifies
            // the list of the new rows itself.
            stpList.setAdapter(cuentasAdapter);
            cuentasAdapter.addAll(cuentasList);
        }
    }

    /**
     * Set the visibility layouts to show the Solicitar panel.
     */
    public void showResultsPanel() {
        // Only the main layout is hidden here; estatusLayout and cuentasInfoLayout keep their
        // current visibility.
        mainLayout.setVisibility(View.INVISIBLE);
        solicitarLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Set the visibility layouts to show the Estatus panel.
     */
    public void showEstatusPanel() {
        mainLayout.setVisibility(View.INVISIBLE);
        estatusLayout.setVisibility(View.VISIBLE);
        setupEstatusSpinner();
    }

    /**
     * Request the camera permissions to use in camera onClick.
     *
     * @param onGranted Runs when the permissions are granted through the system prompt.
     * @return return the permissions status.
     */
    public boolean checkCameraPermissions(Runnable onGranted) {
        // Both flags live in one-element arrays because the anonymous listener can only capture
        // effectively final locals but still has to write into them.
        final boolean[] permissionsAllow = {false};
        // Set once check() has returned, so a later result comes from the system prompt.
        final boolean[] prompted = {false};
        Collection<String> permissions = new ArrayList<>();
        int SDK_INT = Build.VERSION.SDK_INT;
        permissions.add(Manifest.permission.CAMERA);
        // Storage permissions are requested only below Android 13 (TIRAMISU); from that version on
        // only CAMERA is checked.
        if (SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        Dexter.withActivity(getActivity())
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If the listener runs before check() returns, the report is recorded
                        // while prompted is still false and the method returns its result. If it
                        // runs later, after the system prompt, the method has already returned
                        // false, and onGranted runs only when every permission was granted.
                        permissionsAllow[0] = report.areAllPermissionsGranted();
                        if (prompted[0] && permissionsAllow[0]) {
                            onGranted.run();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // The rationale is skipped and the system prompt is shown at once.
                        token.continuePermissionRequest();
                    }
                }).check();
        // Marks that check() has returned, so any later report is treated as the answer to the
        // system prompt.
        prompted[0] = true;
        return permissionsAllow[0];
    }

    /*** Fragment lifecycle: binds the views once the layout is created.
     * @param view inflated layout
     * @param savedInstanceState saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.layout_Depositos_principal);
        solicitarLayout = view.findViewById(mx.com.calvanex.mtcapp.R.id.layout_solicitar_lib);
        // The solicitar, estatus, proceso and cuentas info panels and the scroll form all start
        // hidden so that only the main menu is visible; the STP panel keeps whatever visibility
        // the layout gives it.
        solicitarLayout.setVisibility(View.INVISIBLE);
        estatusLayout =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.layout_selecciona_estatus);
        estatusLayout.setVisibility(View.INVISIBLE);
        procesoLayout =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.layout_Liberacion_proceso);
        procesoLayout.setVisibility(View.INVISIBLE);
        cuentasInfoLayout =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.layout_Depositos_info_cuentas);
        cuentasInfoLayout.setVisibility(View.INVISIBLE);
        cuentaStpLayout =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.layout_cuenta_stp);
        cuentasList = view.findViewById(mx.com.calvanex.mtcapp.R.id.dialog_info_cuentas_list);
        stpList = view.findViewById(mx.com.calvanex.mtcapp.R.id.dialog_cuenta_stp);
        helpImage = view.findViewById(mx.com.calvanex.mtcapp.R.id.imgView_help_deposito);
        helpImage.setOnClickListener(v -> this.onHelpClick(v));
        //TextEdit
        fechaEditText = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editText_fecha);
        horaEditText = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editText_hora);
        montoEditText = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editText_monto);
        autorizacionEditText =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editText_autorizacion);
        observacionesEditText =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editText_observaciones);
        fileEditText = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editText_file);

        //TextView
        descripcionText = view.findViewById(mx.com.calvanex.mtcapp.R.id.txtDescripcionLiberacion);
        TextView inicioText = view.findViewById(mx.com.calvanex.mtcapp.R.id.text_ir_a_inicio);
        inicioText.setOnClickListener(v -> this.onInicioClick(v));
        sinRegistrosText = view.findViewById(mx.com.calvanex.mtcapp.R.id.txtSinReg);
        LinearLayout solicitarButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnSolicitarLiberacion);
        solicitarButton.setOnClickListener(v -> this.onSolicitarClick(v));
        LinearLayout estatusButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnEstatusLiberacion);
        estatusButton.setOnClickListener(v -> this.onEstatusClick(v));
        LinearLayout saldoTarjetaButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnSaldoConTarjeta);
        // GONE removes the card balance button from the layout, so the remaining buttons move into
        // its space instead of leaving a gap.
        saldoTarjetaButton.setVisibility(showSaldoTarjeta ? View.VISIBLE : View.GONE);
        saldoTarjetaButton.setOnClickListener(v -> this.onSaldoTarjetaClick(v));
        LinearLayout saldoQrButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnSaldoConQR);
        saldoQrButton.setOnClickListener(v -> this.onSaldoQRClick(v));
        Button siguienteButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnSiguiente);
        siguienteButton.setOnClickListener(v -> this.onSiguienteClick(v));

        bancoDropDown = view.findViewById(mx.com.calvanex.mtcapp.R.id.depositos_dropDown_banco);
        formaPagoDropDown =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.depositos_dropDown_formaPago);
        estatusDropDown =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_dropDown_estatus);
        estatusList = view.findViewById(mx.com.calvanex.mtcapp.R.id.lista_depositos_estatus);

        //TextInputLayout
        layoutBanco = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_banco);
        layoutFormaPago =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_formaPago);
        layoutFecha = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_fecha);
        layoutHora = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_hora);
        layoutMonto = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_monto);
        layoutAutorizacion =
                view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_autorizacion);
        layoutFile = view.findViewById(mx.com.calvanex.mtcapp.R.id.deposito_editLayout_file);

        fechaEditText.setOnClickListener(v -> this.showDatePicker(v));
        horaEditText.setOnClickListener(v -> this.showTimePicker(v));
        fileEditText.setOnClickListener(v -> this.onImageClick(v));

        scrollView = view.findViewById(mx.com.calvanex.mtcapp.R.id.scrollDeposito);
        scrollView.setVisibility(View.INVISIBLE);

        LinearLayout cuentasButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnVerCuentas);
        cuentasButton.setOnClickListener(v -> this.onVerCuentasClick(v));

        LinearLayout cuentaStpButton = view.findViewById(mx.com.calvanex.mtcapp.R.id.btnCuentaSTP);
        cuentaStpButton.setOnClickListener(v -> this.onCuentaStpClick(v));

        // Must stay last: the restore path in initData writes into the text fields and panels
        // bound above, and the presenter callbacks use the dropdowns and lists.
        initData();
    }

    /**
     * Update the Ficha for the bank and tipo selected on the spinners. Used to get the help url.
     *
     * @param idbanco Bank Id (int).
     * @param idFormaPago Forma de Pago Id (int).
     */
    public void updateFichaForSelection(int idbanco, int idFormaPago) {
        // Only a matching ficha replaces selectedFicha; when nothing matches, the previous ficha
        // is kept but the help icon is hidden, so openHelpUrl can only be reached through a
        // visible icon. An empty list changes nothing.
        List<Ficha> fichas = presenter.getAccountTypes();
        for (int i = 0; i < fichas.size(); i++) {
            if (fichas.get(i).getIdBanco() == idbanco &&
                    fichas.get(i).getIdFormaPago() == idFormaPago) {
                selectedFicha = fichas.get(i);
                helpImage.setVisibility(View.VISIBLE);
                break;
            } else {
                helpImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Setups the Estatus for the liberaciones search.
     */
    public void setupEstatusSpinner() {
        // These labels must match the cases in filterByEstatus, which turns them into the codes
        // "0", "1" and "2". The adapter is rebuilt every time the status panel is opened.
        String[] estatusItems = new String[]{"PENDIENTE", "AUTORIZADO", "RECHAZADO"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                estatusItems);

        estatusDropDown.setAdapter(adapter);
        estatusDropDown.setOnItemClickListener((parent, view, position, id) ->
                this.onEstatusSelected(parent, view, position, id));
    }

    @Override
    public void showRejectedDeposit(DepositoRechazado dp) {
        try {
            if (dp != null) {
                // Only a positive code is reported, through showError, which also clears
                // requestPending; a null or non-positive result shows nothing, and exceptions are
                // ignored.
                if (dp.getCodigo() > 0) {
                    showError(dp.getMensaje());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Open the help url of the Ficha for the bank and forma de pago selected.
     */
    public void openHelpUrl() {
        try {
            // With no ficha selected the help click does nothing, and any failure to launch the
            // browser tab ends in a toast.
            if (selectedFicha != null) {
                androidx.browser.customtabs.CustomTabsIntent.Builder builder =
                        new androidx.browser.customtabs.CustomTabsIntent.Builder();
                builder.setToolbarColor(requireContext().getResources()
                        .getColor(
                                mx.com.calvanex.mtcapp.R.color.colorPrimary));
                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                builder.setShowTitle(true);
                // The URL comes from the ficha found by updateFichaForSelection and opens in a
                // Custom Tab coloured with colorPrimary.
                String url = selectedFicha.getUrl();
                customTabsIntent.launchUrl(this.getContext(), Uri.parse(url));
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "No se puede mostrar la ayuda", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public boolean isEnabled() {
        // The panels are checked in a fixed order: status, then the request form, then account
        // info. Each open panel is closed back to the main menu and the method returns false; true
        // is returned only when none of the three is visible. The STP panel is not among them.
        if (estatusLayout.getVisibility() == View.VISIBLE) {
            estatusLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            return false;
        }

        if (solicitarLayout.getVisibility() == View.VISIBLE) {
            solicitarLayout.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            // Closing the request form also removes the help icon, so it cannot point to a ficha
            // from a form that is no longer shown.
            helpImage.setVisibility(View.GONE);
            return false;
        }

        if (cuentasInfoLayout.getVisibility() == View.VISIBLE) {
            cuentasInfoLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * Opens the account info panel over the main menu; isEnabled closes it again.
     */
    public void showCuentas() {
        cuentasInfoLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.INVISIBLE);
        // The accounts come from the presenter's list rather than the dropdown adapter, and they
        // are added after the adapter has been attached to the list.
        List<Cuenta> cuentasList = presenter.getAccountList();
        ArrayAdapter<Cuenta> cuentasAdapter =
                new CuentaAdapter(getActivity(),
                        mx.com.calvanex.mtcapp.R.layout.adapter_cuenta_bancaria);
        this.cuentasList.setAdapter(cuentasAdapter);
        cuentasAdapter.addAll(cuentasList);
    }

    /**
     * Validate the deposit image file to show a message to put the file in case is necessary.
     *
     * @return true when a bank and forma de pago are selected and the image is present or not
     * required.
     */
    public boolean validateImage() {
        // Returns false whenever either selection lacks an id. For the account ids listed below,
        // and for account 25 with type 3 or 15 and account 15 with type 4, it also requires
        // imageStream to be non-null. Every other pair passes without an image.
        layoutFile.setErrorEnabled(false);

        boolean result = false;
        if (selectedCuenta.getId() != null && selectedTipo.getId() != null) {
            if (Integer.parseInt(selectedCuenta.getId()) == 86 ||
                    Integer.parseInt(selectedCuenta.getId()) == 20 ||
                    Integer.parseInt(selectedCuenta.getId()) == 19 ||
                    Integer.parseInt(selectedCuenta.getId()) == 42 ||
                    Integer.parseInt(selectedCuenta.getId()) == 62 ||
                    Integer.parseInt(selectedCuenta.getId()) == 59 ||
                    (Integer.parseInt(selectedCuenta.getId()) == 25 &&
                            (Integer.parseInt(selectedTipo.getId()) == 3 ||
                                    Integer.parseInt(selectedTipo.getId()) == 15)) ||
                    (Integer.parseInt(selectedCuenta.getId()) == 15 &&
                            Integer.parseInt(selectedTipo.getId()) == 4)) {
                // Only a null stream is rejected here; a stream whose compression has not written
                // anything yet still passes this check.
                if (imageStream == null) {
                    layoutFile.setError(
                            "Se debe seleccionar una imagen de depósito para esta cuenta");
                    return result;
                }
                layoutFile.setError("");
            }
            result = true;
        }
        return result;
    }

}
