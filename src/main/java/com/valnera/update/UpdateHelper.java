package com.valnera.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UpdateHelper {

    /**
     * Below 0 when latest is newer than current. Dotted parts are compared as numbers, a missing
     * part counts as 0; a missing or empty latest is never newer.
     */
    public static int compareVersion(String current, String latest) {
        if (latest == null || latest.trim().isEmpty()) {
            return 0;
        }
        String[] c = current.trim().split("\\.");
        String[] l = latest.trim().split("\\.");
        for (int i = 0; i < Math.max(c.length, l.length); i++) {
            int diff = Integer.compare(part(c, i), part(l, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Reads the update file: {latest version name, download address}; blocks.
     */
    static String[] readLatest(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String version = reader.readLine();
            String download = reader.readLine();
            return new String[]{version == null ? "" : version.trim(), download == null ? "" : download.trim()};
        } finally {
            connection.disconnect();
        }
    }
}
