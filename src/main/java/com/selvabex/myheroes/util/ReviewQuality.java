/*
 * Maps four review ratings to fixed integers 0 through 3, returned by getValue.
 */
package com.selvabex.myheroes.util;

public enum ReviewQuality {

    REMOVE(0),
    NON(1),
    GOOD(2),
    HERO(3);
    
    private int _value;
    
    ReviewQuality(int Value) {
        this._value = Value;
    }

    public int getValue() {
        return _value;
    }
}
