// Stand-in server part: computes a forecast.io-shaped forecast ("us" units) from latitude, longitude, season, hour and the sun's position.
package com.rallafen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

final class Forecast {
    private static final double TAU = 2 * Math.PI;
    /** A new moon: 2000-01-06 18:14 UTC. */
    private static final long NEW_MOON = 947182440L;
    private static final double LUNATION_DAYS = 29.530588853;

    private final double lat, lng;
    private final ZoneId zone;

    Forecast(double lat, double lng, ZoneId zone) {
        this.lat = lat;
        this.lng = lng;
        this.zone = zone;
    }

    /**
     * The whole reply. Currently is at {@code time}; hourly has 49 hours from the current hour
     * (or, for a forecast at a given time, from that local day's midnight); daily has 8 days from
     * the local day of {@code time}.
     */
    JsonObject build(long time, boolean fromMidnight) {
        ZonedDateTime local = Instant.ofEpochSecond(time).atZone(zone);
        long midnight = local.toLocalDate().atStartOfDay(zone).toEpochSecond();
        int offsetSeconds = local.getOffset().getTotalSeconds();
        JsonObject root = new JsonObject();
        root.addProperty("latitude", lat);
        root.addProperty("longitude", lng);
        root.addProperty("timezone", zone.getId());
        root.addProperty("offset", offsetSeconds / 3600.0);
        root.add("currently", point(time));

        long start = fromMidnight ? midnight : time - Math.floorMod(time + offsetSeconds, 3600);
        JsonArray hours = new JsonArray();
        for (int h = 0; h < 49; h++) hours.add(point(start + h * 3600L));
        root.add("hourly", section(hours));

        JsonArray days = new JsonArray();
        for (int d = 0; d < 8; d++) days.add(day(local.toLocalDate().plusDays(d)));
        root.add("daily", section(days));

        JsonObject flags = new JsonObject();
        JsonArray sources = new JsonArray();
        sources.add("weather-stand-in");
        flags.add("sources", sources);
        flags.addProperty("units", "us");
        root.add("flags", flags);
        return root;
    }

    /** A section's summary and icon are those most of its data points have. */
    private static JsonObject section(JsonArray data) {
        Map<String, Integer> counts = new HashMap<>();
        String summary = null, icon = null;
        int best = 0;
        for (int n = 0; n < data.size(); n++) {
            JsonObject item = data.get(n).getAsJsonObject();
            String s = item.get("summary").getAsString();
            int c = counts.merge(s, 1, Integer::sum);
            if (c > best) {
                best = c;
                summary = s;
                icon = item.get("icon").getAsString();
            }
        }
        JsonObject section = new JsonObject();
        section.addProperty("summary", summary);
        section.addProperty("icon", icon);
        section.add("data", data);
        return section;
    }

    /** Weather at one moment. */
    JsonObject point(long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        int n = local.getDayOfYear();
        double hour = local.getHour() + local.getMinute() / 60.0;
        double days = t / 86400.0;
        // A slow "weather system" swing in -1..1 that drives clouds, rain and pressure
        double system = 0.6 * Math.sin(TAU * days / 5.3 + lng / 37) + 0.4 * Math.sin(TAU * days / 2.1 + lat / 23);
        double cloud = clamp(0.45 + 0.5 * system, 0, 1);
        double meanC = 27 - 0.006 * lat * lat + 3 * Math.sin(TAU * days / 7.7 + lat / 11);
        double seasonC = 0.2 * Math.abs(lat) * Math.signum(lat) * Math.cos(TAU * (n - 200) / 365.0);
        double dailyC = 5 * (1 - 0.5 * cloud) * Math.sin(TAU * (hour - 9) / 24);
        double tempC = meanC + seasonC + dailyC;
        double tempF = tempC * 9 / 5 + 32;
        double humidity = clamp(0.5 + 0.4 * cloud - 0.15 * Math.sin(TAU * (hour - 9) / 24), 0.1, 1);
        double g = 17.27 * tempC / (237.7 + tempC) + Math.log(humidity);
        double dewF = 237.7 * g / (17.27 - g) * 9 / 5 + 32;
        double wind = 3 + 9 * Math.abs(Math.sin(TAU * days / 3.7 + lng / 50));
        long bearing = Math.floorMod(Math.round(270 + 90 * Math.sin(TAU * days / 6.1 + lat / 30)), 360L);
        double probability = clamp((cloud - 0.6) * 2.5, 0, 1);
        double intensity = probability < 0.3 ? 0 : probability * 0.12;
        String precipType = tempF <= 32 ? "snow" : tempF <= 35 ? "sleet" : "rain";
        double cosZenith = cosZenith(t);
        boolean daylight = cosZenith > 0;

        String summary, icon;
        if (probability >= 0.5) {
            icon = precipType;
            String kind = precipType.substring(0, 1).toUpperCase() + precipType.substring(1);
            summary = intensity < 0.08 && !"sleet".equals(precipType) ? "Light " + kind : kind;
        } else if (cloud > 0.9) {
            icon = "cloudy";
            summary = "Overcast";
        } else if (cloud > 0.35) {
            icon = daylight ? "partly-cloudy-day" : "partly-cloudy-night";
            summary = cloud > 0.7 ? "Mostly Cloudy" : "Partly Cloudy";
        } else {
            icon = daylight ? "clear-day" : "clear-night";
            summary = "Clear";
        }

        JsonObject p = new JsonObject();
        p.addProperty("time", t);
        p.addProperty("summary", summary);
        p.addProperty("icon", icon);
        p.addProperty("precipIntensity", round(intensity));
        p.addProperty("precipProbability", round(probability));
        if (probability > 0) p.addProperty("precipType", precipType);
        p.addProperty("temperature", round(tempF));
        p.addProperty("apparentTemperature", round(apparent(tempF, humidity, wind)));
        p.addProperty("dewPoint", round(dewF));
        p.addProperty("humidity", round(humidity));
        p.addProperty("pressure", round(1013 - 12 * system));
        p.addProperty("windSpeed", round(wind));
        p.addProperty("windBearing", bearing);
        p.addProperty("cloudCover", round(cloud));
        p.addProperty("uvIndex", daylight ? Math.round(12 * cosZenith * cosZenith * (1 - 0.6 * cloud)) : 0);
        return p;
    }

