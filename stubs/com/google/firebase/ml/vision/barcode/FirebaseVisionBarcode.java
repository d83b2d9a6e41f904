// Stand-in for Firebase ML Vision's FirebaseVisionBarcode (library not served): one decoded barcode, its raw text and the kind of value it holds.
package com.google.firebase.ml.vision.barcode;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public class FirebaseVisionBarcode {

    /** Detector option: look for every format the decoder knows. */
    public static final int FORMAT_ALL_FORMATS = 0;

    /** Value types: what the decoded text holds. */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_ISBN = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;
    public static final int TYPE_CALENDAR_EVENT = 11;

    private final String rawValue;
    private final int valueType;

    FirebaseVisionBarcode(Result result) {
        this.rawValue = result.getText();
        this.valueType = toValueType(ResultParser.parseResult(result).getType());
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getValueType() {
        return valueType;
    }

    private static int toValueType(ParsedResultType type) {
        switch (type) {
            case ADDRESSBOOK:
                return TYPE_CONTACT_INFO;
            case EMAIL_ADDRESS:
                return TYPE_EMAIL;
            case ISBN:
                return TYPE_ISBN;
            case TEL:
                return TYPE_PHONE;
            case PRODUCT:
                return TYPE_PRODUCT;
            case SMS:
                return TYPE_SMS;
            case TEXT:
                return TYPE_TEXT;
            case URI:
                return TYPE_URL;
            case WIFI:
                return TYPE_WIFI;
            case GEO:
                return TYPE_GEO;
            case CALENDAR:
                return TYPE_CALENDAR_EVENT;
            default:
                return TYPE_UNKNOWN;
        }
    }
}
