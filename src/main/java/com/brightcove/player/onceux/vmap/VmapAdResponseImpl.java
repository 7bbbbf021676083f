/*
 * Fetches an ad server response over a URL connection, parses it as VMAP and builds a timeline
 * from it, recording any failure in three error fields instead of throwing. The constructor drives
 * the whole flow: getXml fetches the text and sets the error fields if fetching fails, and parsing
 * then runs whenever text came back. Callers check hasError first, since the timeline and binding
 * stay null after a failure.
 */
package com.brightcove.player.onceux.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.onceux.AdResponse;
import com.brightcove.player.onceux.Timeline;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A concrete implementation of AdResponse.
 *
 */
public class VmapAdResponseImpl implements AdResponse {

    private static final String TAG = VmapAdResponseImpl.class.getSimpleName();
    /**
     * These three fields are always set together, on a fetch or a parse failure; a non-null
     * errorMessage is the only signal hasError reads.
     */
    private Exception errorException;
    private String errorMessage;
    private String errorUrl;
    private Timeline timeline;
    private XppBase binding;

    @Override
    public Exception getErrorException() {
        return errorException;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorUrl() {
        return errorUrl;
    }

    @Override
    public Timeline getTimeline() {
        return timeline;
    }

    @Override
    public XppBase getBinding() {
        return binding;
    }

    /**
     * Constructor.
     *
     * @param url the ad server url from which we should get the tags and media files.
     */
    public VmapAdResponseImpl(String url, Properties properties) {
        String xml = getXml(url, properties);
        if (xml != null) {
            // try block below since we are now creating the VMAP object
            try {
                // The binding is assigned only after parse succeeds, but if TimelineImpl then
                // throws, the binding stays set while the timeline remains null and the error
                // fields are filled.
                VMAP vmap = new VMAP(xml);
                vmap.parse();       // needed to build the binding classes.
                binding = vmap;
                timeline = new TimelineImpl(url, (VMAP) binding);
            } catch (XmlPullParserException e) {
                errorException = e;
                errorMessage = String.format("XML parsing exception occurred processing the ad server " +
                        "response from URL: %s", url);
                errorUrl = url;
            } catch (Exception e) {
                errorException = e;
                errorMessage = String.format("Unexpected exception occurred parsing the " +
                        "ad server response from URL: %s", url);
                errorUrl = url;
            }
        }
    }

    /**
     * See if this response has a error content.
     *
     * @return true if so otherwise false.
     */
    @Override
    public boolean hasError() {
        // getXml returns null only when it threw before reading finished, and it sets the message
        // in that case, so a missing response also reports an error here.
        return errorMessage != null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Ad response:\n");
        builder.append(String.format("Error exception: %s; ", errorException));
        builder.append(String.format("error message: %s; ", errorMessage));
        builder.append(String.format("error URL: %s\n", errorUrl));
        builder.append(String.format("Timeline:\n%s\n", timeline));
        builder.append(String.format("Binding: %s\n", binding));
        return builder.toString();
    }

    /**
     * Gets the ad server messages, including VMAP and VAST.
     *
     * @param adServer URL to fetch the ad server response.
     *
     * @return the messages from the ad server.
     */
    private String getXml(String adServer, Properties properties) {
        String answer = null;
        URL url = null;
        URLConnection connection = null;
        HttpURLConnection httpConnection = null;
        try {
            url = new URL(adServer);
            connection = url.openConnection();

            if (connection instanceof HttpURLConnection) {
                httpConnection = (HttpURLConnection)connection;
                // Each string property becomes a request header and must be set before
                // getResponseCode below, which sends the request and makes further header changes
                // fail.
                for (String key : properties.stringPropertyNames()) {
                    String logMsg = "property: name = " + key + ", value = " + properties.get(key);
                    httpConnection.setRequestProperty(key, properties.getProperty(key));
                }
                // Set after the loop, so this Referer replaces any Referer header supplied in the
                // properties.
                httpConnection.setRequestProperty("Referer", "http://www.brightcove.com");
                String logMsg = "response code: " + httpConnection.getResponseCode();
            }
            // The body is decoded as UTF-8 whatever charset the server declares; getInputStream
            // throws for HTTP error statuses, which lands in the catch below.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream(), Charset.forName("UTF-8")));

            StringBuilder builder = new StringBuilder();
            try {
                String line = null;
                // For example, a body with the lines "<VMAP>" and "</VMAP>" becomes
                // "<VMAP>\n</VMAP>\n".
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so a newline is appended after each line.
                    builder.append(line).append('\n');
                }
            } finally {
                // Closing in finally releases the stream even when a read fails partway.
                br.close();
            }
            answer = builder.toString();
            String responseLog = "response: " + answer;
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
                String codeLog = "code: " + httpUrlConnection.getResponseCode();
                String messageLog = "message: " + httpUrlConnection.getResponseMessage();
            }
        } catch (Exception e) {
            // These error fields are set here, before parsing; the constructor still parses the
            // text if answer was already assigned when the exception occurred.
            errorException = e;
            errorMessage = String.format("Unexpected exception occurred fetching the ad server " +
                    "response from url: %s", adServer);
            errorUrl = adServer;
        } finally {
            // Disconnects HTTP connections whether the fetch succeeded or failed, releasing the
            // underlying socket.
            if (connection != null && connection instanceof HttpURLConnection) {
                ((HttpURLConnection)connection).disconnect();
            }
        }
        return answer;
    }
}
