package net.melronex.breakapp.utils;

/**
 * Remote notification helper; its class name tags the token log.
 */
public final class FirebaseMessagingServiceHelper {
}
