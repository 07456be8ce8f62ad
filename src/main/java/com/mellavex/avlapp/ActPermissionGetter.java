/*
 * Requests runtime permissions through a short-lived activity and reports the outcome to a
 * callback. The static requestPermission stores the callback, the retry flag and the permission
 * list in static fields, then starts the activity. onCreate reads those fields and either runs the
 * callback at once, when every permission is already held, or opens the system dialog.
 * onRequestPermissionsResult then chooses between success, a repeated request and giving up.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class ActPermissionGetter extends Activity {
    /**
     * Request code matched in onRequestPermissionsResult, so only the result of this activity's
     * own request is handled.
     */
    private static final int REQUEST_PERMISSIONS = 125;
    /**
     * These three fields are shared between the static entry point and the activity instance, so a
     * second call before the first finishes replaces the callback, list and flag of the first.
     */
    private static OnPermissionAsked onPermissionAsked;
    private static String[] arPermissions;
    private static boolean retryOnDeny;

    public static void requestPermission(Context context, OnPermissionAsked onPermissionAsked, boolean retryOnDeny, String... param) {
        // Runtime permissions exist only from API 23 (M). On older versions the else branch calls
        // back with a four-element array of zeros, each equal to PERMISSION_GRANTED, and no
        // activity starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActPermissionGetter.onPermissionAsked = onPermissionAsked;
            ActPermissionGetter.retryOnDeny = retryOnDeny;

            // The varargs are copied element by element into a new array, so later changes to the
            // caller's array don't reach the pending request.
            arPermissions = new String[param.length];
            for (int i = 0; i < param.length; i++) {
                arPermissions[i] = param[i];
            }
            context.startActivity(new Intent(context, ActPermissionGetter.class));
        } else onPermissionAsked.run(new int[4]);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable replaces the window background, so this activity draws nothing
        // of its own under the permission dialog.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        if (arPermissions != null) {
            // The loop stops at the first permission not yet granted and requests the whole list.
            // Only when the last index is reached with every permission granted does the callback
            // run with null and the activity finish. For example, with SEND_SMS and RECEIVE_SMS
            // and only SEND_SMS held, i=1 triggers the request.
            for (int i = 0; i < arPermissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, arPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    break;
                } else if (i == arPermissions.length - 1 && onPermissionAsked != null) {
                    onPermissionAsked.run(null);
                    finish();
                }
            }
        }
        else {
            // With no stored list there is nothing to ask, so the callback, if set, gets null and
            // the activity closes.
            if (onPermissionAsked != null) {
                onPermissionAsked.run(null);
            }
            finish();
        }
    }


    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, arPermissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSIONS) {
            // Success needs a granted result for every permission requested.
            boolean granted = grantResults.length == arPermissions.length;
            // For example, two permissions with results [0, -1] leave granted false, and an empty
            // result array fails the length check before the loop.
            for (int grantResult : grantResults)
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (onPermissionAsked != null) {
                    onPermissionAsked.run(grantResults);
                    finish();
                }
            } else {
                // With retryOnDeny the request repeats while a denied permission can still be asked
                // for, not denied with "don't ask again"; a cancelled request or one denied for
                // good runs the callback and finishes.
                boolean canAskAgain = false;
                // canAskAgain becomes true if the rationale flag is set for any one of the
                // requested permissions.
                for (String permission : arPermissions)
                    canAskAgain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if (retryOnDeny && grantResults.length > 0 && canAskAgain)
                    requestPermissions();
                else {
                    onPermissionAsked.run(grantResults);
                    finish();
                }

            }
        }
    }

    /**
     * Receives null when everything was already granted, the system's result array after the
     * dialog, or zeros below API 23.
     */
    public interface OnPermissionAsked {
        void run(@NonNull int[] grantResults);
    }


}
