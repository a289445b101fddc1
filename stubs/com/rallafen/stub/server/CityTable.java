// Stand-in server part: the city table (cities.csv beside it) searched by name prefix and by nearest place.
package com.rallafen.stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CityTable {

    static final class City {
        final String name, region, country, countryCode;
        final double lat, lng;
        final ZoneId zone;

        City(String[] f) {
            name = f[0];
            region = f[1];
            country = f[2];
            countryCode = f[3];
            lat = Double.parseDouble(f[4]);
            lng = Double.parseDouble(f[5]);
            zone = ZoneId.of(f[6]);
        }

        String formattedAddress() {
            StringBuilder s = new StringBuilder(name);
            if (!region.equals(name)) s.append(", ").append(region);
            if (!country.equals(region) && !country.equals(name)) s.append(", ").append(country);
            return s.toString();
        }
    }

    final List<City> cities = new ArrayList<>();

    CityTable() throws IOException {
        try (InputStream in = CityTable.class.getResourceAsStream("cities.csv")) {
            if (in == null) throw new IOException("cities.csv not found beside " + CityTable.class.getName());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            boolean header = true;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                if (header) {
                    header = false;
                    continue;
                }
                cities.add(new City(line.split(",")));
            }
        }
    }

    /**
     * Cities whose name starts with the query's first comma-separated part (case-insensitive); any
     * further parts must each start the region, the country or the country code.
     */
    List<City> byName(String query) {
        List<City> found = new ArrayList<>();
        String[] parts = query.toLowerCase(Locale.ROOT).split(",");
        String prefix = parts[0].trim();
        if (prefix.isEmpty()) return found;
        for (City city : cities) {
            boolean match = city.name.toLowerCase(Locale.ROOT).startsWith(prefix);
            for (int p = 1; match && p < parts.length; p++) {
                String part = parts[p].trim();
                match = part.isEmpty() || city.region.toLowerCase(Locale.ROOT).startsWith(part)
                        || city.country.toLowerCase(Locale.ROOT).startsWith(part)
                        || city.countryCode.equalsIgnoreCase(part);
            }
            if (match) found.add(city);
        }
        return found;
    }

    City nearest(double lat, double lng) {
        City best = null;
        double bestKm = Double.MAX_VALUE;
        for (City city : cities) {
            double km = distanceKm(lat, lng, city.lat, city.lng);
            if (km < bestKm) {
                bestKm = km;
                best = city;
            }
        }
        return best;
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
