package com.elnovio.pl.system.database.upgrade;

import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;

/**
 * A column reference as the before-upgrade builders use it: a term that can be written as the
 * target or as a value of a statement.
 */
interface IBeforeUpgradeColumnRefInternal extends IBeforeUpgradeColumnRef, IQueryableTermLHS, IQueryableTermRHS {
}
