package charsets;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets the security code encodes strings with.
 */
public final class CharsetDefaults {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * The charset used when a caller gives none.
     */
    public static final Charset DEFAULT_CHARSET = UTF_8;

    private CharsetDefaults() {
    }
}
