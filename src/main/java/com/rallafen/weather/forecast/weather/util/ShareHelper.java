package com.rallafen.weather.forecast.weather.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Share tới các mangj xã hội
 */
public class ShareHelper {
    /**
     * Returns null unless an installed activity matches shareType.
     */
    private static Intent createShareIntent(Context context ,String shareType){
        Intent _intent = new Intent(Intent.ACTION_SEND);
        if (shareType.equals("gmail")){
            _intent.setType("*/*");
        }else{
            _intent.setType("text/plain");
        }

        PackageManager _pacmanager = context.getPackageManager();
        List<ResolveInfo> _lstResolve = _pacmanager.queryIntentActivities(_intent, 0);
        boolean _isFound = false;
        if (!_lstResolve.isEmpty()) {
            for (ResolveInfo info : _lstResolve) {
                // Substring match on the lowercased package or activity name; the first hit wins.
                // A short key such as "line" matches any name containing it.
                if (info.activityInfo.packageName
                        .toLowerCase().contains(shareType)
                        || info.activityInfo.name.toLowerCase().contains(
                                shareType)) {
                    _intent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    _intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast");
                    // Pins the intent to the matched app.
                    _intent.setPackage(info.activityInfo.packageName);
                    _isFound = true;
                    break;
                }
            }
            if (!_isFound) {
                return null;
            }

        }else{
            return null;
        }
        return _intent;
    }


    public static void rateApp(Context context){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an Activity.
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tries the market: URI first and falls back to the web URL when no store app handles it.
        // If both fail, nothing happens.
        try {
            rateIntent.setData(Uri.parse("market://details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast"));
            context.startActivity(rateIntent);
        }catch (ActivityNotFoundException e){
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast"));
                context.startActivity(rateIntent);
            }catch (Exception ex){

            }
        }
    }

    public static void openDeveloperPage(Context context){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same market-then-web fallback as rateApp.
        try {
            rateIntent.setData(Uri.parse("market://developer?id=Sample+Studio"));
            context.startActivity(rateIntent);
        }catch (ActivityNotFoundException e){
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                context.startActivity(rateIntent);
            }catch (Exception ex){

            }
        }
    }

    public static void openStoreListing(Context context){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same market-then-web fallback as rateApp.
        try {
            rateIntent.setData(Uri.parse("market://details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast"));
            context.startActivity(rateIntent);
        }catch (ActivityNotFoundException e){
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast"));
                context.startActivity(rateIntent);
            }catch (Exception ex){

            }
        }
    }
    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> intents = new ArrayList<Intent>();
        // This order sets the chooser order: the first match is the chooser's base intent.
        String listOption[] = {"facebook","twitter", "plus", "line", "zalo", "gmail"};
        Intent intent = null;
        for (String app : listOption) {
            intent = createShareIntent(context, app);
            if (intent != null)
                intents.add(intent);
        }
        // With no matching app, no chooser is shown.
        if (!intents.isEmpty()) {

            try {
                // The first found intent is removed to become the chooser target. The rest become
                // its initial intents.
                Intent chooser = Intent.createChooser(intents.remove(0), "Share app");
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intents.toArray(new Parcelable[intents.size()]));
                context.startActivity(chooser);
            } catch (Exception e) {

            }
        }
    }
}