    /** One local day, summed up from its 24 hours; sunrise and sunset from the solar declination. */
    private JsonObject day(LocalDate date) {
        long midnight = date.atStartOfDay(zone).toEpochSecond();
        String[] means = {"precipIntensity", "dewPoint", "humidity", "pressure", "windSpeed", "cloudCover"};
        double[] sums = new double[means.length];
        JsonObject[] hours = new JsonObject[24];
        JsonObject worst = null, max = null, min = null, appMax = null, appMin = null, brightest = null;
        double maxIntensity = 0;
        for (int h = 0; h < 24; h++) {
            JsonObject p = hours[h] = point(midnight + h * 3600L);
            for (int m = 0; m < means.length; m++) sums[m] += num(p, means[m]) / 24;
            maxIntensity = Math.max(maxIntensity, num(p, "precipIntensity"));
            worst = pick(worst, p, "precipProbability", 1);
            max = pick(max, p, "temperature", 1);
            min = pick(min, p, "temperature", -1);
            appMax = pick(appMax, p, "apparentTemperature", 1);
            appMin = pick(appMin, p, "apparentTemperature", -1);
            brightest = pick(brightest, p, "uvIndex", 1);
        }
        JsonObject d = new JsonObject();
        JsonObject shown = num(worst, "precipProbability") >= 0.5 ? worst : hours[12];
        d.addProperty("time", midnight);
        d.add("summary", shown.get("summary"));
        d.addProperty("icon", shown.get("icon").getAsString().replace("-night", "-day"));
        long[] sun = sunriseSunset(date);
        d.addProperty("sunriseTime", sun[0]);
        d.addProperty("sunsetTime", sun[1]);
        d.addProperty("moonPhase", round(((midnight + 43200 - NEW_MOON) / 86400.0 / LUNATION_DAYS) % 1));
        for (int m = 0; m < means.length; m++) d.addProperty(means[m], round(sums[m]));
        d.addProperty("precipIntensityMax", round(maxIntensity));
        d.add("precipProbability", worst.get("precipProbability"));
        if (worst.has("precipType")) d.add("precipType", worst.get("precipType"));
        d.add("temperatureMax", max.get("temperature"));
        d.add("temperatureMaxTime", max.get("time"));
        d.add("temperatureMin", min.get("temperature"));
        d.add("temperatureMinTime", min.get("time"));
        d.add("apparentTemperatureMax", appMax.get("apparentTemperature"));
        d.add("apparentTemperatureMin", appMin.get("apparentTemperature"));
        d.add("windBearing", hours[12].get("windBearing"));
        d.add("uvIndex", brightest.get("uvIndex"));
        return d;
    }

    /** The point with the higher (sign 1) or lower (sign -1) value of the field. */
    private static JsonObject pick(JsonObject best, JsonObject p, String field, int sign) {
        return best == null || sign * num(p, field) > sign * num(best, field) ? p : best;
    }

    /** Sunrise and sunset (epoch seconds); in polar night both fall at solar noon, in polar day 12 h either side. */
    long[] sunriseSunset(LocalDate date) {
        int n = date.getDayOfYear();
        double decl = declination(n);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDayHours = Math.toDegrees(Math.acos(clamp(cosH, -1, 1))) / 15;
        double noonUtcHours = 12 - lng / 15 - equationOfTime(n) / 60;
        long utcMidnight = date.toEpochDay() * 86400L;
        return new long[]{utcMidnight + Math.round((noonUtcHours - halfDayHours) * 3600),
                utcMidnight + Math.round((noonUtcHours + halfDayHours) * 3600)};
    }

    /** Cosine of the sun's zenith angle at time t (above 0 while the sun is up). */
    private double cosZenith(long t) {
        int n = Instant.ofEpochSecond(t).atZone(ZoneId.of("UTC")).getDayOfYear();
        double solarHours = Math.floorMod(t, 86400L) / 3600.0 + lng / 15 + equationOfTime(n) / 60;
        double hourAngle = Math.toRadians(15 * (solarHours - 12));
        double decl = declination(n), phi = Math.toRadians(lat);
        return Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle);
    }

    private static double declination(int dayOfYear) {
        return Math.toRadians(23.44 * Math.sin(TAU * (284 + dayOfYear) / 365.0));
    }

    /** Minutes that sundial time runs ahead of mean solar time. */
    private static double equationOfTime(int dayOfYear) {
        double b = TAU * (dayOfYear - 81) / 364.0;
        return 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
    }

    /** Wind chill when cold and windy, a heat index when hot, else the air temperature (°F, mph). */
    private static double apparent(double tempF, double humidity, double windMph) {
        if (tempF <= 50 && windMph > 3) {
            double v = Math.pow(windMph, 0.16);
            return 35.74 + 0.6215 * tempF - 35.75 * v + 0.4275 * tempF * v;
        }
        if (tempF >= 80) return 0.5 * (tempF + 61 + (tempF - 68) * 1.2 + humidity * 100 * 0.094);
        return tempF;
    }

    private static double num(JsonObject o, String field) {
        return o.get(field).getAsDouble();
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
