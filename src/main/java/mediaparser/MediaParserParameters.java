/*
 * Static helpers around android.media.MediaParser. Two pass an input reader to advance, which
 * reads and parses the next part of the input and can throw IOException. One reads the SDK
 * extension version for Android R. The rest each set one parser parameter under a fixed string key
 * through setParameter.
 */
package mediaparser;

import android.media.MediaParser;
import android.os.Build;
import android.os.ext.SdkExtensions;

import com.google.android.exoplayer2.source.mediaparser.InputReaderAdapterV30;

import java.io.IOException;
import java.util.ArrayList;

public final class MediaParserParameters {
  /**
   * Both advance helpers call the same overload, so the ExoPlayer adapter passed here must itself
   * be a MediaParser.SeekableInputReader.
   */
  public static void advance(MediaParser mediaParser, InputReaderAdapterV30 inputReaderAdapterV30)
      throws IOException {
    mediaParser.advance(inputReaderAdapterV30);
  }

  public static void advanceSeekable(
      MediaParser mediaParser, MediaParser.SeekableInputReader seekableInputReader)
      throws IOException {
    mediaParser.advance(seekableInputReader);
  }

  /**
   * SdkExtensions exists only from API level 30, so callers on older devices must guard this call.
   */
  public static int getSdkExtensionVersion() {
    // The SDK extension level for Android R.
    return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
  }

  public static void setEagerlyExposeTrackType(MediaParser mediaParser, Boolean enabled) {
    // Each Boolean setter passes its value unchanged, null included, under an exact key string.
    mediaParser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", enabled);
  }

  /**
   * Uses the same key as the ArrayList overload below; this one takes any object and passes it
   * unchanged.
   */
  public static void setExposeCaptionFormats(MediaParser mediaParser, Object captionFormats) {
    mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", captionFormats);
  }

  public static void setExposeCaptionFormatsList(MediaParser mediaParser, ArrayList captionFormats) {
    mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", captionFormats);
  }

  public static void setExposeChunkIndexAsMediaFormat(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", enabled);
  }

  public static void setExposeDummySeekMap(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", enabled);
  }

  public static void setIgnoreAacStream(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.ts.ignoreAacStream", enabled);
  }

  public static void setIgnoreAvcStream(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.ts.ignoreAvcStream", enabled);
  }

  public static void setIgnoreSpliceInfoStream(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.ts.ignoreSpliceInfoStream", enabled);
  }

  public static void setIgnoreTimestampOffset(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.ignoreTimestampOffset", enabled);
  }

  public static void setIncludeSupplementalData(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.includeSupplementalData", enabled);
  }

  public static void setInBandCryptoInfo(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.inBandCryptoInfo", enabled);
  }

  public static void setMatroskaDisableCuesSeeking(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", enabled);
  }

  public static void setOverrideInBandCaptionDeclarations(MediaParser mediaParser, Boolean enabled) {
    mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", enabled);
  }

  /**
   * Unlike the other setters it takes no value and always sets the TS mode key to the string
   * "hls".
   */
  public static void setTsModeHls(MediaParser mediaParser) {
    mediaParser.setParameter("android.media.mediaparser.ts.mode", "hls");
  }
}
