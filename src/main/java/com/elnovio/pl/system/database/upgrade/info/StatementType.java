package com.elnovio.pl.system.database.upgrade.info;

/**
 * Kind of a data-changing upgrade statement, taken from the before-upgrade builder that issued it.
 */
enum StatementType {
  Update,
  InsertSelect
}
