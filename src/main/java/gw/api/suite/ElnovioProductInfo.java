package gw.api.suite;

/**
 * A product of the suite, as configured in config/suite/suite-config.xml: its name (product code)
 * and the base URL it is reached at.
 */
public class ElnovioProductInfo {
  private final String _name;
  private final String _url;

  public ElnovioProductInfo(String name, String url) {
    _name = name;
    _url = url;
  }

  public String getName() {
    return _name;
  }

  public String getUrl() {
    return _url;
  }

  @Override
  public String toString() {
    return _name + " (" + _url + ")";
  }
}
