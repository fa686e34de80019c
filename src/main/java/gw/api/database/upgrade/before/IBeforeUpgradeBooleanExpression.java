package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A group of conditions, added to the restriction it is given; and, or and not combine the group
 * with the conditions around it.
 */
@PublishInGosu
public interface IBeforeUpgradeBooleanExpression {

  void execute(IBeforeUpgradeRestriction restriction);
}
