package com.elnovio.pl.system.profiler;

import com.elnovio.commons.profiler.ApplicationContextClient;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.web.config.PCFElement;

import gw.api.profiler.ProfilerFrame;
import gw.api.tools.AWRSnapshotHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Installed as the profiler's application context client through init. The private constructor
 * makes init the only way to create one.
 */
public class PLApplicationContextClientImpl implements ApplicationContextClient {
  /**
   * RUNTIME_PREFIX and RUNTIME_SUFFIX are compile-time constants, so they are already set here
   * even though declared below.
   */
  public static final String APACHE_RUNTIME = makeRuntimeLine("Apache");
  public static final String BEAN_PROXY_RUNTIME = makeRuntimeLine("Bean Proxy");
  public static final String DATABASE_RUNTIME = makeRuntimeLine("Database");
  public static final String GOSU_RUNTIME = makeRuntimeLine("Gosu");
  public static final String PEBBLES_RUNTIME = makeRuntimeLine("Pebbles");
  public static final String REFLECTION_RUNTIME = makeRuntimeLine("Reflection");
  private static final String NEWLINE = "\r\n";
  /**
   * Matches frames in any com.elnovio.<lowercase>.web package, e.g.
   * com.elnovio.pl.web.controller.
   */
  private static final String PEBBLES_CLASS_REGEXP = ".*com\\.guidewire\\.[a-z]*\\.web.*";
  private static final String RUNTIME_PREFIX = "(";
  private static final String RUNTIME_SUFFIX = " Runtime ...)";

  public static void init() {
    Profiler.setApplicationContextClient(new PLApplicationContextClientImpl());
  }

  private PLApplicationContextClientImpl() {
  }

  @Override
  public void addApplicationContextInfo(ProfilerFrame result) {
    // Taken from a new exception, so the trace also contains this client's and the profiler's own
    // frames.
    String fullStackTrace = getFullStackTrace();

    // The following stack trace summarization can be error-prone - make sure we can't throw
    String filteredStackTrace;
    try {
      filteredStackTrace = filterStackTrace(fullStackTrace);
    } catch (Throwable t) {
      filteredStackTrace = "Unable to parse stack trace for profiler.";
    }

    result.setPropertyValue("StackTrace", fullStackTrace);
    result.setPropertyValue("Filtered StackTrace", filteredStackTrace);

    // Can be very useful to know which PCF element is executing
    // when running the profiler. Sometimes this can't be gauged by the stack trace.
    result.setPropertyValue("PCF StackTrace", PCFElement.getPCFElementStackTrace());
  }

  private String getFullStackTrace() {
    StringWriter sw = new StringWriter();
    PrintWriter printWriter = new PrintWriter(sw);
    new RuntimeException().printStackTrace(printWriter);
    printWriter.flush();
    String gwStackTrace = sw.toString();
    return gwStackTrace;
  }

