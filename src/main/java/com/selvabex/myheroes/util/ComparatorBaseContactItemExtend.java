/*
 * Sorts contact items so those with a non-empty contactUri come first, each group ordered by name.
 */
package com.selvabex.myheroes.util;

import com.selvabex.myheroes.database.BaseContactItem;

import java.util.Comparator;

public class ComparatorBaseContactItemExtend implements Comparator<BaseContactItem> {
    public int compare(BaseContactItem item1, BaseContactItem item2) {
        try
        {
            // For example, with Bob (uri set) and Al (empty uri), Bob sorts first.
            if (!item1.contactUri.isEmpty() && !item2.contactUri.isEmpty())
                return (item1.name.compareTo(item2.name));
            else if (!item1.contactUri.isEmpty() && item2.contactUri.isEmpty())
                return -1;
            else if (item1.contactUri.isEmpty() && !item2.contactUri.isEmpty())
                return 1;

            return item1.name.compareTo(item2.name);
        }
        catch (Exception ex)
        {
            // Any exception, such as a null uri or name, makes the pair compare as equal.
            return 0;
        }
    }
}
