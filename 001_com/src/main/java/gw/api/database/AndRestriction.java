/*
 * A restriction whose getDbRestriction wraps the inherited database restriction in a new AND
 * restriction, built afresh on each call, through createAndRestriction.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.impl.DBRestriction;

class AndRestriction<T extends KeyableBean> extends Restriction<T>
{
  AndRestriction( Query<T> origQuery, Table<T> origTable, DBRestriction dbRestriction )
  {
    super( origQuery, origTable, dbRestriction );
  }

  protected DBRestriction getDbRestriction()
  {
    return (DBRestriction) super.getDbRestriction().createAndRestriction();
  }
}
