package com.welveza.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    private static Boolean cameraSupported;
    private static Boolean phoneCallsSupported;
    private static Boolean copyToClipboardSupported;
    private static String deviceId;
    private static Pair<String, String> webViewProviderAndVersion;

    private DeviceUtil() {}

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The answer is cached for the life of the process, so later calls ignore the context passed
     * in.
     */
    public static synchronized boolean canMakePhoneCalls(Context context) {
        if (phoneCallsSupported == null) {
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
                // The number is only a placeholder to form a tel: URI; what matters is whether any
                // activity accepts ACTION_CALL.
                phoneCallIntent.setData(Uri.parse(ContextUtil.TELEPHONE_URI_PROTOCOL + "5551231234"));
                phoneCallsSupported = canHandleIntent(context, phoneCallIntent);
            }
            else {
                phoneCallsSupported = false;
            }
        }
        return phoneCallsSupported;
    }

    /**
     * FEATURE_CAMERA_ANY is an inlined constant, so the lint check is suppressed; the SDK check
     * below keeps it from being queried before API 17.
     */
    @SuppressLint("InlinedApi")
    public static synchronized boolean hasCamera(Context context) {
        if (cameraSupported == null) {
            PackageManager pm = context.getPackageManager();

            // FEATURE_CAMERA covers only a back-facing camera, so a front-only device is caught by
            // the second check.
            cameraSupported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cameraSupported = cameraSupported || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            }
        }
        return cameraSupported;
    }

    /**
     * This method checks if the device supports a "copy text to clipboard" activity, using the
     * old-school send intent, by trying to create a mock intent.
     */
    public static synchronized boolean hasCopyToClipboardActivity(Context context) {
        // Only the one clipboard activity in that exact package counts; any other share target
        // leaves the result false.
        if (copyToClipboardSupported == null) {
            // Create a sharing intent mock for COPY_TO_CLIPBOARD_ACTIVITY
            PackageManager pm = context.getPackageManager();
            Intent mockIntent = new Intent(Intent.ACTION_SEND);
            mockIntent.setType("text/plain");
            mockIntent.putExtra(Intent.EXTRA_TEXT, "hello, text");

            // Check for whether or not an activity exists to handle the share...
            List<ResolveInfo> activities = pm.queryIntentActivities(mockIntent, 0);
            for (ResolveInfo act : activities) {
                ActivityInfo activityInfo = act.activityInfo;
                // Resolve entries without activity info are skipped rather than failing the scan.
                if (activityInfo != null) {
                    if (StringUtil.isEqual(activityInfo.packageName, "com.google.android.apps.docs") &&
                            StringUtil.isEqual(activityInfo.name, "com.google.android.apps.docs.app.SendTextToClipboardActivity")) {
                        copyToClipboardSupported = true;
                        return copyToClipboardSupported;
                    }
                }
            }

            // If we reach here, the copy to clipboard activity doesn't exist, so the feature is not
            // supported
            copyToClipboardSupported = false;
        }
        return copyToClipboardSupported;
    }

    public static String getDeviceManufacturerAndModel() {
        // The match is case-sensitive. A model that already begins with the manufacturer is
        // returned unchanged; otherwise the two are joined with one space.
        boolean beginsWithManufacturer = Build.MODEL.startsWith(Build.MANUFACTURER);
        return (beginsWithManufacturer ? "" : Build.MANUFACTURER + " ") + Build.MODEL;
    }

    /**
     * Return a device identifier. If preferred and available (at least 16 characters), the Android id
     * is returned. Otherwise an id unique to this installation is loaded from, or created and saved to,
     * the app's files directory.
     */
    public static synchronized String getDeviceId(Context context, boolean preferAndroidId) {
        return loadDeviceId(context, preferAndroidId, false);
    }

    private static synchronized String loadDeviceId(Context context, boolean preferAndroidId, boolean ignoreSavedDeviceId) {
        // Once an id is cached, it is returned whatever preferAndroidId says on later calls.
        if (StringUtil.isNotEmpty(deviceId) && !ignoreSavedDeviceId) {
            return deviceId;
        }

        String deviceId = null;
        if (preferAndroidId) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // An Android id shorter than 16 characters, or absent, is treated as unusable, and the
        // installation file is used instead.
        if (!preferAndroidId || deviceId == null || deviceId.length() < 16) {
            // Follow an installation-scoped unique id strategy
            File installationIdentifier = new File(context.getFilesDir(), "installation");
            RandomAccessFile randomAccessFile = null;
            FileOutputStream fileOutputStream = null;
            try {
                // When ignoreSavedDeviceId is true, this branch always writes a fresh UUID, so the
                // recursive call below cannot recurse again.
                if (!installationIdentifier.exists() || ignoreSavedDeviceId) {
                    deviceId = UUID.randomUUID().toString();
                    fileOutputStream = new FileOutputStream(installationIdentifier);
                    fileOutputStream.write(StringUtil.getBytesUtf8(deviceId));
                    fileOutputStream.flush();
                }
                else {
                    randomAccessFile = new RandomAccessFile(installationIdentifier, "r");

                    // If file is readable, load saved id
                    byte[] bytes = new byte[(int) randomAccessFile.length()];
                    randomAccessFile.readFully(bytes);
                    deviceId = StringUtil.utf8StringFromBytes(bytes);
                    // An empty file gives an empty string here, which also triggers regeneration.
                    if (StringUtil.isNullOrEmpty(deviceId)) {
                        // The file is closed and the field nulled before deleting, so finally does
                        // not close it a second time.
                        IOUtil.silentClose(randomAccessFile);
                        randomAccessFile = null;

                        // If we got a null string back from utf8FromBytes, invalidate the file and try getting a new
                        // device id
                        installationIdentifier.delete();
                        // The recursive call also stores the new id in the static cache.
                        deviceId = loadDeviceId(context, preferAndroidId, true);
                    }
                }
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, so callers get an id or an exception,
                // never null from this path.
                throw new RuntimeException(e);
            } finally {
                IOUtil.silentClose(randomAccessFile);
                IOUtil.silentClose(fileOutputStream);
            }
        }

        DeviceUtil.deviceId = deviceId;
        return deviceId;
    }

    @NonNull
    @UiThread
    public static synchronized Pair<String, String> getWebViewProviderAndVersion(Context context) {
        // Computed once per process. The first element is never null ("" when no package is
        // found); the version may be null.
        if (webViewProviderAndVersion == null) {
            String webViewPackage = null;
            String chromeVersion = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat there is no System WebView package, so return a default string.
                webViewPackage = WebViewProvider.PreKitKat;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // If API is less than 24 let's try to use the system WebView apk
                try {
                    PackageManager pm = context.getPackageManager();
                    webViewPackage = WebViewProvider.SystemWebView;
                    PackageInfo pInfo = pm.getPackageInfo(webViewPackage, 0);
                    chromeVersion = pInfo.versionName;
                } catch (Exception e) {
                    // Couldn't figure out version through the package manager so fall back to trying user agent string.
                    chromeVersion = getWebViewUserAgentVersion(context);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                chromeVersion = getWebViewUserAgentVersion(context);

                // When the version could not be read, any enabled known package is accepted on the
                // first pass.
                webViewPackage = findChromeWebViewPackage(context, chromeVersion, StringUtil.isNullOrEmpty(chromeVersion));
                // Did not find exact package
                if (webViewPackage == null && !StringUtil.isNullOrEmpty(chromeVersion)) {
                    // Assume pre-release based on highest major version in the user agent and find a version which exists
                    webViewPackage = findChromeWebViewPackage(context, chromeVersion, true);
                }

            }

            // An empty package name stands for "unknown", so callers can use the first element
            // without a null check.
            webViewProviderAndVersion = new Pair<>(webViewPackage != null ? webViewPackage : "",
                    chromeVersion);
        }
        return webViewProviderAndVersion;
    }

    /**
     * Iterates through the well known WebView release channels and returns the first one that
     * is enabled and matches the version installed on the device.
     *
     * @param acceptAnyVersion if true no version check will be performed
     * @param targetVersion used to find the exact WebView that potentially matches system config
     * @return the package name of a known WebView or null if no matching ones are found.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Nullable
    private static String findChromeWebViewPackage(Context context, String targetVersion,
            boolean acceptAnyVersion) {
        // The order sets priority: the first enabled package that passes the version test wins, so
        // Chrome is preferred over the system WebView and the prerelease channels.
        String[] knownChromeWebViewPackages = {WebViewProvider.Chrome,
                WebViewProvider.SystemWebView, WebViewProvider.ChromeBeta,
                WebViewProvider.ChromeDev, WebViewProvider.ChromeCanary};
        for (String packageName : knownChromeWebViewPackages) {
            try {
                // A package that is missing or fails to load is skipped through the empty catch.
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info.applicationInfo.enabled) {
                    // The version must match as an exact string, e.g. "56.0.2924.87" against the
                    // parsed user agent value.
                    if (acceptAnyVersion
                            || info.versionName.equals(targetVersion)) {
                        return packageName;
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Instantiates a WebView object in order to get instance of its WebSettings object and parse the
     * Chrome version from its userAgentString.
     */
    @UiThread
    private static String getWebViewUserAgentVersion(Context context) {
        WebView webView = null;
        try {
            // Creating a WebView must happen on the UI thread, which is why callers carry
            // @UiThread. Any failure yields a null version.
            webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            return parseChromeVersion(webSettings.getUserAgentString());
        } catch (Exception e) {
            return null;
        } finally {
            if (webView != null) {
                webView.destroy();
            }
        }
    }

    @VisibleForTesting
    @Nullable
    static String parseChromeVersion(@Nullable String userAgent) {
        // Sample UserAgent String "Mozilla/5.0 (Linux; Android 7.1.1; Google Pixel Build/NMF26F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/56.0.2924.87 Mobile Safari/537.36"
        String version = null;

        final String chromeKey = "chrome/";

        // The string is lowercased so the key matches "Chrome/" in any case; the returned version
        // is lowercase too.
        userAgent = userAgent != null ? userAgent.toLowerCase(Locale.ENGLISH): "";
        int start = userAgent.indexOf(chromeKey);
        // For the sample string, start points at "chrome/" and end at the following space, giving
        // "56.0.2924.87". If "chrome/" is the last token with no space after it, end is -1 and the
        // result is null.
        int end = start != -1 ? userAgent.indexOf(" ", start + 1) : -1;
        if (end > start) {
            version = userAgent.substring(start + chromeKey.length(), end);
        }

        return version;
    }

    /**
     * WebView provider options
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WebViewProvider {
        /**
         * Used when the device is < KitKat and there is no System WebView component
         */
        String PreKitKat = "pre-kit-kat";
        /**
         * WebView implementation used by Android versions 4.4 onward
         */
        String SystemWebView = "com.google.android.webview";
        /**
         * WebView is implemented by the Chrome app
         */
        String Chrome = "com.android.chrome";
        /**
         * WebView is implemented by the Chrome Beta app
         */
        String ChromeBeta = "com.chrome.beta";
        /**
         * WebView is implemented by the Chrome Dev app
         */
        String ChromeDev = "com.chrome.dev";
        /**
         * WebView is implemented by the Chrome Canary app
         */
        String ChromeCanary = "com.chrome.canary";
    }
}
