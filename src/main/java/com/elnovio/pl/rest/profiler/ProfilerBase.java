/*
 * Profiles one inbound call. A subclass decides whether profiling applies. maybeEnterProfiling
 * then opens a profiler entry frame, or only records the entry name, and close ends it. When
 * profiling ran, the captured stack is written as a zip blob with one entry and stored on an
 * InboundHistory record that the subclass creates, in its own bundle on the profiler background
 * executor. getBlob and getProfilerStack are the matching write and read halves of that blob
 * format.
 */
package com.elnovio.pl.rest.profiler;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.InboundHistory;
import entity.ProfilerConfig;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;

public abstract class ProfilerBase implements AutoCloseable
{
  /**
   * Set only when profiling is entered, and copied onto the history record as its start date.
   */
  private Date _startDate;
  protected ProfilerConfig _profilerConfig;

  @Override
  public void close() {
    // With no config, or with the profiler flag off, only the entry-point detail is cleared.
    // Otherwise profiling is exited and any stack it returns is persisted.
    if (_profilerConfig == null || !_profilerConfig.isProfilerEnabled()) {
      Profiler.unsetEntryPointDetail();
    }
    else {
      ProfilerStack stack = Profiler.exitProfiling();
      if (stack != null) {
        saveProfilerStack(stack);
      }
    }
  }

  protected abstract boolean isProfilingEnabled();

  protected abstract InboundHistory createInboundHistory(Bundle bundle);

  public void saveProfilerStack(final ProfilerStack stack) {
    // Persistence runs off the calling thread in a fresh bundle, so the caller's bundle is not
    // involved. The completion date is taken when the task runs, not when close was called.
    ProfilerBackground.getExecutor().execute(() -> {
      Bundle bundle = new EntityBundleImpl();
      InboundHistory callHistory = createInboundHistory(bundle);

      callHistory.setStartDate(_startDate);
      callHistory.setCompleteDate(PLDependencies.getSystemClock().getDateTime());
      callHistory.setProfilerData(getBlob(stack));
      bundle.commit();
    });
  }

  protected void maybeEnterProfiling(ProfilerTag tag, String entryName, Consumer<ProfilerFrame> finishSetup) {
    if (isProfilingEnabled()) {
      _startDate = PLDependencies.getSystemClock().getDateTime();

      ProfilerFrame entryPointFrame = Profiler.enterProfiling(
        tag,
        entryName,
        _profilerConfig.isHiResClock(),
        _profilerConfig.isStackTraceTracking(),
        _profilerConfig.isQueryOptimizerTracing(),
        _profilerConfig.isExtendedQueryTracing(),
        _profilerConfig.getDbmsCounterThresholdMs(),
        _profilerConfig.isDiffDbmsCounters());
      finishSetup.accept(entryPointFrame);
    } else {
      Profiler.setEntryPointDetail(entryName);
    }
  }


  @NotNull
  public static ProfilerStack getProfilerStack(Blob profilerData)
  {
    try {
      ZipInputStream zis = new ZipInputStream(profilerData.toInputStream());
      // Only the first entry is read, which matches the single stack entry that getBlob writes.
      zis.getNextEntry();
      try {
        return Profiler.readProfilerStack(zis);
      }
      finally {
        zis.closeEntry();
        zis.close();
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public static Blob getBlob(ProfilerStack stack)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ZipOutputStream out = new ZipOutputStream(baos);
    try {
      ZipEntry zipEntry = new ZipEntry("stack");
      out.putNextEntry(zipEntry);
      CheckedPrintWriter writer = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(out));
      try {
        InternalMethods.asProfilerStackInternal(stack).write(writer);
      }
      finally {
        // The writer is flushed before the zip stream closes, so buffered text reaches the entry
        // before the archive is finished. IO errors surface as RuntimeException.
        writer.flush();
        out.close();
        writer.close();
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    assert baos.size() > 0;
    return new Blob(baos.toByteArray());
  }

}
