/*
 * A Restriction whose database restriction comes from calling createOrRestriction on the parent's,
 * freshly on every call instead of caching.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.impl.DBRestriction;

class OrRestriction<T extends KeyableBean> extends Restriction<T> {

  OrRestriction(Query<T> origQuery, Table<T> origTable, DBRestriction dbRestriction) {
    super(origQuery, origTable, dbRestriction);
  }

  @Override
  protected DBRestriction getDbRestriction() {
    return (DBRestriction) super.getDbRestriction().createOrRestriction();
  }

}
