package gw.pl.util;

/**
 * The settings given to this process as system properties (-Dname=value).
 */
public class GWProperties {
  private static final GWProperties INSTANCE = new GWProperties();

  protected GWProperties() {
  }

  public static GWProperties instance() {
    return INSTANCE;
  }

  /**
   * Null when the property is not set.
   */
  public String getProperty(String name) {
    return System.getProperty(name);
  }

  public String getProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }
}
