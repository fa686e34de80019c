/*
 * Writes performance trace lines for widget processing and frame rendering, each tagged with the
 * current user name and a millisecond timestamp. Both entry points check the trace level first, so
 * the user lookup and timestamp formatting only happen when tracing is enabled.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Credential;
import entity.User;

import java.text.SimpleDateFormat;

import org.slf4j.Logger;

public class TraceEventsInfo {

  private static final String MSG_PREFIX = "PERFLOG";
  private static final String MSG_RENDER = "RENDER";
  private static final String MSG_WIDGET = "WIDGET";
  private static final Logger LOGGER = PLLoggerCategory.UI_PERFORMANCE;

  private static String getCurrentTimestamp() {
    // A new formatter on each call, since SimpleDateFormat instances are not thread-safe; the
    // pattern yields 17 digits from year down to milliseconds.
    return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(PLDependencies.getSystemClock().getDateTime());
  }

  private static String getCurrentUser() {
    // "-none-" stays when there are no common dependencies, no current user or no credential.
    String user = "-none-";
    final CommonDependencies dependencies = PLDependencies.getCommonDependencies();
    if (dependencies != null) {
      final User userBase = dependencies.getCurrentUser();
      if (userBase != null) {
        final Credential credential = userBase.getCredential();
        if (credential != null) {
          user = credential.getUserName();
        }
      }
    }
    return user;
  }

  public static void processWidget(String widgetType, String widgetInfo) {
    if (LOGGER.isTraceEnabled()) {
      // Produces a line of the form PERFLOG-WIDGET: USER=name, TS=timestamp, TYPE=widgetType,
      // WIDGET=widgetInfo.
      String msg = MSG_PREFIX + "-" + MSG_WIDGET
          + ": USER=" + getCurrentUser() +
          ", TS=" + getCurrentTimestamp() +
          ", TYPE=" + widgetType +
          ", WIDGET=" + widgetInfo;

      LOGGER.trace(msg);
    }
  }

  public static void processRender(String frameName) {
    if (LOGGER.isTraceEnabled()) {

      // Same layout as widget lines with the RENDER tag and a FRAME field in place of TYPE and
      // WIDGET.
      String msg = MSG_PREFIX + "-" + MSG_RENDER
          + ": USER=" + getCurrentUser() +
          ", TS=" + getCurrentTimestamp() +
          ", FRAME=" + frameName;
      LOGGER.trace(msg);
    }
  }
}
