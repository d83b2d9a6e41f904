/*
 * Turns the result Intent of a payment into a value object and carries it across processes as a
 * Parcelable. fromIntent reads the extras: an approved result fills the payment fields, any other
 * result keeps only a status message, and a missing Intent or bundle gives a fixed message.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because the
 * parcel holds values by position only. CREATOR lets the platform call that constructor.
 */
package app.payment2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class PaymentResponse implements Parcelable {

    /**
     * 1 for an approved result, 2 for any other result, and 666 when no extras were present.
     */
    private int transactionResult;
    private int msiPayments;
    private String transactionId;
    private String authorization;
    private String arqc;
    private String aid;
    private String appLabel;
    private String captureMode;
    private String identifier;
    private String cardType;
    private String maskedPan;
    private String cardNumber;
    private String statusInfo;
    private String dateTime;
    private BigDecimal amount;
    private BigDecimal tip;
    private String url;
    private String issuingBank;
    private String accountType;
    private String latitude;
    private String longitude;
    private String cardHolder;
    private String email;
    private String phone;
    private boolean userSkippedSignature;

    /**
     * The defaults survive for non-approved results, so getAmount returns zero there and not null.
     */
    private PaymentResponse() {
        transactionResult = 666;
        amount = BigDecimal.ZERO;
        tip = BigDecimal.ZERO;
    }

    @SuppressWarnings("WeakerAccess")
    public static PaymentResponse fromIntent(Intent data) {
        PaymentResponse paymentResponse = new PaymentResponse();

        // dateTime records the moment this method runs in the device's default locale. It is not
        // read from the extras.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Bundle extras = data != null ? data.getExtras(): null;
        if (extras != null) {
            String result = extras.getString("result");

            // Only the exact string "aprobada" counts as approved. A missing or different "result"
            // gives 2.
            if ("aprobada".equals(result)) {
                paymentResponse.transactionResult = 1;
                paymentResponse.dateTime = dateFormat.format(Calendar.getInstance().getTime());
                paymentResponse.authorization = extras.getString("authorization");
                paymentResponse.cardNumber = extras.getString("creditcard");
                paymentResponse.transactionId = extras.getString("transactionid");
                // An absent "amount" extra passes null to the BigDecimal constructor and throws.
                // Text that is not a number throws too. Half-down rounding turns "10.005" into
                // 10.00 and "10.006" into 10.01.
                paymentResponse.amount = new BigDecimal(extras.getString("amount") ).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                if (extras.containsKey("tip")) {
                    paymentResponse.tip = new BigDecimal(extras.getString("tip"))
                            .setScale(2, BigDecimal.ROUND_HALF_DOWN);
                }
                // -1 marks that no msi extra was present.
                paymentResponse.msiPayments = extras.containsKey("msi") ? extras.getInt("msi") : -1;
                paymentResponse.url = extras.getString("url");

                // Each optional field stays null when its key is absent, so callers must expect
                // null values.
                if (extras.containsKey("arqc")) {
                    paymentResponse.arqc = extras.getString("arqc");
                }

                if(extras.containsKey("aid")) {
                    paymentResponse.aid = extras.getString("aid");
                }

                if(extras.containsKey("applabel")) {
                    paymentResponse.appLabel = extras.getString("applabel");
                }

                if (extras.containsKey("cardtype")) {
                    paymentResponse.cardType = extras.getString("cardtype");
                }

                if (extras.containsKey("maskedpan")) {
                    paymentResponse.maskedPan = extras.getString("maskedpan");
                }

                if (extras.containsKey("bank")) {
                    paymentResponse.issuingBank = extras.getString("bank");
                }

                if (extras.containsKey("accountType")) {
                    paymentResponse.accountType = extras.getString("accountType");
                }
                if (extras.containsKey("locLatitude")) {
                    paymentResponse.latitude = extras.getString("locLatitude");
                }
                if (extras.containsKey("locLongitude")) {
                    paymentResponse.longitude = extras.getString("locLongitude");
                }
                if (extras.containsKey("captureMode")) {
                    paymentResponse.captureMode = extras.getString("captureMode");
                }
                if (extras.containsKey("userSkippedSignature")) {
                    paymentResponse.userSkippedSignature = extras.getBoolean("userSkippedSignature");
                }
                if (extras.containsKey("email")) {
                    paymentResponse.email = extras.getString("email");
                }
                if (extras.containsKey("phone")) {
                    paymentResponse.phone = extras.getString("phone");
                }
            } else {
                // statusInfo is whatever "statusinfo" holds and is null when that key is missing.
                // All payment fields keep their defaults.
                paymentResponse.transactionResult = 2;
                paymentResponse.statusInfo = extras.getString("statusinfo");
            }
        } else {
            paymentResponse.transactionResult = 666;
            paymentResponse.statusInfo = "No transaction data was provided";
        }

        return paymentResponse;
    }

    /**
     * Returns zero unless the result was approved, and then a two-decimal value.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Compare against 1 for approval. 2 and 666 separate a non-approved result from missing data.
     */
    public int getTransactionResult() {
        return transactionResult;
    }

    /**
     * Lists every field except userSkippedSignature, and includes cardNumber and the other card
     * fields as stored.
     */
    @Override
    public String toString() {
        return "BPPaymentResponse{" +
                "transactionResult=" + transactionResult +
                ", msiPayments=" + msiPayments +
                ", transactionID='" + transactionId + '\'' +
                ", authorization='" + authorization + '\'' +
                ", arqc='" + arqc + '\'' +
                ", aid='" + aid + '\'' +
                ", appLabel='" + appLabel + '\'' +
                ", captureMode='" + captureMode + '\'' +
                ", identifier='" + identifier + '\'' +
                ", cardType='" + cardType + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", cardHolder='" + cardHolder + '\'' +
                ", statusInfo='" + statusInfo + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", amount=" + amount +
                ", tip=" + tip +
                ", url='" + url + '\'' +
                ", issuingBank='" + issuingBank + '\'' +
                ", accountType='" + accountType + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    /**
     * The write order here must match the reads in the Parcel constructor one for one. Adding or
     * moving a field in only one of them shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.transactionResult);
        dest.writeString(this.transactionId);
        dest.writeString(this.authorization);
        dest.writeInt(this.msiPayments);
        dest.writeString(this.arqc);
        dest.writeString(this.aid);
        dest.writeString(this.appLabel);
        dest.writeString(this.captureMode);
        dest.writeString(this.identifier);
        dest.writeString(this.cardType);
        dest.writeString(this.maskedPan);
        dest.writeString(this.cardNumber);
        dest.writeString(this.cardHolder);
        dest.writeString(this.statusInfo);
        dest.writeString(this.dateTime);
        // The BigDecimals are written as Serializable objects, and the constructor casts them
        // back.
        dest.writeSerializable(this.amount);
        dest.writeSerializable(this.tip);
        dest.writeString(this.url);
        dest.writeString(this.issuingBank);
        dest.writeString(this.accountType);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        // The boolean is stored as 1 or 0, because it is written as an int.
        dest.writeInt(this.userSkippedSignature ? 1 : 0);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    protected PaymentResponse(Parcel in) {
        this.transactionResult = in.readInt();
        this.transactionId = in.readString();
        this.authorization = in.readString();
        this.msiPayments = in.readInt();
        this.arqc = in.readString();
        this.aid = in.readString();
        this.appLabel = in.readString();
        this.captureMode = in.readString();
        this.identifier = in.readString();
        this.cardType = in.readString();
        this.maskedPan = in.readString();
        this.cardNumber = in.readString();
        this.cardHolder = in.readString();
        this.statusInfo = in.readString();
        this.dateTime = in.readString();
        this.amount = (BigDecimal) in.readSerializable();
        this.tip = (BigDecimal) in.readSerializable();
        this.url = in.readString();
        this.issuingBank = in.readString();
        this.accountType = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        // Any stored value other than 1 reads back as false.
        this.userSkippedSignature = in.readInt() == 1;
        this.email = in.readString();
        this.phone = in.readString();
    }

    /**
     * Parcelable looks up this static field by its exact name, and it rebuilds instances through
     * the protected Parcel constructor.
     */
    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel source) {
            return new PaymentResponse(source);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
