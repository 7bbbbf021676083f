/*
 * Converts Date values to and from JSON strings for Gson, using two SimpleDateFormat instances
 * that live as long as the adapter. On reading, the string's length picks the parser:
 * minute-precision strings with no offset are read in the app's time zone, and any other length is
 * read as carrying a numeric zone offset. Writing uses only the zoned format.
 */
package nz.co.obretor.ondemand.support.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.obretor.ondemand.AppConstants;

public class DateTimeGsonAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    /**
     * Equals 16, the length of a yyyy-MM-dd'T'HH:mm string; it is used only as a length test.
     */
    private final static int PLAIN_DATE_LENGTH = "0000-00-00T00:00".length();

    private final SimpleDateFormat zonedFormat;
    private final SimpleDateFormat plainFormat;

    public DateTimeGsonAdapter() {
        zonedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
        plainFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        // Strings without an offset are read as local times in AppConstants.TIME_ZONE. The zoned
        // format keeps the default zone, which matters only for output, because the strings it
        // parses carry their own offset.
        plainFormat.setTimeZone(AppConstants.TIME_ZONE);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeDate(src, typeOfSrc, context);
    }

    public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String dateString = json.getAsString();
        // A 16-character string goes to the plain parser; anything else, including the same text
        // with an offset such as +1200 appended, goes to the zoned parser.
        if (dateString.length() == PLAIN_DATE_LENGTH) {
            try {
                return plainFormat.parse(dateString);
            } catch(ParseException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                return zonedFormat.parse(dateString);
            } catch(ParseException ex) {
                ex.printStackTrace();
            }
        }
        // A parse failure is printed and yields null rather than a JsonParseException, so the Date
        // field ends up null.
        return null;
    }

    public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The Z pattern writes an offset such as +1200, giving 21 characters, so Gson output reads
        // back through the zoned branch.
        return new JsonPrimitive(zonedFormat.format(src));
    }

}
