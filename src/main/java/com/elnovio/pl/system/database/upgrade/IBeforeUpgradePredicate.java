package com.elnovio.pl.system.database.upgrade;

/**
 * A condition of a before-upgrade restriction (comparison, between, like), written into the SQL
 * like any other value term.
 */
interface IBeforeUpgradePredicate extends IQueryableTermRHS {
}
