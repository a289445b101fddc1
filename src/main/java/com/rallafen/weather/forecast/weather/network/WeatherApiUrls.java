package com.rallafen.weather.forecast.weather.network;

import com.rallafen.weather.forecast.weather.AppConfig;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

/**
 * Builds request URLs for a proxy endpoint; each target request is wrapped into a plain parameter
 * string, encoded with WeatherUtils.encodeParams and passed as the single "param" query value.
 */
public class WeatherApiUrls {

    /**
     * Get the url to lookup current location from IP address.
     *
     * @return the url to send the request
     */
    public static String getIpLookupUrl() {
        String url;
        // The "type" value selects the kind of lookup on the proxy side; this one uses type=1 and
        // forwards the IP lookup request.
        String rawDataPlain = "version=1&" +
                "type=1" +
                "&app_id=" + "YOUR_APP_ID" +
                "&request=" + "https://ipfind.co/me?auth=PROXY_KEY";

        String rawDataEnc = WeatherUtils.encodeParams(rawDataPlain);
        // Logs the unencoded parameter string, so the target request is readable in the log.
        DebugLog.loge("URL: " + rawDataPlain);
        url = AppConfig.PROXY_URL + "?param=" + rawDataEnc;
        return url.trim();
    }

    public static String getReverseGeocodeUrl(double latitude, double longitude) {
        // The formatted strings are discarded; the raw double values are what go into the request
        // below.
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        decimalFormat.format(latitude).replaceAll("\\,", ".");
        decimalFormat.format(longitude).replaceAll("\\,", ".");

        String url;
        // Shares type=4 with getGeocodeUrl; only the latlng versus address query differs.
        String rawDataPlain = "version=1&" +
                "type=4" +
                "&app_id=" + "YOUR_APP_ID" +
                "&request=" + "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng="
                + latitude + "," + longitude + "&key=PROXY_KEY";

        // The whole plain string, including the nested request URL, is encoded as one value so its
        // own '&' and '?' do not split the outer query.
        String rawDataEnc = WeatherUtils.encodeParams(rawDataPlain);
        DebugLog.loge("URL: " + rawDataPlain);
        url = AppConfig.PROXY_URL + "?param=" + rawDataEnc;
        return url.trim();
    }

    /**
     * Get the url to request weather data for the longitude and latitude
     * specified.
     *
     * @param latitude  the desired latitude
     * @param longitude the desired longitude
     * @return the url to send the request
     */
    public static String getForecastUrl(double latitude, double longitude) {
        // As in getReverseGeocodeUrl, the formatted results are unused and the coordinates are
        // appended with full double precision.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        decimalFormat.format(latitude).replaceAll("\\,", ".");
        decimalFormat.format(longitude).replaceAll("\\,", ".");

        String url;
        String rawDataPlain = "version=1&" +
                "type=2" +
                "&app_id=" + "YOUR_APP_ID" +
                "&request=" + "https://api.forecast.io/forecast/PROXY_KEY/" +
                latitude + "," + longitude;

        String rawDataEnc = WeatherUtils.encodeParams(rawDataPlain);
        DebugLog.loge("URL: " + rawDataPlain);
        url = AppConfig.PROXY_URL + "?param=" + rawDataEnc;
        return url.trim();
    }

    /**
     * Same as getForecastUrl but with type=5 and the time appended as a third path component after
     * latitude and longitude.
     */
    public static String getForecastAtTimeUrl(double latitude, double longitude, long time) {
        String url;
        String rawDataPlain = "version=1&" +
                "type=5" +
                "&app_id=" + "YOUR_APP_ID" +
                "&request=" + "https://api.forecast.io/forecast/PROXY_KEY/" +
                latitude + "," + longitude + "," + time;

        String rawDataEnc = WeatherUtils.encodeParams(rawDataPlain);
        DebugLog.loge("URL: " + rawDataPlain);
        url = AppConfig.PROXY_URL + "?param=" + rawDataEnc;
        return url.trim();
    }

    /**
     * Get the url to request place information from Google Geocoding
     *
     * @param query the address to look up
     * @return the url to send the request
     */
    public static String getGeocodeUrl(String query) {
        String url;
        String rawDataPlain = "version=1&" +
                "type=4" +
                "&app_id=" + "YOUR_APP_ID" +
                "&request=" + "https://maps.googleapis.com/maps/api/geocode/json?" + "address="
                + WeatherUtils.encodeUrl(query) + "&key=PROXY_KEY";

        String rawDataEnc = WeatherUtils.encodeParams(rawDataPlain);
        DebugLog.loge("URL: " + rawDataPlain);
        url = AppConfig.PROXY_URL + "?param=" + rawDataEnc;
        return url.trim();
    }

    /**
     * Get the url of the IP address lookup service for the given auth key
     *
     * @param authKey the auth key of the lookup service
     * @return the url to send the request
     */
    public static String getIpFindUrl(String authKey) {
        // Unlike the other builders, this returns the lookup URL directly, without the proxy
        // wrapping or encoding.
        return AppConfig.IP_FIND_URL + "?auth=" + authKey;
    }


}
