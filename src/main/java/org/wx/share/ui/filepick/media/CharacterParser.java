package org.wx.share.ui.filepick.media;

import org.wx.share.utils.PinyinUtil;

/**
 * Spells Chinese characters in pinyin so that names sort by sound (see PinyinComparator).
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * The pinyin of each Chinese character, other characters kept as they are; e.g. "音乐a.mp3"
     * gives "yinyuea.mp3". null gives "".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        return PinyinUtil.toPinyin(chs);
    }
}
