package gw.api.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

/**
 * The on-disk report-all flag has a key of its own, which sets that flag and leaves the in-memory
 * one alone.
 */
public class AWRReportUserSettingsFactoryTest {

  @Test
  public void onDiskReportAllKeySetsOnlyTheOnDiskFlag() {
    AWRReportUserSettingsFactory factory = new AWRReportUserSettingsFactory();
    Properties props = new Properties();
    props.setProperty("reportAllOnDiskSQLMonitorExecutions", "true");

    factory.applyProperties(props);

    assertTrue(factory.getAwrReportUserSettings().isOnDiskSQLMonitorIncludeAllExecutions());
    assertFalse(factory.getAwrReportUserSettings().isInMemorySQLMonitorIncludeAllExecutions());
  }
}
