/*
 * Bulk-deletes TransactionId records created before a cutoff inside a system service transaction
 * and returns how many rows were removed.
 */
package com.elnovio.pl.domain.transaction.impl;

import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.TransactionId;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.util.GWRunnable;

import java.util.Date;

import org.apache.commons.lang3.mutable.MutableInt;

public class TransactionIdImpl
{
  public static int deleteOld( final Date priorToTime )
  {
    // The anonymous runnable cannot assign a local, so the deleted-row count comes out through
    // this final holder.
    final MutableInt rtn = new MutableInt(0);
    try
    {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable()
      {
        public void run() throws Exception
        {
          Query query = Queries.createQuery(TransactionId.TYPE.get());
          // LessThan is strict, so a record created exactly at priorToTime is kept.
          query.compare(TransactionId.CREATIONTIME_PROP.get(), Relop.LessThan, priorToTime);
          DeleteBuilder db = new DeleteBuilder(query);
          rtn.setValue(db.execute());
        }
      }
      ));
    }
    catch (TransactionException e)
    {
      // The checked failure is rethrown unchecked, with the cutoff in the message.
      throw new RuntimeException("Failed to delete prior to "+priorToTime, e);
    }
    return rtn.intValue();
  }
}
