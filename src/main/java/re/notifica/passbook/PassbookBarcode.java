/*
 * Parses one barcode entry of a pass from org.json into a format, a message, a message encoding
 * and a flag telling whether an alternate text is present. It then carries those four values
 * across a Parcel in one Bundle. The caller supplies a fallback message, used when the JSON has no
 * message key. Only the presence of the alternate text is kept, not the text itself. The format
 * enum travels through the Bundle as a Serializable.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The representation of a barcode within pass objects.
 *
 */
public class PassbookBarcode implements Parcelable {

    private static final String KEY_ALT_TEXT = "altText";

    private static final String KEY_FORMAT = "format";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_ENCODING = "messageEncoding";

    /**
     * The available barcode formats.
     */
    public enum Format {
        PKBarcodeFormatQR,
        PKBarcodeFormatPDF417,
        PKBarcodeFormatAztec,
        PKBarcodeFormatCode128
    }

    private boolean hasAltText;
    private Format format;
    private String message;
    private String messageEncoding;

    public PassbookBarcode(JSONObject json, String messageFallback) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so hasAltText is
        // false in either case.
        hasAltText = !json.isNull(KEY_ALT_TEXT);

        // valueOf needs the exact constant name, for example "PKBarcodeFormatQR". Any other string
        // throws IllegalArgumentException, and a missing key throws JSONException.
        format = Format.valueOf(json.getString(KEY_FORMAT));
        // When the message key is missing, optString returns messageFallback instead.
        message = json.optString(KEY_MESSAGE, messageFallback);

        // Required: a missing encoding key throws JSONException and aborts construction.
        messageEncoding = json.getString(KEY_MESSAGE_ENCODING);
    }

    public PassbookBarcode(Parcel parcel) {
        Bundle data = parcel.readBundle(PassbookBarcode.class.getClassLoader());

        // getBoolean returns false if the key is absent from the Bundle.
        hasAltText = data.getBoolean(KEY_ALT_TEXT);

        format = (Format) data.getSerializable(KEY_FORMAT);
        message = data.getString(KEY_MESSAGE);

        messageEncoding = data.getString(KEY_MESSAGE_ENCODING);
    }

    public boolean hasAltText() {
        return hasAltText;
    }

    public Format getFormat() {
        return format;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageEncoding() {
        return messageEncoding;
    }

    public static Creator<PassbookBarcode> CREATOR = new Creator<PassbookBarcode>() {
        @Override
        public PassbookBarcode[] newArray(int size) {
            return new PassbookBarcode[size];
        }

        @Override
        public PassbookBarcode createFromParcel(Parcel parcel) {
            return new PassbookBarcode(parcel);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle data = new Bundle();
        // The altText key holds only the boolean flag here, not text.
        data.putBoolean(KEY_ALT_TEXT, hasAltText());
        data.putSerializable(KEY_FORMAT, getFormat());
        data.putString(KEY_MESSAGE, getMessage());
        data.putString(KEY_MESSAGE_ENCODING, getMessageEncoding());

        parcel.writeBundle(data);
    }
}
