package com.brightcove.player.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/** Stand-in for the Brightcove player SDK (not served):  plain HTTP requests, as the SSAI tracker sends its beacons. */
public class HttpService {

    /** GETs the URI and returns the body; an answer other than 2xx throws. */
    public String doGetRequest(URI uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
