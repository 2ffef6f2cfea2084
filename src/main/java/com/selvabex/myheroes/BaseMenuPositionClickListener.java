package com.selvabex.myheroes;

/**
 * Callback for OptionsMenuPopup, given the zero-based row index of the tapped entry.
 */
public interface BaseMenuPositionClickListener {
    public abstract void onMenuPositionClick(int menuPosition);
}
