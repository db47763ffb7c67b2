/*
 * Derives the clause pages' navigation colours from the single background colour passed to
 * applyBackground.
 */
package cn.m4399.operate;

import android.graphics.Color;

/**
 * Nav colours of the clause pages, taken from the login page's background: the bar in the same
 * colour, its text black on a light background and white on a dark one.
 */
class SloganConfig {
    int navBarColor;
    int navTextColor;

    void applyBackground(int bgColor) {
        navBarColor = bgColor;
        // Weighted brightness from 0 to 255. White gives 255 and black text, while grey at 128 is
        // not above 128 and gets white text.
        int brightness = (Color.red(bgColor) * 299 + Color.green(bgColor) * 587 + Color.blue(bgColor) * 114) / 1000;
        navTextColor = brightness > 128 ? Color.BLACK : Color.WHITE;
    }
}
