package com.rallafen.weather.forecast.weather;

/**
 * Build settings: debug and ads switches, and the two service base URLs (system properties let a
 * run point them at a local server).
 */
public class AppConfig {
    public static boolean isDebug = false, showAds = true, adsEnabled = true;
    public static boolean testAds = false;
    public static String PROXY_URL = System.getProperty("weather.proxy.url",
            "https://api.weather-proxy.example/api.php");
    public static String IP_FIND_URL = System.getProperty("weather.ipfind.url", "https://ipfind.co/me");
}
