package com.elrotia.android.iconicdroid;

public final class R {

    public static final class raw {

        public static final int entypo = 0x7F070001;
        public static final int entypo_social = 0x7F070002;
        public static final int font_awesome = 0x7F070003;
        public static final int iconic = 0x7F070004;
    }

}
