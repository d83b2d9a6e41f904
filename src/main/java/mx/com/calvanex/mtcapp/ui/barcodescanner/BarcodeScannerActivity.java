/*
 * Scans barcodes from the live camera and returns the first accepted one to the caller. CameraView
 * sends each frame to a frame processor, which wraps it as an NV21 FirebaseVisionImage and passes
 * it to the asynchronous barcode detector. On success, finishWithBarcode picks the first barcode
 * with an accepted value type. It puts that barcode's raw value into the result intent with
 * RESULT_OK and finishes. The scanDone flag stops new detection requests once a result has been
 * sent. onCreate must call setContentView before initCameraAndDetector so the camera view can be
 * found.
 */
package mx.com.calvanex.mtcapp.ui.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.frame.Frame;

import java.util.List;

import mx.com.calvanex.mtcapp.R;

public class BarcodeScannerActivity extends AppCompatActivity {
    private boolean scanDone = false;
    private CameraView cameraView;
    private FirebaseVisionBarcodeDetectorOptions detectorOptions;
    private FirebaseVisionBarcodeDetector barcodeDetector;

    /**
     * frame.getData() must be a byte array in NV21 layout, both for the cast and for the declared
     * format. Width and height come from the frame's own size.
     */
    private FirebaseVisionImage toVisionImage(Frame frame) {
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .setWidth(frame.getSize().getWidth())
                .setHeight(frame.getSize().getHeight())
                .build();

        return FirebaseVisionImage.fromByteArray((byte[]) frame.getData(), metadata);
    }

    private void onBarcodesDetected(List barcodes) {
        // Task completed successfully
        finishWithBarcode(barcodes);
    }

    /**
     * Only shows a toast; later frames keep being sent for detection.
     */
    private void onScanError(Exception e) {
        // Task failed with an exception
        Toast.makeText(getApplicationContext(), getString(R.string.error_barcode_reader), Toast.LENGTH_SHORT).show();
    }

    private void onCameraFrame(Frame frame) {
        detectBarcodes(toVisionImage(frame));
    }


    /**
     * scanDone blocks only new requests; detections already started still complete and reach
     * onBarcodesDetected.
     */
    private void detectBarcodes(FirebaseVisionImage image) {
        if (!scanDone) {
            barcodeDetector.detectInImage(image)
                    .addOnSuccessListener(barcodes -> onBarcodesDetected(barcodes))
                    .addOnFailureListener(e -> onScanError(e));
        }
    }

    /**
     * An empty list, or a list with no accepted type, leaves the activity open and scanning. For
     * example, value types [4, 7] select the second barcode.
     */
    private void finishWithBarcode(List barcodes) {
        if (barcodes.size() > 0) {
            // Take the first barcode whose value type is 7, 5 or 0
            String barcodeString = "";
            boolean finishActivity = false;
            for (Object barcodeObj : barcodes) {
                FirebaseVisionBarcode barcode = (FirebaseVisionBarcode) barcodeObj;
                int valueType = barcode.getValueType();
                if (valueType == 7 || valueType == 5 || valueType == 0) {
                    finishActivity = true;
                    barcodeString = barcode.getRawValue();
                    break;
                }
            }

            if (finishActivity) {
                // Set before finish so frames arriving during shutdown start no further
                // detections.
                scanDone = true;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("", barcodeString);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    private void initCameraAndDetector() {
        cameraView = findViewById(R.id.camera_view);
        cameraView.setLifecycleOwner(this);
        // Runs for every camera frame while the camera is active under this activity's lifecycle.
        cameraView.addFrameProcessor(frame -> onCameraFrame(frame));

        // All formats are requested; finishWithBarcode then filters results by value type.
        detectorOptions = new FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_ALL_FORMATS)
                .build();

        barcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector(detectorOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_scanner);

        initCameraAndDetector();
    }
}
