/*
 * Helpers for strings that tolerate null: comparison, emptiness and equality tests, delimiter
 * joining, integer and UUID parsing that fall back instead of throwing, UTF-8 conversion, and
 * truncation. Two span helpers style a whole text or every occurrence of a substring. Several
 * helpers treat null as "" so callers need no null checks.
 */
package com.welveza.android.util;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import com.welveza.android.text.span.CustomFontSpan;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

/**
 * A collection of utility methods dedicated to {@link String}
 */
public class StringUtil {

    /**
     * The UTF-8 {@link Charset}
     */
    public static Charset UTF_8 = Charset.forName("UTF-8");

    private StringUtil() {

    }

    /**
     * Null becomes "", so null sorts together with the empty string, before any non-empty string.
     */
    public static int compareIgnoreCase(@Nullable String str1, @Nullable String str2) {

        str1 = str1 == null ? "" : str1;
        str2 = str2 == null ? "" : str2;

        return str1.compareToIgnoreCase(str2);

    }

    public static boolean isNullOrEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrWhitespace(@Nullable CharSequence str) {
        // trim drops every char up to and including space, so "\t \n" counts as whitespace only.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence str) {
        return !isNullOrEmpty(str);
    }

    public static boolean isNotEmptyOrWhitespace(@Nullable CharSequence str) {
        return !isNullOrWhitespace(str);
    }

    public static boolean isEqual(@Nullable String str1, @Nullable String str2) {

        if (str1 == null && str2 == null) {
            return true;
        } else if (str1 != null && str2 != null && str1.equals(str2)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Null equals "" here: isEqualIgnoreNull(null, "") is true, while isEqual(null, "") is false.
     */
    public static boolean isEqualIgnoreNull(@Nullable String str1, @Nullable String str2) {

        str1 = str1 == null ? "" : str1;
        str2 = str2 == null ? "" : str2;

        return isEqual(str1, str2);

    }

    public static <O> String join(@NonNull String delimiter, @Nullable O... items) {
        return joinSmart(delimiter, true, true, items);
    }

    /**
     * Example: joinSmart(",", true, true, "a,", "", "b") skips "", trims "a," to "a" because it is
     * not the last item, then adds "," before "b", giving "a,b".
     */
    public static <O> String joinSmart(@NonNull String delimiter,
                                       boolean skipEmpty,
                                       boolean stripLastEmpty,
                                       @Nullable O... items) {

        StringBuilder builder = new StringBuilder();
        String str;

        for (int i = 0; i < items.length; i++) {

            str = items[i] != null ? items[i].toString() : "";

            if (skipEmpty && str.length() == 0) {
                continue;
            }

            // Only one leading copy of the delimiter is removed, so ",,a" becomes ",a".
            if (str.startsWith(delimiter)) {
                str = str.substring(delimiter.length());
            }

            if (str.endsWith(delimiter)) {
                // With stripLastEmpty set, the last item keeps its trailing delimiter: join(",",
                // "a", "b,") gives "a,b,".
                if (stripLastEmpty == false || i < items.length - 1) {
                    str = str.substring(0, str.length() - delimiter.length());
                }
            }

            // No delimiter is added when the builder already ends with one, so items never get a
            // doubled delimiter between them.
            if (builder.length() > 0 && !builder.toString().endsWith(delimiter)) {
                builder.append(delimiter);
            }

            builder.append(str);

        }

        return builder.toString();

    }

    @Nullable
    public static Integer parseInt(@Nullable String str, @Nullable Integer defaultValue) {

        try {
            // Null input and unparsable text such as "12a" or a value beyond int range all return
            // defaultValue.
            return str != null ? Integer.parseInt(str) : defaultValue;
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }

    }

    public static CharSequence styleText(Context context,
                                         @NonNull CharSequence charSequence,
                                         @StyleRes int styleResId) {

        // A SpannableStringBuilder argument is styled in place and returned, so the caller's
        // object changes. Any other CharSequence is copied first.
        SpannableStringBuilder spannableBuilder = charSequence instanceof SpannableStringBuilder ? (SpannableStringBuilder)charSequence : new SpannableStringBuilder(charSequence);
        // SPAN_INCLUSIVE_INCLUSIVE means text later inserted at the start or end also takes the
        // style.
        spannableBuilder.setSpan(new CustomFontSpan(context, styleResId), 0, charSequence.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableBuilder;

    }

    public static CharSequence spanTextOccurrence(Context context,
                                                  @NonNull CharSequence charSequence,
                                                  @StringRes int searchResId,
                                                  @NonNull CharacterStyle characterStyle) {

        return spanTextOccurrence(charSequence, context.getString(searchResId), true, characterStyle);

    }

    public static CharSequence spanTextOccurrence(@NonNull CharSequence charSequence,
                                                  @NonNull String searchString,
                                                  boolean caseSensitive,
                                                  @NonNull CharacterStyle characterStyle) {

        SpannableStringBuilder spannableBuilder = charSequence instanceof SpannableStringBuilder ? (SpannableStringBuilder)charSequence : new SpannableStringBuilder(charSequence);
        String haystack = charSequence.toString();
        if (!caseSensitive) {
            haystack = haystack.toLowerCase(Locale.ENGLISH);
            searchString = searchString.toLowerCase(Locale.ENGLISH);
        }

        int matchCount = 0;
        int length = searchString.length();
        CharacterStyle spanStyle;
        int location = -1;

        // An empty search string would match at the end forever
        if (length == 0) {
            return spannableBuilder;
        }

        do {

            // Each search resumes one char past the previous match start, so overlapping matches
            // are all found: "aa" in "aaa" matches at 0 and 1.
            if ((location = haystack.indexOf(searchString, location + 1)) == -1) {
                break;
            }

            // A span object can be attached to a Spannable only once, and setting it again just
            // moves it. So every match after the first gets a wrapped copy of the style.
            spanStyle = matchCount == 0 ? characterStyle : CharacterStyle.wrap(characterStyle);

            spannableBuilder.setSpan(spanStyle, location, location + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            matchCount++;

        } while (true);

        return spannableBuilder;

    }

    public static String truncate(@Nullable String str, int maxLength) {

        // maxLength must not be negative: for any non-null str a negative value makes substring
        // throw.
        if (str != null && str.length() > maxLength) {
            return str.substring(0, maxLength);
        } else {
            return str;
        }

    }

    public static String utf8StringFromBytes(@NonNull byte[] bytes) {

        return new String(bytes, UTF_8);

    }

    public static byte[] getBytesUtf8(@NonNull String string) {

        return string.getBytes(UTF_8);

    }

    public static UUID parseUUIDSafe(@Nullable String uuidString) {

        // Null, empty and malformed strings all give null. The catch absorbs the
        // IllegalArgumentException that UUID.fromString throws on bad input.
        if (isNotEmpty(uuidString)) {
            try {
                return UUID.fromString(uuidString);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }

    }

}
