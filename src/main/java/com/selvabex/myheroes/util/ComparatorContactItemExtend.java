/*
 * Orders items by name in case-sensitive String order; any exception, such as a null name, makes
 * the pair compare as equal.
 */
package com.selvabex.myheroes.util;

import com.selvabex.myheroes.database.ContactItemExtend;

import java.util.Comparator;

public class ComparatorContactItemExtend implements Comparator<ContactItemExtend> {
    public int compare(ContactItemExtend item1, ContactItemExtend item2) {
        try
        {
            return (item1.name.compareTo(item2.name));
        }
        catch (Exception ex)
        {
            return 0;
        }
    }
}
