package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * One column of an ORDER BY in a before-upgrade select: a column name, a column or a column ref,
 * with its direction.
 */
@PublishInGosu
public class BeforeUpgradeOrderBy {

  public enum Order {
    ASCENDING,
    DESCENDING
  }

  private final Object _column;
  private final Order _order;

  /**
   * Orders ascending by the column.
   */
  public BeforeUpgradeOrderBy(Object column) {
    this(column, Order.ASCENDING);
  }

  public BeforeUpgradeOrderBy(Object column, Order order) {
    _column = column;
    _order = order;
  }

  public Object getColumn() {
    return _column;
  }

  public Order getOrder() {
    return _order;
  }
}
