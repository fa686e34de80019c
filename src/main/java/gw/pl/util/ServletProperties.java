package gw.pl.util;

import java.io.File;

/**
 * Where the web application runs: its context root and temp directories, set by the servlet that
 * starts the server.
 */
public class ServletProperties {
  private static File _webappContextRootDir;
  private static File _webappContextTempDir;
  private static boolean _runningInAppServer;

  protected ServletProperties() {
  }

  /**
   * Null until the server has set it, e.g. when not running in a servlet container.
   */
  public static File getWebappContextRootDir() {
    return _webappContextRootDir;
  }

  public static void setWebappContextRootDir(File dir) {
    _webappContextRootDir = dir;
  }

  /**
   * The servlet container's temp directory for this application, or the system temp directory when
   * none has been set.
   */
  public static File getWebappContextTempDir() {
    return _webappContextTempDir != null ? _webappContextTempDir : getSystemTempDir();
  }

  public static void setWebappContextTempDir(File dir) {
    _webappContextTempDir = dir;
  }

  public static File getSystemTempDir() {
    return new File(System.getProperty("java.io.tmpdir"));
  }

  public static void setRunningInAppServer() {
    _runningInAppServer = true;
  }

  public static boolean isRunningInAppServer() {
    return _runningInAppServer;
  }
}
