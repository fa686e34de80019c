/*
 * Stateless static helpers that give cluster transport code the system clock, query deletes,
 * system transactions and named sequences. Each call fetches the service it needs from the
 * dependency lookups at call time.
 */
package gw.plugin.cluster;

import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.sequence.SequenceGenerator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.Sequence;

import gw.api.database.IDeleteBuilder;
import gw.api.database.Query;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.transaction.Transaction;

public class TransportUtils {

  public static long currentTime() {
    return PLDependencies.getSystemClock().currentTimeMillis();
  }


  public static IDeleteBuilder newDeleteBuilder(Query<?> query, boolean evictFromGlobalCache) {
    return new DeleteBuilder(query).withEvictFromGlobalCache(evictFromGlobalCache);
  }


  /**
   * The bundle is read from the transaction manager's current session inside run, so the block
   * receives the bundle of the transaction that execute is running.
   */
  public static void executeInSystemTransaction(final Transaction.BlockRunnable runnable) throws Exception{
     TransactionManager tm = ServerDependencies.getTransactionManager();
     tm.execute(new SystemServiceTransaction(new GWRunnable() {
       @Override
       public void run() throws Exception {
         runnable.run(ServerDependencies.getTransactionManager().getSession().getBundle());
       }
     }));
  }

  public interface NextSequenceHandler {
    public void handle(Sequence seq, Bundle bundle);
  }

  /**
   * Wraps the caller's handler in the generator's own handler type, passing each sequence and
   * bundle through unchanged, and returns whatever the generator yields for num and seqName.
   */
  public static long nextSequence(long num, String seqName, final NextSequenceHandler handler) {
    SequenceGenerator sequenceGenerator = PLDependencies.getSequenceGenerator();
    return sequenceGenerator.next(num, seqName, new SequenceGenerator.NextSequenceHandler() {
      @Override
      public void handle(Sequence seq, Bundle bundle) {
        handler.handle(seq, bundle);
      }
    });
  }
}
