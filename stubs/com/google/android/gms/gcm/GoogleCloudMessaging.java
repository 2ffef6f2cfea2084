package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging's client, which no registry here serves; the app names the
 * type only (an unused field). Pushes reach the app as the GCM broadcast itself.
 */
public class GoogleCloudMessaging {
}
