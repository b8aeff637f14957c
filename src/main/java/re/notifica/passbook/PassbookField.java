/*
 * Parses one field of a pass from JSON and carries it through a Parcel in one Bundle. The display
 * values are key, label, value, attributed value, change message, alignment and data detector
 * types; optional date, time and number formatting options come with them. Defaults are set while
 * parsing: all detector types when that list is missing, natural alignment when alignment is
 * missing, false for both boolean flags, and empty strings for text read with optString. Enum
 * names must match a constant exactly, or valueOf throws IllegalArgumentException. Enums and the
 * detector list travel through the Bundle as Serializable values under the same keys as the JSON.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The representation of a field within pass objects.
 *
 */
public class PassbookField implements Parcelable {
    private static final String KEY_ATTRIBUTED_VALUE = "attributedValue";
    private static final String KEY_CHANGE_MESSAGE = "changeMessage";
    private static final String KEY_DATA_DETECTOR_TYPES = "dataDetectorTypes";
    private static final String KEY_KEY = "key";
    private static final String KEY_LABEL = "label";
    private static final String KEY_TEXT_ALIGNMENT = "textAlignment";
    private static final String KEY_VALUE = "value";

    private static final String KEY_DATE_STYLE = "dateStyle";
    private static final String KEY_IGNORES_TIME_ZONE = "ignoresTimeZone";
    private static final String KEY_IS_RELATIVE = "isRelative";
    private static final String KEY_TIME_STYLE = "timeStyle";

    private static final String KEY_CURRENCY_CODE = "currencyCode";
    private static final String KEY_NUMBER_STYLE = "numberStyle";

    /**
     * The available data detector types.
     */
    public enum DataDetectorTypes {
        PKDataDetectorTypePhoneNumber,
        PKDataDetectorTypeLink,
        PKDataDetectorTypeAddress,
        PKDataDetectorTypeCalendarEvent
    }

    /**
     * The available text alignment.
     */
    public enum TextAlignment {
        PKTextAlignmentLeft,
        PKTextAlignmentCenter,
        PKTextAlignmentRight,
        PKTextAlignmentNatural
    }

    /**
     * The available date styles.
     */
    public enum DateStyle {
        PKDateStyleNone,
        PKDateStyleShort,
        PKDateStyleMedium,
        PKDateStyleLong,
        PKDateStyleFull
    }

    /**
     * The available number styles.
     */
    public enum NumberStyle {
        PKNumberStyleDecimal,
        PKNumberStylePercent,
        PKNumberStyleScientific,
        PKNumberStyleSpellOut
    }

    private String attributedValue;
    private String changeMessage;
    private ArrayList<DataDetectorTypes> dataDetectorTypes;
    private String key;
    private String label;
    private TextAlignment textAlignment;
    private String value;

    private DateStyle dateStyle;
    private boolean ignoresTimeZone;
    private boolean isRelative;
    private DateStyle timeStyle;

    private String currencyCode;
    private NumberStyle numberStyle;

    public PassbookField(JSONObject json) throws JSONException {
        if (json.has(KEY_ATTRIBUTED_VALUE)) {
            // The JSON value may be any type; String.valueOf turns a number 5 into "5" and keeps a
            // string as it is.
            attributedValue = String.valueOf(json.get(KEY_ATTRIBUTED_VALUE));
        }

        // A missing change message becomes an empty string, not null.
        changeMessage = json.optString(KEY_CHANGE_MESSAGE);

        // The list is created before the branch, so it is non-null after parsing.
        dataDetectorTypes = new ArrayList<>();

        if (json.has(KEY_DATA_DETECTOR_TYPES)) {
            JSONArray array = json.getJSONArray(KEY_DATA_DETECTOR_TYPES);
            for (int i = 0; i < array.length(); i++) {
                // Each entry must name a DataDetectorTypes constant. An explicit empty array
                // leaves the list empty, unlike a missing key, which turns on all four types.
                dataDetectorTypes.add(DataDetectorTypes.valueOf(array.getString(i)));
            }
        } else {
            // The fallback adds all four detector types in declaration order.
            Collections.addAll(dataDetectorTypes, DataDetectorTypes.values());
        }

        // The key is required; a missing key throws JSONException.
        key = json.getString(KEY_KEY);

        label = json.optString(KEY_LABEL);

        if (json.has(KEY_TEXT_ALIGNMENT)) {
            textAlignment = TextAlignment.valueOf(json.getString(KEY_TEXT_ALIGNMENT));
        } else {
            // Without an alignment key the field defaults to natural alignment.
            textAlignment = TextAlignment.PKTextAlignmentNatural;
        }

        if (json.has(KEY_VALUE)) {
            // Same conversion as attributedValue; the value stays null when the key is absent.
            value = String.valueOf(json.get(KEY_VALUE));
        }

        // dateStyle and timeStyle both use the DateStyle enum and stay null when their keys are
        // absent.
        if (json.has(KEY_DATE_STYLE)) {
            dateStyle = DateStyle.valueOf(json.getString(KEY_DATE_STYLE));
        }

        // Both flags default to false when missing.
        ignoresTimeZone = json.optBoolean(KEY_IGNORES_TIME_ZONE, false);
        isRelative = json.optBoolean(KEY_IS_RELATIVE, false);

        if (json.has(KEY_TIME_STYLE)) {
            timeStyle = DateStyle.valueOf(json.getString(KEY_TIME_STYLE));
        }

        // A missing currency code becomes an empty string, while a missing number style stays
        // null.
        currencyCode = json.optString(KEY_CURRENCY_CODE);
        if (json.has(KEY_NUMBER_STYLE)) {
            numberStyle = NumberStyle.valueOf(json.getString(KEY_NUMBER_STYLE));
        }
    }

