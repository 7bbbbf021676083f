/*
 * Immutable description of one font: a family name, an optional style code and the asset file name
 * that FontManager loads from the fonts folder.
 */
package com.welveza.android.text.font;

public class CustomFont {

    public final String fontFamily;
    public final int textStyle;
    public final String fileName;

    public CustomFont(String fontFamily, String fileName) {
        // A lookup by style alone never selects this font.
        this(fontFamily, FontManager.NO_FONT_STYLE, fileName);
    }

    public CustomFont(String fontFamily,
            @SuppressWarnings("SameParameterValue") int textStyle,
            String fileName){
        this.fontFamily = fontFamily;
        this.textStyle = textStyle;
        this.fileName = fileName;
    }
}
