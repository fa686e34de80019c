/*
 * A restriction that hands out the parent's database restriction after converting it with
 * createAndRestriction, so queries see it as an AND restriction.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.impl.DBRestriction;

import gw.api.database.Query;
import gw.pl.persistence.core.Bean;

class AndRestriction<T extends Bean> extends RestrictionImpl<T> {

  AndRestriction(Query<T> origQuery, TableImpl<T> origTable, DBRestriction dbRestriction) {
    super(origQuery, origTable, dbRestriction);
  }

  @Override
  protected DBRestriction getDbRestriction() {
    // createAndRestriction runs again on every call, since nothing here caches its result.
    return (DBRestriction) super.getDbRestriction().createAndRestriction();
  }
}
