package com.elnovio.pl.system.database.upgrade;

/**
 * A group of predicates that must all hold.
 */
class BeforeUpgradeAndRestriction extends BeforeUpgradeRestriction {

  BeforeUpgradeAndRestriction(IQueryableTable queryableTable) {
    super(queryableTable);
  }

  @Override
  String getOperator() {
    return "AND";
  }
}
