package com.elnovio.commons.system.smoketest.browser;

import com.elnovio.commons.system.smoketest.browser.type.BrowserType;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.GWProperties;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link BrowserAutomatorLaunchConfig} defines the configuration that will be used to launch
 * a browser during automated browser testing.
 * <p>
 * The configuration is read from the properties {@value #BROWSER_TYPE_PROPERTY}, {@value #BROWSER_PATH_PROPERTY}
 * and {@value #FIREFOX_PROFILE_PATH_PROPERTY}.
 *
 * @see #getCurrent()
 */
public class BrowserAutomatorLaunchConfig {
  /**
   * The property that defines the type of browser to be used.
   *
   * An example of the property/value pair is
   * <ul>
   *   <li>selenium.browser=iexplore</li>
   * </ul>
   */
  private static final String BROWSER_TYPE_PROPERTY = "selenium.browser";

  /**
   * The property that defines the path to the browser that will be launched.
   * It is only read when a supported browser type has been declared.
   *
   * An example of the property/value pair is
   * <ul>
   *   <li>selenium.browser.path=/Applications/Firefox.app/Contents/MacOS/firefox</li>
   * </ul>
   */
  private static final String BROWSER_PATH_PROPERTY = "selenium.browser.path";

  /**
   * If the browser to be launched is Firefox, the property {@code selenium.firefox.profile}
   * is read in to specify the path to the Firefox profile.
   * <p>
   * An example of the property/value pair is
   * <ul>
   *   <li>selenium.firefox.profile=/xxx</li>
   * </ul>
   */
  private static final String FIREFOX_PROFILE_PATH_PROPERTY = "selenium.firefox.profile";

  /**
   * The configuration that will be used when launching browsers during smoke testing per the current
   * properties.
   */
  private static BrowserAutomatorLaunchConfig _browserLaunchConfig = initBrowserAutomatorLaunchConfig();

  static {
    // The field initializer above appears earlier in the text, so it has already run when this
    // block logs the configuration.
    PLLoggerCategory.TEST_BROWSER.info("The browser used for browser automated testing has been initialized to [" + _browserLaunchConfig + "].");
  }

  /**
   * Gets the current browser launch configuration.
   * <p>
   * The browser type is always defined: if the {@value #BROWSER_TYPE_PROPERTY} property is not declared or does not
   * name a supported browser type, Firefox is used and the {@value #BROWSER_PATH_PROPERTY} property is not read.
   * <p>
   * The supported values of {@value #BROWSER_TYPE_PROPERTY} are {@code firefox}, {@code chrome}, {@code iexplore}
   * and {@code ie_debug}, compared without regard to case.
   *
   * @see #BROWSER_TYPE_PROPERTY
   * @see #BROWSER_PATH_PROPERTY
   */
  public static BrowserAutomatorLaunchConfig getCurrent() {
    return _browserLaunchConfig;
  }

  /**
   * Re-reads the properties that define the configuration used to launch a browser and replaces the
   * configuration returned by {@link #getCurrent()}.
   *
   * @see #BROWSER_TYPE_PROPERTY
   * @see #BROWSER_PATH_PROPERTY
   */
  public static void resetBrowserAutomatorLaunchConfig() {
    // Earlier instances are not changed. Callers holding one keep the old values, and only later
    // getCurrent calls see the new configuration.
    _browserLaunchConfig = initBrowserAutomatorLaunchConfig();
    PLLoggerCategory.TEST_BROWSER.info("The browser used for browser automated testing has been reinitialized to [" + _browserLaunchConfig + "].");
  }

  /**
   * Builds the browser launch configuration from the current properties.
   *
   * @see #BROWSER_TYPE_PROPERTY
   * @see #BROWSER_PATH_PROPERTY
   */
  private static BrowserAutomatorLaunchConfig initBrowserAutomatorLaunchConfig() {
    BrowserType browserType = initBrowserType();
    Path browserPath = null;

    // An unsupported value lands here as well as a missing one. In both cases
    // selenium.browser.path is ignored, so a browser path takes effect only when a supported type
    // is declared, including firefox.
    if (browserType == null) {
      // No supported browser type was declared, so default to Firefox without a browser path.
      browserType = BrowserType.FIREFOX;
      PLLoggerCategory.TEST_BROWSER.info("The browser automator type has defaulted to [" + browserType.getName() + "].");
    } else {
      // A browser type was specified, so read the optional path to the browser.
      browserPath = initBrowserPath();
    }

    // Read for Firefox whether it was declared or defaulted.
    Path firefoxProfilePath = initFirefoxProfilePath(browserType);

    return new BrowserAutomatorLaunchConfig(browserType, browserPath, firefoxProfilePath);
  }

  private static BrowserType initBrowserType() {
    BrowserType browserType = null;
    String browserTypePropertyValue = GWProperties.instance().getProperty(BROWSER_TYPE_PROPERTY);
    Map<String, BrowserType> supportedBrowserTypes = initSupportedBrowserAutomatorTypes();

    if (browserTypePropertyValue == null) {
      PLLoggerCategory.TEST_BROWSER.info("The browser automator type property [" + BROWSER_TYPE_PROPERTY + "] has not been declared.  " + getSupportedBrowserTypesMessage(supportedBrowserTypes));
    } else {
      PLLoggerCategory.TEST_BROWSER.info("The browser automator type property [" + BROWSER_TYPE_PROPERTY + "=" + browserTypePropertyValue + "] has been declared.");
      // The declared value may not match any supported type, in which case null is returned.
      browserType = supportedBrowserTypes.get(browserTypePropertyValue.toLowerCase());
      checkBrowserType(browserType, browserTypePropertyValue, supportedBrowserTypes);
    }

    return browserType;
  }

  private static Map<String, BrowserType> initSupportedBrowserAutomatorTypes() {
    // LinkedHashMap keeps insertion order, so messages list the types as firefox, chrome,
    // iexplore, ie_debug.
    Map<String, BrowserType> supportedBrowserAutomatorTypes = new LinkedHashMap<String, BrowserType>();

    supportedBrowserAutomatorTypes.put("firefox", BrowserType.FIREFOX);
    supportedBrowserAutomatorTypes.put("chrome", BrowserType.CHROME);
    supportedBrowserAutomatorTypes.put("iexplore", BrowserType.INTERNET_EXPLORER);
    supportedBrowserAutomatorTypes.put("ie_debug", BrowserType.INTERNET_EXPLORER_DEBUG);
    return supportedBrowserAutomatorTypes;
  }

  /**
   * This only warns. The null type is returned unchanged and the caller then defaults to Firefox.
   */
  private static void checkBrowserType(final BrowserType browserType, final String browserTypePropertyValue, final Map<String, BrowserType> supportedBrowserTypes) {
    if (browserType == null) {
      StringBuilder message = new StringBuilder();
      message.append("The browser automator type property value [").append(browserTypePropertyValue).append("] ");
      message.append("is not a supported browser type.");
      message.append("  ").append(getSupportedBrowserTypesMessage(supportedBrowserTypes));
      PLLoggerCategory.TEST_BROWSER.warn(message.toString());
    }
  }

  /**
   * Produces "The supported browser types are [firefox, chrome, iexplore, ie_debug]." for the map
   * built above.
   */
  private static String getSupportedBrowserTypesMessage(final Map<String, BrowserType> supportedBrowserTypes) {
    StringBuilder supportedBrowserTypesMessage = new StringBuilder();
    supportedBrowserTypesMessage.append("The supported browser types are [");
    Iterator<String> keys = supportedBrowserTypes.keySet().iterator();
    while (keys.hasNext()) {
      supportedBrowserTypesMessage.append(keys.next());
      if (keys.hasNext()) {
        supportedBrowserTypesMessage.append(", ");
      }
    }
    supportedBrowserTypesMessage.append("].");
    return supportedBrowserTypesMessage.toString();
  }

  private static Path initBrowserPath() {
    Path browserPath = null;
    String browserPathPropertyValue = GWProperties.instance().getProperty(BROWSER_PATH_PROPERTY);

    if (browserPathPropertyValue == null) {
      PLLoggerCategory.TEST_BROWSER.info("The browser automator path property [" + BROWSER_PATH_PROPERTY + "] has not been declared.");
    } else {
      PLLoggerCategory.TEST_BROWSER.info("The browser automator path property [" + BROWSER_PATH_PROPERTY + "=" + browserPathPropertyValue + "] has been declared.");
      // A value that is not a valid path throws InvalidPathException. During static initialization
      // that makes the class fail to load.
      browserPath = Paths.get(browserPathPropertyValue);
    }

    return browserPath;
  }

  private static Path initFirefoxProfilePath(final BrowserType browserType) {
    Path firefoxProfilePath = null;

    if (browserType == BrowserType.FIREFOX) {
      String firefoxProfilePathPropertyValue = GWProperties.instance().getProperty(FIREFOX_PROFILE_PATH_PROPERTY);

      if (firefoxProfilePathPropertyValue == null) {
        PLLoggerCategory.TEST_BROWSER.info("The Firefox profile path property [" + FIREFOX_PROFILE_PATH_PROPERTY + "] has not been declared.");
      } else {
        PLLoggerCategory.TEST_BROWSER.info("The Firefox profile path property [" + FIREFOX_PROFILE_PATH_PROPERTY + "=" + firefoxProfilePathPropertyValue + "] has been declared.");
        firefoxProfilePath = Paths.get(firefoxProfilePathPropertyValue);
      }
    }

    return firefoxProfilePath;
  }

  private final BrowserType _browserType;

  private final Path _browserPath;

  private final Path _firefoxProfilePath;

  /**
   * No defaults are applied here. browserType must be non-null because toString calls getName on
   * it. Either path may be null.
   */
  public BrowserAutomatorLaunchConfig(final BrowserType browserType, final Path browserPath, final Path firefoxProfilePath) {
    _browserType = browserType;
    _browserPath = browserPath;
    _firefoxProfilePath = firefoxProfilePath;
  }

  public BrowserType getBrowserType() {
    return _browserType;
  }

  public Path getBrowserPath() {
    return _browserPath;
  }

  public Path getFirefoxProfilePath() {
    return _firefoxProfilePath;
  }

  @Override
  public String toString() {
    // Gives "browser type=<name>, browser path=<path or null>", followed by ", firefox profile
    // path=<path or null>" only for Firefox.
    StringBuilder browserAutomatorLaunchConfig = new StringBuilder();

    BrowserType browserType = getBrowserType();
    addBrowserTypeInfo(browserAutomatorLaunchConfig, browserType);
    addBrowserPathInfo(browserAutomatorLaunchConfig);
    addFirefoxProfilePathinfo(browserAutomatorLaunchConfig, browserType);

    return browserAutomatorLaunchConfig.toString();
  }

  private BrowserType addBrowserTypeInfo(final StringBuilder browserAutomatorLaunchConfig, final BrowserType browserType) {
    browserAutomatorLaunchConfig.append("browser type=");
    browserAutomatorLaunchConfig.append(browserType.getName());

    return browserType;
  }

  private void addBrowserPathInfo(final StringBuilder browserAutomatorLaunchConfig) {
    browserAutomatorLaunchConfig.append(", browser path=");
    Path browserPath = getBrowserPath();
    String browserPathStr = null;
    if (browserPath != null) {
      browserPathStr = browserPath.toString();
    }
    // StringBuilder.append of a null String writes "null", so an absent path shows as browser
    // path=null.
    browserAutomatorLaunchConfig.append(browserPathStr);
  }

  private void addFirefoxProfilePathinfo(final StringBuilder browserAutomatorLaunchConfig, final BrowserType browserType) {
    if (browserType == BrowserType.FIREFOX) {
      browserAutomatorLaunchConfig.append(", firefox profile path=");
      Path firefoxProfilePath = getFirefoxProfilePath();
      String firefoxProfilePathStr = null;
      if (firefoxProfilePath != null) {
        firefoxProfilePathStr = firefoxProfilePath.toString();
      }
      browserAutomatorLaunchConfig.append(firefoxProfilePathStr);
    }
  }
}
