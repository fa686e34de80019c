package com.elnovio.pl.clock.internal;

import static org.junit.Assert.assertTrue;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.database.DBClock;
import com.elnovio.pl.system.dependency.CommonDependenciesImpl;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.server.ServerModeImpl;
import com.elnovio.pl.system.service.GWEnvironmentImpl;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The advancing testing clock plug-in, started with the server_start_time system property on the batch server
 * (the configuration module's default server "local" has the batch role): it reads the configured start time,
 * then moves on with real time.
 */
public class AdvancingFullTestingClockTest {
  private static final String START_TIME = "01/02/2020-10:00:00";

  @BeforeClass
  public static void startServerDependencies() {
    System.setProperty("server_start_time", START_TIME);
    // As the server starts: the configuration modules, then the dependencies the clock uses.
    ConfigFileAccess.init(new File("src/main/webapp/modules/modules.xml"));
    GWEnvironmentImpl.init();
    ServerModeImpl.init();
    CommonDependenciesImpl.init();
    DBClock.init();
    CustomizableSystemClock.init();
  }

  @AfterClass
  public static void clearStartTime() {
    System.clearProperty("server_start_time");
  }

  @Test
  public void startsAtTheConfiguredTimeAndAdvances() throws Exception {
    long configured = new SimpleDateFormat("MM/dd/yyyy-HH:mm:ss").parse(START_TIME).getTime();
    // As the OSGi runtime creates the component, then the plug-in is started.
    AdvancingFullTestingClock clock = new AdvancingFullTestingClock();
    clock.start(null, true);

    long first = clock.getCurrentTime();
    Thread.sleep(300);
    long second = clock.getCurrentTime();

    assertTrue("first reading " + first, Math.abs(first - configured) < 5000);
    assertTrue("advanced by " + (second - first), second - first >= 300 && second - first < 5000);
  }
}
