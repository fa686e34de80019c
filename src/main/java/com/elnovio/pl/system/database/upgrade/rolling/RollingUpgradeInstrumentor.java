/*
 * Brackets a rolling upgrade's database work with profiling and log capture. recordStartOfUpgrade
 * comes first: it sets the default key generator, optionally starts a full upgrade, enters
 * profiling, attaches a log appender to the database upgrade category, and records the start of
 * database work in a bootstrap transaction. recordEndOfUpgrade reverses this. It detaches the
 * appender and, when the latest upgrade entry still shows database work in progress, exits
 * profiling and stores the zipped stack as it ends that work.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.schema.UpgradeInstrumentor;
import com.elnovio.pl.system.database.schema.UpgradeProfilerLogAppender;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerStack;
import gw.api.system.PLLoggerCategory;
import gw.api.tools.UpgradeInfoPageHelper;
import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * An implementation of UpgradeInstrumentor for the rolling upgrade process.
 * <p>
 * This implementation records the duration and any profiler logs of each
 * database upgrade phase to the upgradeentry table.
 */
final class RollingUpgradeInstrumentor extends UpgradeInstrumentor {

  UpgradeInfoPageHelper _upgradeInfoPageHelper = new UpgradeInfoPageHelper();
  private boolean _profilingEntered;
  private UpgradeProfilerLogAppender _logAppender;

  public RollingUpgradeInstrumentor() {
    super(PLLoggerCategory.SERVER_ROLLING_UPGRADE);
  }

  RollingUpgradeInstrumentor(Logger logger) {
    super(logger);
  }

  public void recordStartOfUpgrade(final boolean startFullUpgrade) {
    initializeKeyGenerator();

    // The full-upgrade transition is skipped when the flag is false.
    if (startFullUpgrade) {
      UpgradeStateMachine.startFullUpgrade(false, MetadataDependencies.getMetadataProperties());
    }
    Profiler.enterProfiling(UpgraderContext.UPGRADE_ENTRY_POINT, "Rolling Upgrader", false, false, false, false, 0, false);
    // Set right after entering, so recordEndOfUpgrade knows there is a profiling session to exit.
    _profilingEntered = true;
    _logAppender = new UpgradeProfilerLogAppender();
    LoggingSystemProvider.get().addAppender(PLLoggerCategory.SERVER_DATABASE_UPGRADE, _logAppender);

    try {
      // The local build version and config fingerprint are recorded with the start of database
      // work; a TransactionException is rethrown unchecked.
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(() ->
        UpgradeStateMachine.startDatabaseWork(
          MetadataDependencies.getMetadataProperties(),
          LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationBuildVersion(),
          LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationFingerprint()))
      );
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }

  }

  private void initializeKeyGenerator() {
    ((StandardDatabase)DatabaseDependencies.getDatabase()).setDefaultKeyGenerator();
  }

  public void recordEndOfUpgrade() {
    if (_logAppender != null) {
      LoggingSystemProvider.get().removeAppender(PLLoggerCategory.SERVER_DATABASE_UPGRADE, _logAppender);
      // Cleared so a repeated call does not remove the appender a second time.
      _logAppender = null;
    }

    if (_profilingEntered) {
      // Profiling is only exited when the latest entry still shows database work in progress; in
      // any other status endDatabaseWork is not called.
      if (UpgradeStateMachine.getUpgradeStatus(UpgradeStateMachine.getMostRecentUpgradeEntry()) == UpgradeStateMachine.UpgradeStatus.DatabaseWorkInProgress) {
        final ProfilerStack stack = Profiler.exitProfiling();
        final Blob profilerData = convertStackToBlob(stack);
        UpgradeStateMachine.endDatabaseWork(profilerData, true);
      }
    }
  }

  /**
   * Writes the stack as text into a zip with one entry named "stack", and the try-with-resources
   * closes the writer before baos is read. On IOException the error is logged and null is
   * returned, and endDatabaseWork then receives that null.
   */
  private Blob convertStackToBlob(final ProfilerStack stack) {
    try {
      @SuppressWarnings("resource")
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final ZipOutputStream out = new ZipOutputStream(baos);
      final ZipEntry zipEntry = new ZipEntry("stack");
      out.putNextEntry(zipEntry);
      try (final CheckedPrintWriter writer = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(out))) {
        InternalMethods.asProfilerStackInternal(stack).write(writer);
      }
      assert baos.size() > 0;
      return new Blob(baos.toByteArray());
    } catch (IOException e) {
      PLLoggerCategory.SERVER_ROLLING_UPGRADE.error("Could not save Profiler stack", e);
    }
    return null;
  }
}
