package com.welveza.android.text.font;

public class CustomFont {

    public final String fontFamily;
    public final int textStyle;
    public final String fileName;

    public CustomFont(String fontFamily, String fileName) {
        // -1 equals FontManager.NO_FONT_STYLE, so a lookup by style alone never selects this font.
        this(fontFamily, -1, fileName);
    }

    public CustomFont(String fontFamily,
            @SuppressWarnings("SameParameterValue") int textStyle,
            String fileName){
        this.fontFamily = fontFamily;
        this.textStyle = textStyle;
        this.fileName = fileName;
    }
}
