package util;

/** Argument checks shared by the parsers. */
public final class Assertions {

    private Assertions() {
    }

    /** Returns the radix when Character.digit and Integer.parseInt accept it, else throws. */
    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
        return radix;
    }
}
