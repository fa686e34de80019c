package gw.plugin.cluster;

/**
 * Describes one of the additional statistics a transport reports in its other stats map.
 */
public class StatisticsAttributeInfo {
  private final String _name;
  private final String _description;
  private final Class<?> _type;

  public StatisticsAttributeInfo(String name, String description, Class<?> type) {
    _name = name;
    _description = description;
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }

  public Class<?> getType() {
    return _type;
  }
}
