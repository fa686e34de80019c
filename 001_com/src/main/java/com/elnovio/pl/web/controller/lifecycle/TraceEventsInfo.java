/*
 * Writes trace-level performance lines to the UI performance logger for each render and widget
 * event. Each line has the form "PERFLOG-RENDER: USER=..., TS=..., FRAME=..." (widget lines add
 * TYPE and WIDGET), and is built only when trace logging is enabled. The timestamp is the system
 * clock formatted as yyyyMMddHHmmssSSS, which is 17 digits.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.logging.Logger;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.text.SimpleDateFormat;

public class TraceEventsInfo {

  private static final String MSG_PREFIX = "PERFLOG";

  private static final String MSG_RENDER = "RENDER";

  private static final String MSG_WIDGET = "WIDGET";

  private static final Logger LOGGER = PLLoggerCategory.UI_PERFORMANCE;

  private static String getCurrentTimestamp() {
    // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe, across
    // requests.
    return new SimpleDateFormat("yyyyMMddHHmmssSSS")
        .format(PLDependencies.getSystemClock().getDateTime());
  }

  private static String getCurrentUser() {
    // "-none-" is kept whenever the dependencies, the current user or its credential is null.
    String user = "-none-";

    CommonDependencies dependencies = PLDependencies.getCommonDependencies();
    if (dependencies != null) {
      UserBase userBase = dependencies.getCurrentUser();
      if (userBase != null) {
        Credential credential = userBase.getCredential();
        if (credential != null) {
          user = credential.getUserName();
        }
      }
    }
    return user;
  }

  public static void processWidget(String frameName, String widgetType,
                                   String widgetInfo) {
    // The check comes first so that user lookup and string building are skipped when trace is off.
    if (LOGGER.isTraceEnabled()) {
      String msg = MSG_PREFIX + "-" + MSG_WIDGET + ": "
          + "USER=" + getCurrentUser()
          + ", TS=" + getCurrentTimestamp()
          + ", FRAME=" + frameName
          + ", TYPE=" + widgetType
          + ", WIDGET=" + widgetInfo;
      LOGGER.trace(msg);
    }
  }

  public static void processRender(String frameName) {
    if (LOGGER.isTraceEnabled()) {
      String msg = MSG_PREFIX + "-" + MSG_RENDER + ": "
          + "USER=" + getCurrentUser()
          + ", TS=" + getCurrentTimestamp()
          + ", FRAME=" + frameName;
      LOGGER.trace(msg);
    }
  }

}
