package com.elnovio.pl.system.database.upgrade;

/**
 * A group of predicates of which at least one must hold.
 */
class BeforeUpgradeOrRestriction extends BeforeUpgradeRestriction {

  BeforeUpgradeOrRestriction(IQueryableTable queryableTable) {
    super(queryableTable);
  }

  @Override
  String getOperator() {
    return "OR";
  }
}
