/*
 * Tests the pass model classes that are built from a JSONObject. One test fills every key and then
 * compares getters after a Parcel write and read. Another test gives only the required keys and
 * checks the defaults. A third test checks that a missing required key throws JSONException and
 * that an unknown enum name throws IllegalArgumentException. The helpers perform the parcel round
 * trip and the expected-failure check for fields.
 */
package re.notifica.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * P1: the pass classes read pass JSON, with their required keys and defaults, and survive a parcel
 * round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {

    /**
     * The value is written, the position is rewound to 0 so reading starts at the first byte
     * instead of the end, and a new object is read through the class's CREATOR. The parcel is then
     * recycled.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * The fail() call throws AssertionError, which is an Error rather than an Exception. It
     * therefore escapes the catch below, so accepted JSON fails the test.
     */
    private static void assertRejected(String json, Class<? extends Exception> expected) throws JSONException {
        try {
            new PassbookField(new JSONObject(json));
            fail("accepted " + json);
        } catch (Exception e) {
            // e.toString() becomes the assertion message, so a wrong exception type shows its
            // class and text.
            assertTrue(e.toString(), expected.isInstance(e));
        }
    }

    @Test
    public void passObjectsReadJsonAndSurviveAParcel() throws Exception {
        // The second constructor argument is the message used when the JSON has none; see the
        // defaults test.
        PassbookBarcode barcode = roundTrip(new PassbookBarcode(new JSONObject(
                "{\"format\":\"PKBarcodeFormatQR\",\"message\":\"1234\",\"messageEncoding\":\"iso-8859-1\",\"altText\":\"Code 1234\"}"), "x"),
                PassbookBarcode.CREATOR);
        assertEquals(PassbookBarcode.Format.PKBarcodeFormatQR, barcode.getFormat());
        assertEquals("1234", barcode.getMessage());
        assertEquals("iso-8859-1", barcode.getMessageEncoding());
        assertTrue(barcode.hasAltText());

        PassbookBeacon beacon = roundTrip(new PassbookBeacon(new JSONObject(
                "{\"proximityUUID\":\"E2C56DB5\",\"major\":40000,\"minor\":7,\"relevantText\":\"Welkom\"}")), PassbookBeacon.CREATOR);
        // 40000 does not fit in a signed short, and narrowing gives 40000 − 65536 = −25536. The
        // test expects exactly that value.
        assertEquals(Short.valueOf((short) -25536), beacon.getMajor());
        assertEquals(Short.valueOf((short) 7), beacon.getMinor());
        assertEquals("E2C56DB5", beacon.getProximityUUID());
        assertEquals("Welkom", beacon.getRelevantText());

        PassbookLocation location = roundTrip(new PassbookLocation(new JSONObject(
                "{\"latitude\":52.08,\"longitude\":4.31,\"altitude\":3.5,\"relevantText\":\"Den Haag\"}")), PassbookLocation.CREATOR);
        // A delta of 0 requires the exact double after the parcel round trip.
        assertEquals(52.08, location.getLatitude(), 0);
        assertEquals(4.31, location.getLongitude(), 0);
        assertEquals(Double.valueOf(3.5), location.getAltitude());
        assertEquals("Den Haag", location.getRelevantText());

        PassbookField field = roundTrip(new PassbookField(new JSONObject("{\"key\":\"gate\",\"label\":\"Poort\",\"value\":12.5,"
                + "\"attributedValue\":\"<b>12</b>\",\"changeMessage\":\"Nu %@\",\"textAlignment\":\"PKTextAlignmentRight\","
                + "\"dataDetectorTypes\":[\"PKDataDetectorTypeLink\"],\"dateStyle\":\"PKDateStyleShort\",\"timeStyle\":\"PKDateStyleLong\","
                + "\"ignoresTimeZone\":true,\"isRelative\":true,\"currencyCode\":\"EUR\",\"numberStyle\":\"PKNumberStylePercent\"}")),
                PassbookField.CREATOR);
        assertEquals("gate", field.getKey());
        assertEquals("Poort", field.getLabel());
        // The numeric value 12.5 comes back as the string "12.5".
        assertEquals("12.5", field.getValue());
        assertEquals("<b>12</b>", field.getAttributedValue());
        assertEquals("Nu %@", field.getChangeMessage());
        assertEquals(PassbookField.TextAlignment.PKTextAlignmentRight, field.getTextAlignment());
        assertEquals(Arrays.asList(PassbookField.DataDetectorTypes.PKDataDetectorTypeLink), field.getDataDetectorTypes());
        assertEquals(PassbookField.DateStyle.PKDateStyleShort, field.getDateStyle());
        // The time style is read into the same DateStyle enum as the date style.
        assertEquals(PassbookField.DateStyle.PKDateStyleLong, field.getTimeStyle());
        assertTrue(field.isIgnoresTimeZone() && field.isRelative());
        assertEquals("EUR", field.getCurrencyCode());
        assertEquals(PassbookField.NumberStyle.PKNumberStylePercent, field.getNumberStyle());
    }

    @Test
    public void omittedOptionalKeysTakeTheirDefaults() throws Exception {
        // With no message in the JSON, the barcode takes the second argument.
        PassbookBarcode barcode = new PassbookBarcode(new JSONObject("{\"format\":\"PKBarcodeFormatAztec\",\"messageEncoding\":\"utf-8\"}"), "fallback");
        assertEquals("fallback", barcode.getMessage());
        assertFalse(barcode.hasAltText());

        PassbookBeacon beacon = roundTrip(new PassbookBeacon(new JSONObject("{\"proximityUUID\":\"E2C56DB5\"}")), PassbookBeacon.CREATOR);
        assertNull(beacon.getMajor());
        assertNull(beacon.getMinor());
        // A missing relevant text becomes an empty string, not null.
        assertEquals("", beacon.getRelevantText());

        PassbookLocation location = roundTrip(new PassbookLocation(new JSONObject("{\"latitude\":1,\"longitude\":2}")), PassbookLocation.CREATOR);
        assertNull(location.getAltitude());
        assertEquals("", location.getRelevantText());

        PassbookField field = roundTrip(new PassbookField(new JSONObject("{\"key\":\"k\"}")), PassbookField.CREATOR);
        // Leaving out dataDetectorTypes gives every detector type, in declaration order.
        assertEquals(Arrays.asList(PassbookField.DataDetectorTypes.values()), field.getDataDetectorTypes());
        assertEquals(PassbookField.TextAlignment.PKTextAlignmentNatural, field.getTextAlignment());
        assertEquals("", field.getLabel());
        assertEquals("", field.getChangeMessage());
        assertEquals("", field.getCurrencyCode());
        // An absent value, date style or number style stays null, while absent text keys become
        // empty strings.
        assertNull(field.getValue());
        assertNull(field.getDateStyle());
        assertNull(field.getNumberStyle());
        assertFalse(field.isIgnoresTimeZone() || field.isRelative());
    }

    @Test
    public void missingRequiredKeyOrUnknownNameThrows() throws Exception {
        // key is the only required key for a field, and leaving it out throws JSONException.
        assertRejected("{\"label\":\"geen sleutel\"}", JSONException.class);
        // A name outside the enum is rejected with IllegalArgumentException, both as a single
        // value and inside the detector array.
        assertRejected("{\"key\":\"k\",\"textAlignment\":\"PKTextAlignmentJustified\"}", IllegalArgumentException.class);
        assertRejected("{\"key\":\"k\",\"dataDetectorTypes\":[\"PKDataDetectorTypeEmail\"]}", IllegalArgumentException.class);
        try {
            // The message is optional but messageEncoding is required.
            new PassbookBarcode(new JSONObject("{\"format\":\"PKBarcodeFormatQR\"}"), "x");
            fail("barcode without messageEncoding");
        } catch (JSONException expected) {
        }
        try {
            new PassbookBarcode(new JSONObject("{\"format\":\"EAN13\",\"messageEncoding\":\"utf-8\"}"), "x");
            fail("unknown barcode format");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A beacon requires proximityUUID even when other keys are present.
            new PassbookBeacon(new JSONObject("{\"major\":1}"));
            fail("beacon without proximityUUID");
        } catch (JSONException expected) {
        }
        try {
            // A location requires both latitude and longitude.
            new PassbookLocation(new JSONObject("{\"latitude\":1}"));
            fail("location without longitude");
        } catch (JSONException expected) {
        }
    }
}
