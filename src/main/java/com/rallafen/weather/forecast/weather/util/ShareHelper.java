/*
 * Launches share, rating and store pages. shareApp asks createShareIntent for one send intent per
 * app keyword, each pinned to the first installed app whose package or activity name contains that
 * keyword. It then offers all the intents in one chooser. The store methods try the store app's
 * scheme first and fall back to the web page.
 */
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
    private static Intent createShareIntent(Context context ,String shareType){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The "gmail" keyword uses a wildcard type and the others use plain text, which changes
        // which apps the query returns.
        if (shareType.equals("gmail")){
            intent.setType("*/*");
        }else{
            intent.setType("text/plain");
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        boolean found = false;
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo info : resolveInfos) {
                // A match is a substring test on lowercased names, while the keyword is used as
                // given, so keywords must be lowercase.
                if (info.activityInfo.packageName
                        .toLowerCase().contains(shareType)
                        || info.activityInfo.name.toLowerCase().contains(
                                shareType)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast");
                    // Pinning the package makes the intent open that app directly.
                    intent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // When no app matches the keyword the method returns null, and shareApp skips that
                // keyword.
                return null;
            }

        }else{
            return null;
        }
        return intent;
    }


    public static void rateApp(Context context){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows these activities to start from a non-activity context.
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

    /**
     * Uses the same fallback as rateApp, but opens the developer page instead of the app listing.
     */
    public static void openDeveloperPage(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://developer?id=Sample+Studio"));
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                context.startActivity(intent);
            }catch (Exception ex){

            }
        }
    }

    public static void openStoreListing(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast"));
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast"));
                context.startActivity(intent);
            }catch (Exception ex){

            }
        }
    }
    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> intents = new ArrayList<Intent>();
        String listOption[] = {"facebook","twitter", "plus", "line", "zalo", "gmail"};
        Intent intent = null;
        for (String app : listOption) {
            intent = createShareIntent(context, app);
            if (intent != null)
                intents.add(intent);
        }
        // If no app matched any keyword, nothing is shown.
        if (!intents.isEmpty()) {

            try {
                // The first found intent becomes the chooser's main target, and the rest are added
                // as extra initial choices.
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
