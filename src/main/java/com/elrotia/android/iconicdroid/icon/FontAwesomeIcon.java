package com.elrotia.android.iconicdroid.icon;

/**
 * Icons of the FontAwesome font, by their character in the font.
 */
public enum FontAwesomeIcon {

    COG(0xf013);

    private final int iconUtfValue;

    FontAwesomeIcon(int iconUtfValue) {
        this.iconUtfValue = iconUtfValue;
    }

    public int getIconUtfValue() {
        return iconUtfValue;
    }
}
