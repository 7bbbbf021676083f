package mediaparser;

import android.media.MediaParser;
import android.os.ext.SdkExtensions;

import com.google.android.exoplayer2.source.mediaparser.InputReaderAdapterV30;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Static wrappers that advance a MediaParser or set its named parameters. Keys are matched as
 * exact strings, so their spelling and case must not change.
 */
public final class MediaParserParameters {
  public static void advance(MediaParser mediaParser, InputReaderAdapterV30 inputReaderAdapterV30)
      throws IOException {
    // The boolean result of advance is dropped, so callers cannot see end of input here;
    // IOException propagates.
    mediaParser.advance(inputReaderAdapterV30);
  }

  public static void advanceSeekable(
      MediaParser mediaParser, MediaParser.SeekableInputReader seekableInputReader)
      throws IOException {
    mediaParser.advance(seekableInputReader);
  }

  public static int getSdkExtensionVersion() {
    // 30 is the Android R API level; this returns the SDK extension level for it.
    return SdkExtensions.getExtensionVersion(30);
  }

  public static void setEagerlyExposeTrackType(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", bool);
  }

  public static void setExposeCaptionFormats(MediaParser mediaParser, Object obj) {
    // This key and the other two with "mediaParser" use a capital P, unlike the rest; keep each
    // spelling as written.
    mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", obj);
  }

  /**
   * Sets the same key as setExposeCaptionFormats, taking a list instead of a plain Object.
   */
  public static void setExposeCaptionFormatsList(MediaParser mediaParser, ArrayList arrayList) {
    mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", arrayList);
  }

  public static void setExposeChunkIndexAsMediaFormat(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", bool);
  }

  public static void setExposeDummySeekMap(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", bool);
  }

  public static void setIgnoreAacStream(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.ts.ignoreAacStream", bool);
  }

  public static void setIgnoreAvcStream(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.ts.ignoreAvcStream", bool);
  }

  public static void setIgnoreSpliceInfoStream(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.ts.ignoreSpliceInfoStream", bool);
  }

  public static void setIgnoreTimestampOffset(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.ignoreTimestampOffset", bool);
  }

  public static void setIncludeSupplementalData(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.includeSupplementalData", bool);
  }

  public static void setInBandCryptoInfo(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.inBandCryptoInfo", bool);
  }

  public static void setMatroskaDisableCuesSeeking(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", bool);
  }

  public static void setOverrideInBandCaptionDeclarations(MediaParser mediaParser, Boolean bool) {
    mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", bool);
  }

  public static void setTsModeHls(MediaParser mediaParser) {
    // The value "hls" puts the TS extractor into HLS mode.
    mediaParser.setParameter("android.media.mediaparser.ts.mode", "hls");
  }
}
