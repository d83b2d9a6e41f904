// Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetector (library not served): decodes barcodes in a camera frame with ZXing on a worker thread.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FirebaseVisionBarcodeDetector {

    private final FirebaseVisionBarcodeDetectorOptions options;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "barcode-detector");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicBoolean busy = new AtomicBoolean(false);

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    /**
     * Completes with the barcodes found in the image (empty when there is none) or fails when the
     * image can't be read. Listeners added without an executor run on the main thread. While one
     * frame is being decoded, frames that arrive in the meantime complete at once with an empty
     * list instead of queueing up behind it.
     */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        if (!busy.compareAndSet(false, true)) {
            return Tasks.forResult(Collections.<FirebaseVisionBarcode>emptyList());
        }
        try {
            return Tasks.call(executor, () -> {
                try {
                    return decode(image);
                } finally {
                    busy.set(false);
                }
            });
        } catch (RuntimeException e) {
            busy.set(false);
            throw e;
        }
    }

    List<FirebaseVisionBarcode> decode(FirebaseVisionImage image) {
        int width = image.getMetadata().getWidth();
        int height = image.getMetadata().getHeight();
        byte[] data = image.getData();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // FORMAT_ALL_FORMATS leaves POSSIBLE_FORMATS unset, so every format ZXing reads is tried.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        Result result = tryDecode(reader, new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // Preview frames come in the sensor's orientation; a barcode held level in front of a
            // phone in portrait lies across the frame, so the luminance plane is tried turned a
            // quarter as well.
            byte[] rotated = rotateLuminance(data, width, height);
            result = tryDecode(reader, new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        if (result != null) {
            barcodes.add(new FirebaseVisionBarcode(result));
        }
        return barcodes;
    }

    private static Result tryDecode(MultiFormatReader reader, PlanarYUVLuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Turns the width x height luminance plane 90 degrees clockwise into a height x width one. */
    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }
}
