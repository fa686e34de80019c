/*
 * Wraps one run of a startable plugin in profiling, controlled by a profiler config looked up for
 * that plugin. maybeEnterProfiling and maybeExitProfiling are called as a pair on one instance.
 * When the config enables profiling, enter opens a profiler frame and records the start time, and
 * exit closes the frame and hands the stack to a background executor. That executor zips the stack
 * and commits it as a StartablePluginHistory row. When profiling is off, the pair only sets and
 * clears the entry point detail, and getProfilerStack reads a stored row back.
 */
package com.elnovio.pl.system.startableplugin;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.StartablePluginHistory;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.api.startable.IStartablePlugin;
import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StartablePluginProfiler {

  private final String _pluginName;
  private final ProfilerConfig _profilerConfig;
  /**
   * Set only by maybeEnterProfiling when profiling is on, and read by the background save task
   * when that task runs.
   */
  private Date _startDate;

  StartablePluginProfiler(PluginDef pluginDef) {
    _pluginName = getEntryPointName(pluginDef);
    // Looked up under the startable-plugin profiler subtype, keyed by the plugin name; every
    // enable check and frame option below reads this config.
    _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(ProfilerConfigIntSubtype.TC_SPPROFILERCONFIG.get(), _pluginName);

  }

  public static String getEntryPointName(PluginDef pluginDef) {
    // Checked only when assertions are enabled; otherwise the name of any PluginDef is returned.
    assert pluginDef.getInternalPlugin() instanceof IStartablePlugin;
    return pluginDef.getName();
  }

  public boolean isProfilingEnabled() {
    return _profilerConfig.isProfilerEnabled();
  }

  public void maybeEnterProfiling() {
    if (isProfilingEnabled()) {
      _startDate = PLDependencies.getSystemClock().getDateTime();

      // Every frame option (clock resolution, stack and query tracing, DBMS counter threshold and
      // diffing) is taken straight from the config.
      ProfilerFrame entryPointFrame = Profiler.enterProfiling(ProfilerTag.STARTABLE_PLUGIN,
          _pluginName,
          _profilerConfig.isHiResClock(),
          _profilerConfig.isStackTraceTracking(),
          _profilerConfig.isQueryOptimizerTracing(),
          _profilerConfig.isExtendedQueryTracing(),
          _profilerConfig.getDbmsCounterThresholdMs(),
          _profilerConfig.isDiffDbmsCounters());
      entryPointFrame.setPropertyValue("StartablePlugin name", _pluginName);
    } else {
      // With profiling off, only the plugin name is attached as entry point detail, which
      // maybeExitProfiling clears again.
      Profiler.setEntryPointDetail(_pluginName);
    }
  }

  /**
   * Ends profiling and saves the collected stack on a background thread.
   */
  public void maybeExitProfiling() {
    if (isProfilingEnabled()) {
      ProfilerStack stack = Profiler.exitProfiling();
      // The stack is stored asynchronously, so this method returns before the history row exists.
      saveProfilerStack(stack);
    } else {
      Profiler.unsetEntryPointDetail();
    }
  }

  private void saveProfilerStack(final ProfilerStack stack) {
    // the stack is zipped into a single "stack" entry and stored in a new StartablePluginHistory
    ProfilerBackground.getExecutor().execute(
        new Runnable() {
          public void run() {
            // A fresh bundle puts the history row in its own commit, apart from any transaction
            // the plugin ran in.
            EntityBundle bundle = new EntityBundleImpl();
            StartablePluginHistory startablePluginHistory = StartablePluginHistory.TYPE.newInstance(bundle);
            startablePluginHistory.setPluginName(_pluginName);
            startablePluginHistory.setStartDate(_startDate);
            startablePluginHistory.setCompleteDate(PLDependencies.getSystemClock().getDateTime());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ZipOutputStream out = new ZipOutputStream(baos);
            try {
              ZipEntry zipEntry = new ZipEntry("stack");
              out.putNextEntry(zipEntry);
              PrintWriter writer = new PrintWriter(StreamUtil.getOutputStreamWriter(out));
              try {
                stack.write(writer);
              } finally {
                // Flushing first pushes buffered characters into the zip entry before out.close()
                // finishes the archive; writer.close() then closes the same stream chain again.
                writer.flush();
                out.close();
                writer.close();
              }
            } catch (IOException e) {
              // Runnable.run cannot throw checked exceptions, so a write failure surfaces as a
              // RuntimeException on the executor thread and nothing is committed.
              throw new RuntimeException(e);
            }

            assert baos.size() > 0;
            startablePluginHistory.setProfilerData(new Blob(baos.toByteArray()));
            bundle.commit();
          }
        }
    );
  }

  /**
   * Reverses saveProfilerStack by positioning on the first zip entry, without checking its name,
   * and parsing the stack from it.
   */
  public static ProfilerStack getProfilerStack(StartablePluginHistory startablePluginHistory) {
    try {
      ZipInputStream zis = new ZipInputStream(startablePluginHistory.getProfilerData().toInputStream());
      zis.getNextEntry();
      try {
        return Profiler.readProfilerStack(zis);
      }
      finally {
        zis.closeEntry();
        zis.close();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
