/*
 * Writes HTML script tags that load two smoke test JavaScript libraries into a page, but only when
 * the server runs in development mode. Each URL joins the web controller's JavaScript directory, a
 * library path and a version query suffix.
 */
package com.elnovio.pl.web.internaltools.smoketest;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import java.io.IOException;
import java.io.Writer;

public class SmokeTestDriver
{
  private static final String SMOKETEST_RECORDER_JS_LIB = "smoketest/Recorder.js";
  private static final String TEST_JS_LIB = "smoketest/Test.js";
  /**
   * Evaluated once when the class loads, so every URL written afterwards carries the same ?ver=
   * value taken from the server's app version.
   */
  private static final String JS_FILE_PARAM_SUFFIX = "?ver=" + InitTab.getInstance().getServerVersion().getAppVersion();

  public static boolean isSmokeTestingEnabled()
  {
    return PLDependencies.getServerMode().isDev();
  }

  public static void insertSmokeTestJavaScript( Writer out )
  {
    if( !isSmokeTestingEnabled() )
    {
      return;
    }
    // Test.js is written before Recorder.js, so the page lists them in that order.
    importJavaScriptFile( out, PLDependencies.getWebController().getJavascriptDir() + TEST_JS_LIB + JS_FILE_PARAM_SUFFIX );
    importJavaScriptFile( out, PLDependencies.getWebController().getJavascriptDir() + SMOKETEST_RECORDER_JS_LIB + JS_FILE_PARAM_SUFFIX );
  }

  private static void importJavaScriptFile( Writer out, String filename )
  {
    try
    {
      out.write( "<script type=\"text/javascript\" src=\"" + filename + "\"></script>\n" );
    }
    catch( IOException e )
    {
      // Wraps the checked IOException so callers need not declare it; if the first write fails,
      // the second tag is never written.
      throw new RuntimeException( e );
    }
  }
}
