package com.elnovio.modules.path;

/**
 * Gives the resource locator for the environment the application runs in, as found by
 * EnvironmentDetector: a development tree or a configuration environment.
 */
public class ResourceLocatorFinder {
  private static IResourceLocator _locator;

  protected ResourceLocatorFinder() {
  }

  public static synchronized IResourceLocator get() {
    if (_locator == null) {
      EnvironmentDetector detector = new EnvironmentDetector();
      switch (detector.getEnvironment()) {
        case DEV:
          _locator = new DevEnvironmentResourceLocator(detector.getApplicationRootFolder());
          break;
        case CONFIG:
          _locator = new ConfigEnvironmentResourceLocator(detector.getApplicationRootFolder());
          break;
        default:
          throw new IllegalStateException("No resource locator for the " + detector.getEnvironment() + " environment");
      }
    }
    return _locator;
  }
}
