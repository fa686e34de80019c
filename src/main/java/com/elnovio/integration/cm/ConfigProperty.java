package com.elnovio.integration.cm;

import java.util.Map;

/**
 * One configuration property of an inbound integration component: the key it is stored under in
 * the component's properties, and the value used when it is absent.
 */
public class ConfigProperty {

  private final String _name;
  private final String _defaultValue;

  public ConfigProperty(String name, String defaultValue) {
    _name = name;
    _defaultValue = defaultValue;
  }

  public String getName() {
    return _name;
  }

  /**
   * @return the property's value in the given properties as text, or its default when absent
   */
  public String get(Map<String, Object> props) {
    Object value = props.get(_name);
    return value == null ? _defaultValue : String.valueOf(value);
  }
}
