/*
 * Base for renderers with a three-state lifecycle (0 disabled, 1 enabled, 2 started), checked with
 * Preconditions, that calls a subclass hook at each transition. enable must start from state 0 and
 * runs onEnabled, replaceStream and onPositionReset in that order. start and stop move between 1
 * and 2, and disable needs state 1, so a started renderer must be stopped first. readSource reads
 * from the current stream and shifts format and buffer timestamps by streamOffsetUs.
 */
package media;

import android.util.Log;

import decoder.DecoderInputBuffer;

import drm.DrmInitData;
import drm.DrmSession;
import drm.DrmUtil;

import java.io.IOException;
import java.util.List;

import source.SampleStream;

import util.MediaClock;
import util.Preconditions;
import util.Util;

import wrappers.ExtraBundle;

public abstract class BaseRenderer implements KeyMappingDialogFragment {

  public final int trackType;

  public int state;

  public StreamIndex formatHolder;

  public int index;

  public SampleStream stream;

  public boolean readEndOfStream;

  public DismissListener[] streams;

  public long streamOffsetUs;

  public boolean streamIsFinal;

  public BaseRenderer(int trackType) {
    this.trackType = trackType;
    // Starting true makes hasReadStreamToEnd report true before any stream has been set.
    readEndOfStream = true;
  }

  /**
   * Returns true with no init data and false with no session. Otherwise, when getSchemeDatas finds
   * nothing, only a single common-PSSH entry is accepted, with a warning.
   */
  public static boolean supportsDrm(
          DrmSession<?> sessionForClearSources, DrmInitData drmInitData) {
    if (drmInitData == null) {
      return true;
    } else if (sessionForClearSources == null) {
      return false;
    }
    List<?> matchingSchemeDatas = DrmUtil.getSchemeDatas(drmInitData, null, true);
    if (matchingSchemeDatas.isEmpty()) {
      if (drmInitData.schemeDataCount != 1
              || !drmInitData.schemeDatas[0].matches(C.COMMON_PSSH_SCHEME)) {
        return false;
      }
      Log.w(
              "DefaultDrmSessionMgr",
              "DrmInitData only contains common PSSH SchemeData. Assuming support for: null");
    }
    String schemeType = drmInitData.schemeType;
    // Only cbc1, cbcs and cens before SDK 25 are rejected; for example "cbcs" on SDK 24 gives
    // false, while "cenc" or SDK 25 gives true.
    if (schemeType == null
            || "cenc".equals(schemeType)
            || !("cbc1".equals(schemeType)
            || "cbcs".equals(schemeType)
            || "cens".equals(schemeType))
            || Util.SDK_INT >= 25) {
      return true;
    }
    return false;
  }

  @Override
  public final void setIndex(int index) {
    this.index = index;
  }

  @Override
  public void setPlaybackSpeed(float playbackSpeed) {
    try {
      PlaybackSpeedHelper.apply(this, playbackSpeed);
    } catch (Throwable throwable) {
      // Rethrows whatever apply throws, checked or not, without wrapping, since setPlaybackSpeed
      // declares no exceptions.
      throw sneakyThrow(throwable);
    }
  }

  public int getCapabilities() throws PlaybackException {
    // Default capabilities are 0; subclasses override.
    return 0;
  }

  @Override
  public final void enable(
      StreamIndex formatHolder,
      DismissListener[] formats,
      SampleStream stream,
      long positionUs,
      boolean joining,
      long offsetUs)
      throws PlaybackException {
    Preconditions.checkState(state == 0);
    this.formatHolder = formatHolder;
    // The state is set before the hooks run, so they already see the enabled state.
    state = 1;
    onEnabled(joining);
    // The stream is installed before the position reset so onPositionReset can work with the new
    // stream and offset.
    replaceStream(formats, stream, offsetUs);
    onPositionReset(positionUs, joining);
  }
  public void onEnabled(boolean joining) throws PlaybackException {
    // Do nothing.
  }

