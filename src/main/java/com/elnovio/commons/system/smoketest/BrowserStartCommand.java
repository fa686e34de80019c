package com.elnovio.commons.system.smoketest;

import com.elnovio.util.GWProperties;

import org.apache.commons.lang.ObjectUtils;

/**
 * Represents a commandline argument passed to Selenium Server instance to start a particular web browser.
 * This holds a name of the browser and a command used to start the web browser.
 */
public class BrowserStartCommand {

  /**
   * isFirefox compares command, not name.
   */
  public final String name;
  public final String command;

  /**
   * A commandline argument to start a firefox browser
   */
  public static final BrowserStartCommand FIREFOX_COMMAND = new BrowserStartCommand("Firefox", "*firefox");

  /**
   * A commandline argument to start an IE browser
   */
  public static final BrowserStartCommand IE_COMMAND = new BrowserStartCommand("IE", "*iexplore \"C:\\Program Files (x86)\\Internet Explorer\\iexplore.exe\"");

  /**
   * A commandline argument to start an IE browser on PCs with path without (x86) custom programs path
   */
  public static final BrowserStartCommand IE_COMMAND_WITH_PATH = new BrowserStartCommand("IE", "*iexplore \"C:\\Program Files\\Internet Explorer\\iexplore.exe\"");

  /**
   * The default web browser. It'll set IE if Smoketests are running on Windows and Firefox if it isn't.
   * You can choose which browser to use by setting the "selenium.browser" property
   * to "firefox" or "iexplore".
   */
  public static BrowserStartCommand DEFAULT_BROWSER_START_CMD;

  static {

    // The property is compared case-insensitively, with an empty default. When it is unset,
    // Windows gets IE_COMMAND and other systems get Firefox. "firefox" overrides on Windows, and
    // "iexplore" elsewhere picks IE_COMMAND_WITH_PATH.
    if (isRunningOnWindows()) {
      DEFAULT_BROWSER_START_CMD = "firefox".equalsIgnoreCase(GWProperties.instance().getProperty("selenium.browser", "")) ? FIREFOX_COMMAND : IE_COMMAND;
    } else {
      DEFAULT_BROWSER_START_CMD = "iexplore".equalsIgnoreCase(GWProperties.instance().getProperty("selenium.browser", "")) ? IE_COMMAND_WITH_PATH : FIREFOX_COMMAND;
    }
  }

  protected static boolean isRunningOnWindows() {
    // Any os.name containing "win", in any case, counts as Windows.
    return System.getProperty("os.name").toLowerCase().indexOf("win") != -1;
  }

  /**
   *  An array of browsers that may be started by Selenium
   */
  public static final BrowserStartCommand[] BROWSER_COMMANDS = {IE_COMMAND, FIREFOX_COMMAND, IE_COMMAND_WITH_PATH};

  /**
   * Instances come only from the constants here or from createCustomBrowserStartCommand.
   */
  private BrowserStartCommand(String name, String command) {
    this.name = name;
    this.command = command;
  }

  /**
   * Returns the name of this browser.
   *
   * @return the name of this browser, such as "IE" or "Firefox".
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Check if the web browser is firefox.
   *
   * @return true if the web browser is firefox. Otherwise, false.
   */
  public boolean isFirefox() {
    // ObjectUtils.equals is null-safe. A custom command equal to "*firefox" also counts as
    // Firefox.
    return ObjectUtils.equals(command, FIREFOX_COMMAND.command);
  }

  /**
   * Creates a custom BrowserStartCommand
   *
   * @param browserStartCmd the command used to start the web browser
   * @return a web browser start command
   */
  public static BrowserStartCommand createCustomBrowserStartCommand(String browserStartCmd) {
    // Every custom command gets the name "Custom", so toString cannot tell custom commands apart.
    return new BrowserStartCommand("Custom", browserStartCmd);
  }
}
