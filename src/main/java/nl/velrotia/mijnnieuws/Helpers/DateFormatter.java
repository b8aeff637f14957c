package nl.velrotia.mijnnieuws.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    public static String format(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Turns text in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form into the dd-MM-yyyy | HH:mm form. Text
     * that cannot be parsed yields "---".
     */
    public static String format(String utcDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        // The trailing Z is matched as a literal, so the zone is set to read the time as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = "---";
        try {
            Date date = format.parse(utcDate);
            formatted = format(date);
        } catch (ParseException e) {

        }
        return formatted;
    }
}