  @Override
  public final void replaceStream(DismissListener[] formats, SampleStream stream, long offsetUs) throws PlaybackException {
    // Once the stream is marked final it cannot be replaced until resetPosition or disable clears
    // the flag.
    Preconditions.checkState(!streamIsFinal);
    this.stream = stream;
    readEndOfStream = false;
    streams = formats;
    streamOffsetUs = offsetUs;
    onStreamChanged(formats, offsetUs);
  }
  public abstract void onStreamChanged(DismissListener[] formats, long offsetUs)
      throws PlaybackException;

  // Read results: -5 a format was read, -4 a buffer was read, -3 nothing was read.
  public final int readSource(ExtraBundle formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
    // Result -5 means a format was read, -4 a buffer, -3 nothing.
    int result = stream.readData(formatHolder, buffer, formatRequired);
    if (result == -5) {
      DismissListener format = (DismissListener) formatHolder.value;
      // Long.MAX_VALUE marks a format with no offset; otherwise the stream offset is added, e.g.
      // 1000 plus 5000 gives 6000.
      if (format.timestampOffsetUs != Long.MAX_VALUE) {
        formatHolder.value = format.copyWithTimestampOffsetUs(format.timestampOffsetUs + streamOffsetUs);
      }
      return result;
    }
    if (result == -4) {
      if (buffer.isEndOfStream()) {
        readEndOfStream = true;
        // End of stream is reported as -4 only on a final stream; otherwise the caller sees -3
        // (nothing read) while readEndOfStream is still set.
        return streamIsFinal ? -4 : -3;
      }
      // Buffer time moves by the stream offset, e.g. 2000 plus 1000000 gives 1002000.
      buffer.timeUs += streamOffsetUs;
    }
    return result;
  }

  @Override
  public final int getState() {
    return state;
  }

  @Override
  public final void setCurrentStreamFinal() {
    streamIsFinal = true;
  }

  @Override
  public final boolean isCurrentStreamFinal() {
    return streamIsFinal;
  }

  @Override
  public final void start() throws PlaybackException {
    // Only an enabled renderer can start.
    Preconditions.checkState(state == 1);
    state = 2;
    onStarted();
  }
  public void onStarted() throws PlaybackException {
    // Do nothing.
  }

  @Override
  public final void stop() throws PlaybackException {
    Preconditions.checkState(state == 2);
    state = 1;
    onStopped();
  }
  public void onStopped() throws PlaybackException {
    // Do nothing.
  }

  @Override
  public final void resetPosition(long positionUs) throws PlaybackException {
    // Clears both flags so a replaced stream can be read again, and reports the reset as not
    // joining.
    streamIsFinal = false;
    readEndOfStream = false;
    onPositionReset(positionUs, false);
  }
  public abstract void onPositionReset(long positionUs, boolean joining)
      throws PlaybackException;

  @Override
  public MediaClock getMediaClock() {
    // No media clock by default.
    return null;
  }

  @Override
  public final void disable() {
    // Clears the stream, formats and final flag; readEndOfStream keeps its value.
    Preconditions.checkState(state == 1);
    state = 0;
    stream = null;
    streams = null;
    streamIsFinal = false;
    onDisabled();
  }
  public abstract void onDisabled();

  @Override
  public void handleMessage(int what, Object message) throws PlaybackException {
    // Do nothing.
  }
  @Override
  public final SampleStream getStream() {
    return stream;
  }
  @Override
  public final void maybeThrowStreamError() throws IOException {
    stream.maybeThrowError();
  }
  @Override
  public final BaseRenderer getCurrentRenderer() {
    return this;
  }


  public abstract int supportsFormat(DismissListener format)
      throws PlaybackException;

  @Override
  public final boolean hasReadStreamToEnd() {
    return readEndOfStream;
  }
  @Override
  public final int getTrackType() {
    return trackType;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable is thrown as is; the return type only lets
    // callers write "throw".
    throw (T) thrown;
  }
}
