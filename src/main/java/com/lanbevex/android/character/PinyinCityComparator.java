/*
 * Orders GroupItems by a plain String comparison of their sort letters, except that "#" goes after
 * everything and two "#" items compare equal. Both sort letters must be non-null, because
 * compareTo is called on them.
 */
package com.lanbevex.android.character;

import com.lanbevex.android.model.GroupItem;

import java.util.Comparator;

/**
 * 按省份拼音首字母排序，"#"排在最后
 */
public class PinyinCityComparator implements Comparator<GroupItem> {

    @Override
    public int compare(GroupItem o1, GroupItem o2) {
        String letters1 = o1.getSortLetters();
        String letters2 = o2.getSortLetters();
        boolean other1 = "#".equals(letters1);
        boolean other2 = "#".equals(letters2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return letters1.compareTo(letters2);
    }
}
