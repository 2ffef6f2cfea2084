/*
 * Sorts friends so those with a non-empty contactUri come before those with an empty one, each
 * group ordered by friendName.
 */
package com.selvabex.myheroes.util;

import com.selvabex.myheroes.database.FriendData;

import java.util.Comparator;

public class ComparatorFrindDataExtend implements Comparator<FriendData> {
    public int compare(FriendData item1, FriendData item2) {
        try
        {
            if (!item1.contactUri.isEmpty() && !item2.contactUri.isEmpty())
                return (item1.friendName.compareTo(item2.friendName));
            else if (!item1.contactUri.isEmpty() && item2.contactUri.isEmpty())
                return -1;
            else if (item1.contactUri.isEmpty() && !item2.contactUri.isEmpty())
                return 1;

            return item1.friendName.compareTo(item2.friendName);
        }
        catch (Exception ex)
        {
            // Any exception, such as a null contactUri or friendName, makes the pair compare as
            // equal.
            return 0;
        }
    }
}
