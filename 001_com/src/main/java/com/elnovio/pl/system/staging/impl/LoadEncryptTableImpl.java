package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.staging.LoadEncryptChunk;
import com.elnovio.pl.system.staging.LoadEncryptTable;
import com.elnovio.pl.system.staging.gen.LoadEncryptTableStub;

import gw.api.database.IQueryBeanResult;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The LoadEncryptTable loader inner entity represents a table being loaded during the pass 4 insert select/encryption portion of the
 * load.
 * <p/>
 * PERMISSIONS        Not applicable
 * LOCALIZATION       Not Applicable
 * FINDERS            By internal table name
 * -> loadOperations.getLoadEncryptTable()   - from load operation
 * By Load History
 * -> loadEncryptTables[n].getLoadEncryptChunks()   - from encryption table details
 */
public class LoadEncryptTableImpl extends LoadEncryptTableStub implements LoadEncryptTable
{

  /**
   * Explicit public no-argument constructor; it adds nothing beyond the base constructor.
   */
  public LoadEncryptTableImpl()
  {
  }

  /**
    * Finds the LoadEncryptChunks for the load encryption table in chronologically ascending order.
    */
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadEncryptChunk> findLoadEncryptChunksInTimeOrder() {
    Query q = new QueryImpl(LoadEncryptChunk.TYPE.get());
    // Restricts on the link to this bean itself, rather than comparing against getID() as the
    // other finders here do.
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadEncryptChunk.LOADENCRYPTTABLE_PROP.get(), this, true);
    IQueryBeanResult processor = q.getProcessor();
    // Ascending start time puts the earliest chunk first. There is no tie-break, so chunks with
    // equal start times come back in no defined order.
    processor.orderBy(LoadEncryptChunk.STARTTIME_PROP.get());
    return processor;
  }

}
