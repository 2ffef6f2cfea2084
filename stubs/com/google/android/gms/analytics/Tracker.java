package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker, which no registry here serves; the app names the type
 * only (HeroesApp.getDefaultTracker returns null).
 */
public class Tracker {
}
