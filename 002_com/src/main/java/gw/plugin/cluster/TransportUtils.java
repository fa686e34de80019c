/*
 * Thin static wrappers that let cluster transport code reach platform services: the system clock,
 * delete builders, system transactions and the sequence generator. Each method fetches its service
 * from the dependency registry at call time rather than caching it.
 */
package gw.plugin.cluster;

import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.sequence.SequenceGenerator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;

import gw.api.database.IDeleteBuilder;
import gw.api.database.Query;
import entity.Sequence;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.transaction.Transaction;

/**
 * A collection of basic utility functions for interacting with the cluster transport layer.
 */
public class TransportUtils {
  public static long currentTime() {
    return PLDependencies.getSystemClock().currentTimeMillis();
  }
  
  public static IDeleteBuilder newDeleteBuilder(Query<?> query, boolean evict) {
    return new DeleteBuilder(query)
      .withEvictFromGlobalCache(evict);
  }
  
  public static interface NextSequenceHandler {
    void handle(Sequence seq, Bundle b);
  }

  /**
   * Runs the block inside a system service transaction; the bundle is looked up when the block
   * runs, so it is the bundle of that transaction's own session.
   */
  public static void executeInSystemTransaction(final Transaction.BlockRunnable runnable) throws Exception {
    TransactionManager transactionManager = ServerDependencies.getTransactionManager();
    transactionManager.execute(new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run ( ) throws Exception
      {
        runnable.run(ServerDependencies.getTransactionManager().getSession().getBundle());
      }
    }));
  }
  
  /**
   * Adapts the caller's handler to the generator's own handler type, so callers only deal with the
   * nested interface above.
   */
  public static long nextSequence(long initVal, String namespace, final NextSequenceHandler handler) {
    return PLDependencies.getSequenceGenerator().next(initVal, namespace, new SequenceGenerator.NextSequenceHandler() {
      public void handle(Sequence seq, Bundle b) {
        handler.handle(seq, b);
      }
    });
  }
}
