/*
 * Builds, once at class load, a single big-expression emoji group of twenty entries by pairing
 * each thumbnail drawable with the large drawable at the same index. getData hands out that one
 * shared instance, so any change a caller makes to it is seen by every other caller.
 */
package com.zalmevik.domain;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.galnerex.weitu.R;

import java.util.Arrays;

public class EmojiconExampleGroupData2 {

    /**
     * Thumbnails; must have the same length as bigIcons, or building the group fails during class
     * initialization.
     */
    private static int[] icons = new int[]{
            R.drawable.clean_custom_face_0,
            R.drawable.clean_custom_face_1,
            R.drawable.clean_custom_face_2,
            R.drawable.clean_custom_face_3,
            R.drawable.clean_custom_face_4,
            R.drawable.clean_custom_face_5,
            R.drawable.clean_custom_face_6,
            R.drawable.clean_custom_face_7,
            R.drawable.clean_custom_face_8,
            R.drawable.clean_custom_face_9,
            R.drawable.clean_custom_face_10,
            R.drawable.clean_custom_face_11,
            R.drawable.clean_custom_face_12,
            R.drawable.clean_custom_face_13,
            R.drawable.clean_custom_face_14,
            R.drawable.clean_custom_face_15,
            R.drawable.clean_custom_face_16,
            R.drawable.clean_custom_face_17,
            R.drawable.clean_custom_face_18,
            R.drawable.clean_custom_face_19,

    };

    /**
     * Large images shown for the thumbnail at the same index.
     */
    private static int[] bigIcons = new int[]{
            R.drawable.custom_face_02,
            R.drawable.custom_face_12,
            R.drawable.custom_face_22,
            R.drawable.custom_face_32,
            R.drawable.custom_face_42,
            R.drawable.custom_face_52,
            R.drawable.custom_face_62,
            R.drawable.custom_face_72,
            R.drawable.custom_face_82,
            R.drawable.custom_face_92,
            R.drawable.custom_face_102,
            R.drawable.custom_face_112,
            R.drawable.custom_face_122,
            R.drawable.custom_face_132,
            R.drawable.custom_face_142,
            R.drawable.custom_face_152,
            R.drawable.custom_face_162,
            R.drawable.custom_face_172,
            R.drawable.custom_face_182,
            R.drawable.custom_face_192,

    };

    /**
     * Declared after both arrays so they are already filled when createData runs; moving it above
     * them would make createData see null arrays.
     */
    private static final EaseEmojiconGroupEntity DATA = createData();
    
    private static EaseEmojiconGroupEntity createData(){
        EaseEmojiconGroupEntity emojiconGroupEntity = new EaseEmojiconGroupEntity();
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for(int i = 0; i < icons.length; i++){
            // No emoji text is given, so each entry is identified by its drawable and identity
            // code.
            datas[i] = new EaseEmojicon(icons[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            datas[i].setBigIcon(bigIcons[i]);
            datas[i].setName("动画表情");
            // Codes run from em1001 for index 0 to em1020 for index 19.
            datas[i].setIdentityCode("em" + (1000 + i + 1));
        }
        // Arrays.asList wraps the array, so the list has a fixed size and cannot grow.
        emojiconGroupEntity.setEmojiconList(Arrays.asList(datas));
        emojiconGroupEntity.setIcon(R.drawable.firstpage);
        emojiconGroupEntity.setType(EaseEmojicon.Type.BIG_EXPRESSION);
        
        return emojiconGroupEntity;
    }

    public static EaseEmojiconGroupEntity getData(){
        return DATA;
    }
}
