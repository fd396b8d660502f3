package com.ixvilia.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-state and storage permissions: granted now, onGranted at once; else they are asked for,
 * and the next call (from onResume, after the player answered) goes on: the SDK also runs without them.
 */
public class PermissionManager {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static PermissionManager instance;
    private boolean asked;

    public interface PermissionCallback {
        void onGranted();
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermissions(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || asked) {
            callback.onGranted();
            return;
        }
        asked = true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 2217);
    }
}
