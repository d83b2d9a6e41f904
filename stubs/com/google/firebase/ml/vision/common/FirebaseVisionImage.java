// Stand-in for Firebase ML Vision's FirebaseVisionImage (library not served): a copy of one NV21 camera frame with its metadata.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {

    private final byte[] data;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] data, FirebaseVisionImageMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    /**
     * The bytes are copied: camera frames are handed back to the camera for reuse as soon as the
     * frame processor returns, while detection runs later on another thread.
     */
    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        if (data == null || metadata == null) {
            throw new IllegalArgumentException("Image data and metadata are required");
        }
        if (data.length < metadata.getWidth() * metadata.getHeight()) {
            throw new IllegalArgumentException("Image data is smaller than width x height");
        }
        return new FirebaseVisionImage(data.clone(), metadata);
    }

    public byte[] getData() {
        return data;
    }

    public FirebaseVisionImageMetadata getMetadata() {
        return metadata;
    }
}
