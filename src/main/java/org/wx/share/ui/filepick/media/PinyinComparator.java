package org.wx.share.ui.filepick.media;

import java.util.Comparator;

import org.wx.share.ui.filepick.FileItem;

/**
 * description: 比较器
 *
 */
public class PinyinComparator implements Comparator<FileItem> {

    /**
     * Equal letters compare equal; "@" sorts before every other letter and "#" after; the rest
     * compare as plain strings.
     */
    @Override
    public int compare(FileItem lhs, FileItem rhs) {
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (lhs.getSortLetters().equals("@")
                || rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")
                || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }

}
