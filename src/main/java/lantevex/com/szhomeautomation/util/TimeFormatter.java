package lantevex.com.szhomeautomation.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /** Local time as yyyy-MM-ddTHH:mm:ss, the form CommandProducer uses for the gateway. */
    public static String millisToFormatString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
