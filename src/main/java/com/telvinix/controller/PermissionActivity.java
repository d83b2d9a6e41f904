/*
 * Runs a chain of Android runtime permission requests chosen by the "actionPermission" intent
 * extra, then finishes itself. onCreate resets the static grant flags and starts one request
 * method. Each method either asks the system with a request code from 1 to 4, first showing a
 * rationale dialog when the platform says one is due, or handles the already-granted case at once.
 * onRequestPermissionsResult maps the code back to its step: an audio or location grant moves on
 * to checkNextPermission, a phone grant to continueAfterPhone, and a storage grant notifies the
 * static listener. The listener and flags are static, so they are shared across launches of this
 * activity.
 */
package com.telvinix.controller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.terminal.PermissionListener2;
import log.Logger;
import app.bean.DeviceInfoActivity;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Last value of the "actionPermission" extra; it is static, so it outlives the instance, and
     * it is read only in onCreate to pick the first request.
     */
    private static String actionPermission;

    /**
     * Grant flags, static and cleared in onCreate each time the activity is created; they are set
     * both on a granted result and when the permission was already held. Of these, only
     * phoneGranted is read, by continueAfterPhone.
     */
    private static boolean audioGranted;
    private static boolean locationGranted;
    private static boolean phoneGranted;
    private static boolean storageGranted;

    /**
     * Receives "write-read" when storage is granted; it is called with no null check, so
     * setPermissionListener must run before a "write" launch reaches a grant.
     */
    private static PermissionListener2 permissionListener;

    /**
     * Request codes are 1 audio, 2 location, 3 phone state and 4 storage, matching the codes
     * passed in the request methods and in showRationaleDialog. Any other code falls through the
     * switch with no action, leaving the activity open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("*****************onRequestPermissionsResult************ PermissionActivity "+requestCode);
        switch (requestCode) {
                case 1:
                    Logger.log("Audio OK");
                    // An empty grantResults array means the request was interrupted. It is treated
                    // like a denial, and a denial asks again unless the user chose not to be asked,
                    // in which case this activity finishes.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        audioGranted = true;
                        checkNextPermission();
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)) {
                        requestAudioPermission();
                    }
                    else {
                        finish();
                    }
                    break;

                // The request array lists fine location first, so grantResults[0] is the fine
                // result, while the rationale check below looks at coarse.
                case 2:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Logger.log("Location OK");
                        locationGranted = true;
                        checkNextPermission();
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        requestLocationPermission();
                    }
                    else {
                        finish();
                    }
                    break;

                // Unlike codes 1 and 2, a phone grant continues through continueAfterPhone, which
                // loads device data before repeating the checks.
                case 3:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Logger.log("Phone OK");
                        phoneGranted = true;
                        continueAfterPhone();
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        requestPhonePermission();
                    }
                    else
                    {
                        finish();
                    }
                    break;

                // Write is first in the request array, so only its result in grantResults[0]
                // decides; the read result is not examined.
                case 4:

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Logger.log("Write-Read OK");
                        storageGranted = true;
                        permissionListener.onPermissionGranted("write-read");
                        finish();
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestStoragePermission();
                    }
                    else {
                        finish();
                    }
                    break;
        }
    }

    /**
     * Next step after audio or location: asks for location when neither coarse nor fine is held,
     * so either one counts as enough; otherwise asks for phone state; finishes once both are
     * present. For example, with fine granted and phone missing, it goes straight to
     * requestPhonePermission.
     */
    private void checkNextPermission()
    {
        Logger.log("goToTransacction");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }
        else
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPhonePermission();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO under code 1; the dialog path requests on dismissal, so in both
     * branches the outcome arrives in onRequestPermissionsResult.
     */
    private void requestAudioPermission()
    {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                Logger.log("requestAudioPermission");
                showRationaleDialog("Se necesita habilitar el audio del dispositivo", "Por favor habilitar el audio del dispositivo",  1);
            } else {
                Logger.log("else requestAudioPermission");
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1);
            }
        }else
        {
            // No request is made on this path, so onRequestPermissionsResult is not called and
            // the next permission is checked here.
            Logger.log("Permisos de audio dados");
            audioGranted=true;
            checkNextPermission();
        }
    }

    /**
     * Only coarse location is checked here, unlike checkNextPermission, which accepts either
     * location permission.
     */
    private void requestLocationPermission()
    {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse location are asked together under code 2 (fine alone is ignored from
            // Android 12 on).
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Logger.log("requestLocationPermission");
                showRationaleDialog("Se necesita conocer la ubicación del dispositivo", "Por favor habilitar el acceso a la ubicación del dispositivo",  2);
            } else {
                Logger.log("else requestLocationPermission");
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            }
        }else
        {
            // Already held: only the flag is set, with no further check and no finish, so the
            // activity stays open on this path.
            Logger.log("Permisos de location dados");
            locationGranted=true;
        }
    }

    /**
     * Asks for READ_PHONE_STATE under code 3, through the rationale dialog when the platform says
     * one is due.
     */
    private void requestPhonePermission()
    {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                Logger.log("requestPhonePermission");
                showRationaleDialog("Se necesita saber estado del dispositivo", "Por favor aceptar el acceso al estado del dispositivo",  3);
            } else {
                Logger.log("else requestPhonePermissions");
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        3);
            }
        }else
        {
            // As with location, the held case only records the flag and does not move on or
            // finish.
            Logger.log("Permisos de phone_state dados");
            phoneGranted=true;
        }
    }

    private void requestStoragePermission()
    {

        // The request runs when write or read is missing. The rationale is shown only
        // when both permissions want one; otherwise both are requested together under code 4.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED  || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED  ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Logger.log("requestWriteReadPermission");
                showRationaleDialog("Firmware update", "Se necesitan permisos de almacenamiento para su operación.",  4);
            } else {
                Logger.log("else requestWriteReadPermission");
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        4);
            }
        }else
        {
            // Both held: the listener is told at once and the activity closes without any system
            // prompt.
            Logger.log("Permisos de lectura-escritura dados");
            storageGranted=true;
            permissionListener.onPermissionGranted("write-read");
            finish();
        }
    }

    /**
     * Called after a code 3 grant, where phoneGranted is already true, so the guard passes.
     * Location, if still missing, is requested after phone, and a later code 2 grant leads back
     * through checkNextPermission.
     */
    private void continueAfterPhone()
    {
        Logger.log("setParameters");
        if(phoneGranted) {
            // Parameters are reloaded only after phone state is granted, before the location and
            // phone checks are repeated; this activity is the one they are read through, since
            // no payment module may have been started yet.
            new DeviceInfoActivity(this);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }
            else
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPhonePermission();
                }
                else
                {
                    finish();
                }
            }
        }
    }

    /**
     * Stores the listener in a static field, so it applies to every later instance until replaced;
     * call it before starting the activity with "write".
     */
    public static void setPermissionListener(PermissionListener2 permissionListener) {
        Logger.log("setPermissionListener");
        PermissionActivity.permissionListener = permissionListener;
    }


    /**
     * Shows a non-cancelable message whose only way out is OK; the permission request for
     * requestCode is issued from the dismiss listener, so it follows the user reading the text.
     * The codes and permission arrays mirror those in the request methods.
     */
    private void showRationaleDialog(String title, String body, final int requestCode) {
        AlertDialog.Builder alertDialogBuilderUserInformation = new  AlertDialog.Builder(PermissionActivity.this);
        alertDialogBuilderUserInformation.setTitle(title);
        // A null click listener still dismisses the dialog, which fires onDismiss below.
        alertDialogBuilderUserInformation.setPositiveButton(android.R.string.ok, null);
        alertDialogBuilderUserInformation.setMessage(body);
        alertDialogBuilderUserInformation.setCancelable(false);
        alertDialogBuilderUserInformation.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        switch (requestCode)
                        {
                            case 1:
                                // The framework Activity.requestPermissions is used here; its
                                // result still arrives in onRequestPermissionsResult with the same
                                // code.
                                requestPermissions(
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        1);
                                break;

                            case 2:
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        2);
                                break;

                            case 3:
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        3);
                                break;

                            case 4:
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        4);
                                break;
                        }
                    }
                });
        alertDialogBuilderUserInformation.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // The flags are static and would otherwise keep values from an earlier launch.
        audioGranted=false;
        locationGranted=false;
        phoneGranted=false;
        storageGranted=false;
        Intent intent = getIntent();
        if(intent != null){
            actionPermission = intent.getStringExtra("actionPermission");
            // Matching ignores case; a value outside the four names makes no request, and the
            // activity stays open with its action bar hidden.
            if(actionPermission.equalsIgnoreCase("audio"))
                requestAudioPermission();
            else if(actionPermission.equalsIgnoreCase("phone"))
                requestPhonePermission();
            else if(actionPermission.equalsIgnoreCase("location"))
                requestLocationPermission();
            else if(actionPermission.equalsIgnoreCase("write"))
                requestStoragePermission();
        }
    }
}