  private String filterStackTrace(String gwStackTrace) {
    ArrayList stringsToConcat = new ArrayList();
    // Splitting on "\n" leaves a trailing "\r" on lines where present; trim removes it.
    String[] strings = gwStackTrace.split("\n");

    // Parse the stack trace backwards - this allows us to easily count
    // how long we have been in each "layer" of the stack (ex: Apache, Database).
    // The first and last lines of the stack trace are skipped.
    for (int i = strings.length - 2; i > 0; i--) {
      String currentLine = strings[i].trim();

      // Apache Runtime
      if (currentLine.startsWith("at org.apache.tomcat")
        || currentLine.startsWith("at org.apache.catalina")) {
        for (; (currentLine.startsWith("at org.apache")
          || currentLine.startsWith("at sun")
          || currentLine.startsWith("at java")
          || currentLine.startsWith("at com.elnovio.pl.web.controller") && currentLine.indexOf("Step.execute(") < 0)
          && i > 0; i--, currentLine = strings[i].trim()) ;

        // The marker goes in once the Apache frames are skipped. The first non-Apache line and any
        // controller lines just above it are kept.
        stringsToConcat.add(0, APACHE_RUNTIME + NEWLINE);

        // add additional non-apache lines right after the Apache Runtime section
        do {
          stringsToConcat.add(0, cleanStacktraceLine(currentLine));
          i--;
          currentLine = strings[i].trim();
        } while (currentLine.startsWith("at com.elnovio.pl.web.controller"));

      }

      // Pebbles Runtime
      if (currentLine.matches(PEBBLES_CLASS_REGEXP)) {
        int initialPebblesRuntimeLine = i;
        for (; currentLine.matches(PEBBLES_CLASS_REGEXP) && i > 0; i--, currentLine = strings[i].trim()) ;

        // First add a virtual frame including the first line of the PCF element
        stringsToConcat.add(0, cleanStacktraceLine(strings[initialPebblesRuntimeLine].trim()));
        // The loop stops on the first non-Pebbles line, so i + 1 is the topmost Pebbles line. With
        // Pebbles on lines 12 down to 9, the loop stops at 8, giving final 9 and initial 12.
        int finalPebblesRuntimeLine = i + 1;

        // Only surface the Pebbles Runtime entry if there are at least 2 lines of Pebbles code
        if (initialPebblesRuntimeLine > finalPebblesRuntimeLine + 1) {
          stringsToConcat.add(0, PEBBLES_RUNTIME + NEWLINE);
        }

        // also add the line which caused us to enter Pebbles runtime
        if (initialPebblesRuntimeLine > finalPebblesRuntimeLine) {
          stringsToConcat.add(0, cleanStacktraceLine(strings[finalPebblesRuntimeLine].trim()));
        }
      }

      // Gosu Runtime
      if (currentLine.startsWith("at gw.internal.gosu.parser")) {
        for (; (currentLine.startsWith("at gw.internal.gosu.parser")
          || currentLine.startsWith("at com.elnovio.commons")
          || currentLine.startsWith("at java.lang")
          || currentLine.startsWith("at sun.reflect"))
          && i > 0; i--, currentLine = strings[i].trim()) ;
        stringsToConcat.add(0, GOSU_RUNTIME + NEWLINE);
      }

      // Bean Proxy Runtime
      if (currentLine.startsWith("at com.elnovio.pl.system.entity.proxy")) {
        for (; currentLine.startsWith("at com.elnovio.pl.system.entity.proxy") && i > 0;
             i--, currentLine = strings[i].trim()) ;

        stringsToConcat.add(0, BEAN_PROXY_RUNTIME + NEWLINE);
      }

      // Database Runtime
      if (currentLine.startsWith("at com.elnovio.pl.system.database")) {
        for (; (currentLine.startsWith("at com.elnovio.pl.system.database")
          || currentLine.startsWith("at com.elnovio.pl.system.transaction")
          || currentLine.startsWith("at com.elnovio.pl.util."))
          && i > 0; i--, currentLine = strings[i].trim()) ;

        stringsToConcat.add(0, DATABASE_RUNTIME + NEWLINE);
      }

      // Reflection Runtime
      if (isReflectLine(currentLine)) {
        // skip past the reflect code to see what classname/method name we called into via reflection
        for (; isReflectLine(currentLine) && i > 0; i--, currentLine = strings[i].trim()) ;

        stringsToConcat.add(0, REFLECTION_RUNTIME + NEWLINE);
      }

      // and lastly, make sure we handle the case where some lines may not have gone through any of the above filters
      // ie, com.elnovio.pl.system.entity.search
      if (currentLine.startsWith("at") && !currentLine.matches(".*\\.profiler\\..*")) {
        stringsToConcat.add(0, cleanStacktraceLine(currentLine));
      }

    }

    // Output starts with a newline, and every entry ends in CRLF.
    StringBuffer outputString = new StringBuffer("\n");
    for (int j = 0; j < stringsToConcat.size(); j++) {
      String s = (String) stringsToConcat.get(j);
      outputString.append(s);
    }
    return outputString.toString();
  }

  private boolean isReflectLine(String currentLine) {
    return currentLine.startsWith("at java.lang.reflect")
        || currentLine.startsWith("at sun.reflect.");
  }

  private static String cleanStacktraceLine(String currentLine) {
    // Expects a trimmed line starting with "at ". A shorter line throws, which the catch in
    // addApplicationContextInfo turns into the fallback text.
    return currentLine.substring(3) + NEWLINE; //remove leading "at "
  }

  private static String makeRuntimeLine(String name) {
    return RUNTIME_PREFIX + name + RUNTIME_SUFFIX;
  }

  /**
   * Recognizes marker lines from makeRuntimeLine, e.g. "(Gosu Runtime ...)". The suffix must come
   * after the opening parenthesis.
   */
  public static boolean isRuntimeLine(String line) {
    return line.startsWith(RUNTIME_PREFIX) && line.indexOf(RUNTIME_SUFFIX) > 0;
  }

  @Override
  public void addClosingStackContextInfo(ProfilerFrame result, long stackStartTime, long stackEndTime) {
    // An AWR range is only looked up when a database and its DB support exist.
    if (DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().getDBSupport() != null) {
      AWRSnapshotHelper helper = new AWRSnapshotHelper();
      if (helper.hasSnapshots()) {
        String awrSnapshotRange = helper.getAWRSnapshotRange(new Date(stackStartTime), new Date(stackEndTime));
        if (!StringUtils.isEmpty(awrSnapshotRange) && !awrSnapshotRange.equals("-")) // dash would mean no range
        {
          result.setPropertyValue("AWR snapshot range", awrSnapshotRange);
        }
      }
    }
  }

  @Override
  public void enableQueryOptimizerTracing(boolean enable) {
    // Needs the database to be initialized. Unlike addClosingStackContextInfo, there is no null
    // check here.
    DatabaseDependencies.getDatabase().getDBSupport()
        .setQueryOptimizerTracingEnabledForThisThread(enable);
  }

  @Override
  public void enableExtendedQueryTracing(boolean enable) {
    DatabaseDependencies.getDatabase().getDBSupport()
        .setExtendedQueryTracingEnabledForThisThread(enable);
  }

  @Override
  public void captureDbmsCounterSnapshots(ProfilerFrame frame, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    DbmsCounterCapture.startCaptureIfNotAlreadyStarted(frame, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  @Override
  public void possiblyStopCaptureIfAlreadyStarted() {
    DbmsCounterCapture.possiblyStopCaptureIfAlreadyStarted();
  }
}
