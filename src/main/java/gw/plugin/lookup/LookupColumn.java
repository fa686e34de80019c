package gw.plugin.lookup;

import gw.lang.PublishInGosu;

/**
 * A value of one attribute of a lookup table, used both as a search filter and as a result.
 */
@PublishInGosu
public class LookupColumn {
  private final LookupMetaColumn _metaColumn;
  private final Object _value;

  public LookupColumn(LookupMetaColumn metaColumn, Object value) {
    _metaColumn = metaColumn;
    _value = value;
  }

  public LookupMetaColumn getMetaColumn() {
    return _metaColumn;
  }

  public Object getValue() {
    return _value;
  }
}
