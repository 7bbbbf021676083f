/*
 * Defines the allowed content restriction levels as string values, once as interface constants and
 * again on a Companion singleton reached through COMPANION.
 */
package nz.co.obretor.ondemand.play.model;

public interface ContentRestriction {
    String PRESCHOOL = "preschool";

    String PRETEEN_G = "preteenG";

    String PRETEEN_PG = "preteenPG";

    String NONE = "none";

    Companion COMPANION = Companion.INSTANCE;

    /**
     * Companion repeats the same four values, so both sets must be changed together when a level
     * is added or edited.
     */
    final class Companion {
        static final Companion INSTANCE = new Companion();
        public static final String PRESCHOOL = "preschool";
        public static final String PRETEEN_G = "preteenG";
        public static final String PRETEEN_PG = "preteenPG";
        public static final String NONE = "none";

        private Companion() {}
    }
}
