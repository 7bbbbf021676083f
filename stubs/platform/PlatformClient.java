// Stand-in for the vstb7 SDK's platform client (the SDK runtime is not here): the device as the platform
// sees it. Device describes this Android device from android.os.Build and its media codecs.
package platform;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

public interface PlatformClient {
    String getId();
    String getType();
    default String getManufacturer() { return null; }
    default String getModelName() { return null; }
    default String getModelNumber() { return null; }
    default String getYear() { return null; }
    default String getOs() { return null; }
    default String getOsVersion() { return null; }
    default Resolution getResolution() { return getPlatformInfo(); }
    default String getMaxWVSecurityLevel() { return null; }
    default Resolution getPlatformInfo() { return null; }
    default String getDeviceModel() { return getModelName(); }
    default String getProxyType() { return null; }
    default String getDeviceVersion() { return getOsVersion(); }
    default String getProxyId() { return null; }
    default String getFriendlyName() { return null; }
    default String getDeviceName() { return getType(); }

    PlatformClient Device = new PlatformClient() {
        private final String id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
        @Override public String getId() { return id; }
        @Override public String getType() { return "android"; }
        @Override public String getManufacturer() { return Build.MANUFACTURER; }
        @Override public String getModelName() { return Build.MODEL; }
        @Override public String getModelNumber() { return Build.DEVICE; }
        @Override public String getOs() { return "android"; }
        @Override public String getOsVersion() { return Build.VERSION.RELEASE; }
        @Override public Resolution getPlatformInfo() { return Resolution.FHD; }
        @Override public String getMaxWVSecurityLevel() { return getSecurityStatus(); }
    };

    /** The MIME types of this device's decoders of the given kind. */
    static List<String> getSupportedCodecs(CodecType type) {
        String prefix = type == CodecType.AUDIO_CODEC ? "audio/" : "video/";
        LinkedHashSet<String> mimes = new LinkedHashSet<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String mime : info.getSupportedTypes()) if (mime.startsWith(prefix)) mimes.add(mime);
        }
        return new ArrayList<>(mimes);
    }

    static String codecString(CodecType type) { return String.join(",", getSupportedCodecs(type)); }

    /** The Widevine security level this device offers: L3 without a secure decoder, L1 with one. */
    static String getSecurityStatus() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && info.getName().endsWith(".secure")) return "L1";
        }
        return "L3";
    }
}
