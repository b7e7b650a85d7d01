/*
 * Keeps an in-memory mount table for tests. mountObb records the path and reports MOUNTED, or
 * reports ERROR_ALREADY_MOUNTED if the path is already in the list. unmountObb removes the path
 * and reports UNMOUNTED. Every callback is posted to the main looper, so a test must idle the
 * looper before any listener runs. Both fields are static and shared across tests.
 */
package com.calleria.cocos2dx.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's OBB mounting: an OBB is reported mounted at the folder a test gives, or already
 * mounted while it stays mounted.
 */
@Implements(StorageManager.class)
public class ShadowMountingStorageManager extends ShadowStorageManager {
    /**
     * A single folder serves as the mounted content for every mounted path.
     */
    static File mountedContent;
    static final List<String> mountedObbs = new ArrayList<>();

    @Implementation
    protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
        // The key is ignored; only whether the path is already in the list decides the outcome.
        final int state = mountedObbs.contains(rawPath)
                ? OnObbStateChangeListener.ERROR_ALREADY_MOUNTED : OnObbStateChangeListener.MOUNTED;
        if (state == OnObbStateChangeListener.MOUNTED) {
            mountedObbs.add(rawPath);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(rawPath, state));
        // True only means the request was accepted; the result arrives through the posted listener
        // call.
        return true;
    }

    @Implementation
    protected boolean unmountObb(final String rawPath, boolean force, final OnObbStateChangeListener listener) {
        mountedObbs.remove(rawPath);
        new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(rawPath, OnObbStateChangeListener.UNMOUNTED));
        return true;
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        // Returns null for any path that is not currently mounted.
        return mountedObbs.contains(rawPath) ? mountedContent.getPath() : null;
    }
}
