package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A column selected by a derived table (an inline view), with the alias it has there.
 */
@PublishInGosu
public class BeforeUpgradeDerivedTableColumn {

  private final IBeforeUpgradeColumnRef _columnRef;
  private final String _alias;

  public BeforeUpgradeDerivedTableColumn(IBeforeUpgradeColumnRef columnRef, String alias) {
    _columnRef = columnRef;
    _alias = alias;
  }

  public IBeforeUpgradeColumnRef getColumnRef() {
    return _columnRef;
  }

  public IBeforeUpgradeColumn getColumn() {
    return _columnRef.getColumn();
  }

  public String getAlias() {
    return _alias;
  }
}
