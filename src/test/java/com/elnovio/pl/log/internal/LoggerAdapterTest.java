package com.elnovio.pl.log.internal;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.log.LogReaderService;
import org.osgi.service.log.LogService;

/**
 * The log adapter of the embedded OSGi framework the server starts: once the framework's log reader service is
 * bound, entries logged before (kept in the log history) and after reach the server's logging (log4j) under the
 * "OSGi." category of the bundle that logged them, in the order they were logged.
 */
public class LoggerAdapterTest {

  /** The server's logging destination: keeps "LEVEL category: message" of each event. */
  private static class Destination extends AppenderSkeleton {
    final BlockingQueue<String> _lines = new LinkedBlockingQueue<>();

    @Override
    protected void append(LoggingEvent event) {
      _lines.add(event.getLevel() + " " + event.getLoggerName() + ": " + event.getMessage());
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
      return false;
    }
  }

  @Test
  public void forwardsHistoryAndNewEntriesToTheBundlesCategory() throws Exception {
    // A framework as the server's service manager starts it, here keeping a log history for the adapter to replay.
    Map<String, String> config = new HashMap<>();
    config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    config.put("equinox.log.history.max", "100");
    Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
    framework.start();
    Destination destination = new Destination();
    Logger.getLogger("OSGi").addAppender(destination);
    try {
      BundleContext context = framework.getBundleContext();
      LogService log = context.getService(context.getServiceReference(LogService.class));
      log.log(LogService.LOG_WARNING, "logged before the adapter");

      // As the DS runtime creates the component and binds its reference.
      LoggerAdapter adapter = new LoggerAdapter();
      adapter.setLogReaderService(context.getService(context.getServiceReference(LogReaderService.class)));
      log.log(LogService.LOG_ERROR, "logged after the adapter");

      // The framework hands new entries to its listeners on a thread of its own.
      String category = "OSGi." + context.getBundle().getSymbolicName();
      assertEquals("WARN " + category + ": logged before the adapter", destination._lines.poll(10, TimeUnit.SECONDS));
      assertEquals("ERROR " + category + ": logged after the adapter", destination._lines.poll(10, TimeUnit.SECONDS));
    } finally {
      Logger.getLogger("OSGi").removeAppender(destination);
      framework.stop();
      framework.waitForStop(0);
    }
  }
}
