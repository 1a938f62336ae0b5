/*
 * Converts text to lower-case pinyin initials one character at a time. getSelling walks the string
 * and asks getInitial for each character; getInitial encodes the character as GBK and looks its
 * code up in the sorted table of start codes.
 */
package com.lanbevex.android.character;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母
 * Finds the initial of each Chinese character from its GB2312 code: the first-level characters of
 * GB2312 are ordered by pinyin, so each initial covers one range of area-position codes.
 * Characters outside that level (letters, digits, rare characters) are kept as they are.
 */
public class CharacterParser {

    /**
     * Area-position code (qu * 100 + wei) where each initial starts; the last value ends the
     * first level.
     */
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * 重 is filed under zhong in GB2312; in 重庆 it is read chong.
     */
    private static final String CHONGQING = "重庆";

    private static CharacterParser characterParser = new CharacterParser();

    private final Charset gbk = Charset.forName("GBK");

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 获取一个汉字的拼音首字母
     *
     * @return the lower-case initial, or the character itself when it has no pinyin in GB2312
     */
    public char getInitial(char ch) {
        // ASCII needs no lookup and is returned unchanged.
        if (ch < 0x80) {
            return ch;
        }
        byte[] bytes = String.valueOf(ch).getBytes(gbk);
        // Anything that does not encode to exactly two bytes is kept as it is.
        if (bytes.length != 2) {
            return ch;
        }
        // Each byte minus 0xa0 gives the area and the position. For example, bytes 0xb0 and 0xa1
        // give 16 * 100 + 1 = 1601, which is the start of 'a'.
        int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        // INITIALS is one entry shorter than SECTION_STARTS, so i + 1 stays in range. A code of
        // 1700 lies in [1637, 1833) and gives 'b'; codes outside [1601, 5590) match no range.
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                return INITIALS[i];
            }
        }
        return ch;
    }

    /**
     * 词组解析
     * For example "北京市" gives "bjs", "Hong Kong" stays "Hong Kong".
     */
    public String getSelling(String chs) {
        // A null input gives an empty string rather than an exception.
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            // Only the character where 重庆 begins becomes 'c'. The next index handles 庆 as usual,
            // so the pair still yields two letters.
            if (chs.startsWith(CHONGQING, i)) {
                buffer.append('c');
            } else {
                buffer.append(getInitial(chs.charAt(i)));
            }
        }
        return buffer.toString();
    }
}
