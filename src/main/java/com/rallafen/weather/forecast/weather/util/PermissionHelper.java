/*
 * Lazily created single instance that checks and requests the phone-state and location runtime
 * permissions through the AndroidX compat helpers.
 */
package com.rallafen.weather.forecast.weather.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Class Helper xin các quyền cho ứng dụng khi phù hợp.
 */
public class PermissionHelper {

    private static PermissionHelper instance;

    /**
     * Created on the first call and reused on every later call.
     */
    public static PermissionHelper getInstance(){
        if(instance == null)
            instance = new PermissionHelper();
        return instance;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPhonePermission(Context context){
        int permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhonePermission(Context context){
        // Only an Activity can request permissions; for any other context the call does nothing.
        if(context instanceof Activity){
            // The result comes back to that activity's permission callback under request code
            // 1010.
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_PHONE_STATE},
                    1010);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public  boolean hasLocationPermission(Context context){
        int permissionResultFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionResultCoarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // True only when both fine and coarse location are granted; either one alone returns
        // false.
        return permissionResultFineLocation == PackageManager.PERMISSION_GRANTED &&
                permissionResultCoarseLocation == PackageManager.PERMISSION_GRANTED;
    }


}
