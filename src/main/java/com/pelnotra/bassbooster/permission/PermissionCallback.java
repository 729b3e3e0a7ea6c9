package com.pelnotra.bassbooster.permission;

/**
 * Told when a permission request finds the permissions granted. Callers override either method.
 */
public interface PermissionCallback {

    default void onResult() {
    }

    default void onGranted() {
        onResult();
    }
}
