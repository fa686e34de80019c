/*
 * Finds the LoadErrorRow records that belong to this error by matching their error ID column
 * against this error's ErrorID. One base query is built, then either returned whole or narrowed to
 * rows whose LUWID is not null.
 */
package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.staging.LoadError;
import com.elnovio.pl.system.staging.LoadErrorRow;
import com.elnovio.pl.system.staging.gen.LoadErrorStub;

import gw.api.database.IQueryBeanResult;

/*
 * Represents any insert-select or integrity check execution errors.
 * <p>
 * PERMISSIONS
 * LOCALIZATION
 * FINDERS
 */

public class LoadErrorImpl extends LoadErrorStub implements LoadError {

  public IQueryBeanResult getLoadErrorRows() {
    Query q = getBaseLoadErrorRowQuery();
    return q.getProcessor();
  }

  public boolean isLUWIDErrorRowPresent() {
    Query rowQuery = getBaseLoadErrorRowQuery();
    rowQuery.getPrimaryTableObject().getRestriction()
        .createAndRestriction().compare(LoadErrorRow.LUWID_PROP.get(), Relop.NE_RELOP, null, true);
    // Only existence matters: any first result means at least one row has a LUWID, and null means
    // none does.
    Object firstResult = rowQuery.getProcessor().getFirstResult();
    return firstResult != null;
  }

  /**
   * Each call builds a new query, so the LUWID restriction added in isLUWIDErrorRowPresent never
   * carries over into getLoadErrorRows.
   */
  private Query getBaseLoadErrorRowQuery() {
    Integer errorID = getErrorID();
    Query q = new QueryImpl(LoadErrorRow.TYPE.get());
    q.getPrimaryTableObject().getRestriction()
        .compare(LoadErrorRow.ERRORID_PROP.get(), Relop.EQ_RELOP, errorID, true);
    return q;
  }
}
