/*
 * Lists the error rows of a load error and tests whether any of them has a LUWID. Both methods
 * start from one base query that matches rows by the owner's ErrorID, and the LUWID test narrows
 * that query further.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.staging.LoadErrorPublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import entity.LoadError;
import entity.LoadErrorRow;

import gw.api.database.IQueryBeanResult;

public class LoadErrorImpl extends BeanProxy implements LoadErrorPublicMethods
{
  public LoadErrorImpl(LoadError owner)
  {
    super(owner);
  }

  protected LoadError getOwner()
  {
    return (LoadError) super.getOwner();
  }

  public IQueryBeanResult getLoadErrorRows()
  {
    // Returns the unnarrowed base query, which yields every row with this error's ErrorID.
    Query q = getBaseLoadErrorRowQuery();
    return q.getProcessor();
  }
  
  //A quick way to determine if LUWIDs are present in an error: checks whether any
  //error row has a LUWID.
  public boolean isLUWIDErrorRowPresent()
  {
    Query rowQuery = getBaseLoadErrorRowQuery();
    // Narrows the base query with an AND restriction that keeps only rows whose LUWID is not null.
    rowQuery.getPrimaryTableObject().getRestriction().createAndRestriction()
      .compare(LoadErrorRow.LUWID_PROP.get(), Relop.NE_RELOP, null, true);
    // Only the first match is fetched; any result at all means a LUWID row exists.
    Object firstResult = rowQuery.getProcessor().getFirstResult();
    return firstResult != null;
  }
  
  /**
   * Rows are matched on the ErrorID value copied from the owner, and a new query is built on each
   * call so that narrowing it never changes another caller's query.
   */
  private Query getBaseLoadErrorRowQuery()
  {
    Integer errorID = getOwner().getErrorID();
    Query q = new QueryImpl<LoadErrorRow>(LoadErrorRow.TYPE.get());
    q.getPrimaryTableObject()
               .getRestriction()
               .compare(LoadErrorRow.ERRORID_PROP.get(), Relop.EQ_RELOP, errorID, true);
    return q;
  }
}
