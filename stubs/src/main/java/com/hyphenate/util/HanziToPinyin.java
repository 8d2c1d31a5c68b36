/*
 * Stand-in for the Hyphenate (Easemob) chat SDK helper com.hyphenate.util.HanziToPinyin,
 * backed by pinyin4j. Not the real SDK.
 * get(text) splits the text into tokens: a run of Latin-1 characters is one LATIN token (target
 * = source), each Chinese character is a PINYIN token whose target is its upper-case pinyin
 * without tone (e.g. "ZHANG"), and a run of other characters is one UNKNOWN token (target =
 * source). White space only separates tokens.
 */
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                addRun(tokens, run, runType);
            } else if (c < 256) {
                if (runType != Token.LATIN) {
                    addRun(tokens, run, runType);
                }
                runType = Token.LATIN;
                run.append(c);
            } else {
                String pinyin = pinyin(c);
                if (pinyin != null) {
                    addRun(tokens, run, runType);
                    tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                } else {
                    if (runType != Token.UNKNOWN) {
                        addRun(tokens, run, runType);
                    }
                    runType = Token.UNKNOWN;
                    run.append(c);
                }
            }
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private String pinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(type, text, text));
            run.setLength(0);
        }
    }
}