    public PassbookField(Parcel parcel) {
        Bundle data = parcel.readBundle(PassbookField.class.getClassLoader());

        attributedValue = data.getString(KEY_ATTRIBUTED_VALUE);
        changeMessage = data.getString(KEY_CHANGE_MESSAGE);
        // Unchecked cast: the Bundle returns the Serializable list that writeToParcel stored under
        // this key.
        dataDetectorTypes = (ArrayList<DataDetectorTypes>) data.getSerializable(KEY_DATA_DETECTOR_TYPES);
        key = data.getString(KEY_KEY);
        label = data.getString(KEY_LABEL);
        textAlignment = (TextAlignment) data.getSerializable(KEY_TEXT_ALIGNMENT);
        value = data.getString(KEY_VALUE);

        dateStyle = (DateStyle) data.getSerializable(KEY_DATE_STYLE);
        ignoresTimeZone = data.getBoolean(KEY_IGNORES_TIME_ZONE);
        isRelative = data.getBoolean(KEY_IS_RELATIVE);
        timeStyle = (DateStyle) data.getSerializable(KEY_TIME_STYLE);

        currencyCode = data.getString(KEY_CURRENCY_CODE);
        if (data.containsKey(KEY_NUMBER_STYLE)) {
            numberStyle = (NumberStyle) data.getSerializable(KEY_NUMBER_STYLE);
        }
    }

    public String getAttributedValue() {
        return attributedValue;
    }

    public String getChangeMessage() {
        return this.changeMessage;
    }

    public ArrayList<DataDetectorTypes> getDataDetectorTypes() {
        return dataDetectorTypes;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public String getValue() {
        return value;
    }

    public DateStyle getDateStyle() {
        return dateStyle;
    }

    public boolean isIgnoresTimeZone() {
        return ignoresTimeZone;
    }

    public boolean isRelative() {
        return isRelative;
    }

    public DateStyle getTimeStyle() {
        return timeStyle;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public NumberStyle getNumberStyle() {
        return numberStyle;
    }

    public static Creator<PassbookField> CREATOR = new Creator<PassbookField>() {
        @Override
        public PassbookField[] newArray(int size) {
            return new PassbookField[size];
        }

        @Override
        public PassbookField createFromParcel(Parcel parcel) {
            return new PassbookField(parcel);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle data = new Bundle();
        data.putString(KEY_ATTRIBUTED_VALUE, getAttributedValue());
        data.putString(KEY_CHANGE_MESSAGE, getChangeMessage());
        // The ArrayList is Serializable, and its enum elements serialize by name.
        data.putSerializable(KEY_DATA_DETECTOR_TYPES, getDataDetectorTypes());
        data.putString(KEY_KEY, getKey());
        data.putString(KEY_LABEL, getLabel());
        data.putSerializable(KEY_TEXT_ALIGNMENT, getTextAlignment());
        data.putString(KEY_VALUE, getValue());

        data.putSerializable(KEY_DATE_STYLE, getDateStyle());
        data.putBoolean(KEY_IGNORES_TIME_ZONE, isIgnoresTimeZone());
        data.putBoolean(KEY_IS_RELATIVE, isRelative());
        data.putSerializable(KEY_TIME_STYLE, getTimeStyle());

        data.putString(KEY_CURRENCY_CODE, getCurrencyCode());
        // The null enum values (date style, time style, number style) are still written under
        // their keys as null.
        data.putSerializable(KEY_NUMBER_STYLE, getNumberStyle());

        parcel.writeBundle(data);
    }
}
