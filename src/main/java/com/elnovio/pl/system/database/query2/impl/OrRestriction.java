/*
 * A restriction used for OR groups. It reuses the inherited restriction behaviour but replaces the
 * DB restriction with the one returned by createOrRestriction on the inherited DB restriction.
 * That call happens each time getDbRestriction is read. All four join methods throw
 * IllegalStateException, so no table can be joined from an OR restriction.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.impl.DBRestriction;

import gw.api.database.Query;
import gw.api.database.Table;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;

class OrRestriction<T extends Bean> extends RestrictionImpl<T> {

  OrRestriction(Query<T> origQuery, TableImpl<T> origTable, DBRestriction dbRestriction) {
    super(origQuery, origTable, dbRestriction);
  }

  @Override
  protected DBRestriction getDbRestriction() {
    // The result of createOrRestriction is cast to DBRestriction; a result of any other type fails
    // with ClassCastException.
    return (DBRestriction) super.getDbRestriction().createOrRestriction();
  }

  @Override
  public Table<T> join(ILinkPropertyInfo column) {
    throw new IllegalStateException(DisplayKey.get("Java.Database.Query.CannotJoinOrs"));
  }

  @Override
  public Table<T> joinAgain(ILinkPropertyInfo column) {
    throw new IllegalStateException(DisplayKey.get("Java.Database.Query.CannotJoinOrs"));
  }

  @Override
  public Table<T> join(IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable) {
    throw new IllegalStateException(DisplayKey.get("Java.Database.Query.CannotJoinOrs"));
  }

  @Override
  public Table<T> outerJoin(ILinkPropertyInfo column) {
    throw new IllegalStateException(DisplayKey.get("Java.Database.Query.CannotJoinOrs"));
  }
}
