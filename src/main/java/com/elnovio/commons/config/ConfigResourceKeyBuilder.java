package com.elnovio.commons.config;

/**
 * T is the concrete builder type, so chained setters return it and build() stays reachable. The
 * unchecked casts rely on that.
 */
public abstract class ConfigResourceKeyBuilder<T extends ConfigResourceKeyBuilder> {
  protected String _path;
  protected String _name;
  protected String _desc;
  protected boolean _required;
  protected boolean _locked;
  protected String _overridingSysProp;

  ConfigResourceKeyBuilder(String name, String path) {
    _name = name;
    _path = path;
  }

  public T required() {
    _required = true;
    //noinspection unchecked
    return (T) this;
  }

  public T locked() {
    _locked = true;
    //noinspection unchecked
    return (T) this;
  }

  /**
   * A repeated call replaces the earlier description.
   */
  public T desc(String description) {
    _desc = description;
    //noinspection unchecked
    return (T) this;
  }

  /**
   * The key's location can then be given by the system property of that name, ahead of the modules.
   */
  public T withOverridingSysProp(String sysPropName) {
    _overridingSysProp = sysPropName;
    //noinspection unchecked
    return (T) this;
  }

}
