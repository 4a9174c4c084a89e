package com.valnera.util;

import android.widget.TextView;

public class TextUtil {

    /** Sets the text without the font's extra padding above the ascent and below the descent. */
    public static void setNoVerticalPaddingText(TextView textView, String text) {
        textView.setIncludeFontPadding(false);
        textView.setText(text);
    }
}
