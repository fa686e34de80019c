package com.elnovio.pl.system.database.sequence;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.entitywriter.DBLockerImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.DBLock;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.Sequence;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Sequence generator guarantees the next sequence value is <i>next</i> If another user asks for a sequence key
 * immediately after you, their number will be higher  than yours.
 * <ul>
 * <li>Call {@link #init()} on startup.</li>
 * <li>Obtain an instance via {@link PLDependencies#getSequenceGenerator()}</li>
 * <li>Call {@link #next(String)} to get the next sequence value.</li>
 * </ul>
 * <h3>General Tips</h3>
 * <ul>
 * <li>Don't use the same sequence key for multiple purposes.</li>
 * <li>{@link #next(String)} blocks until getting the next value from the database. It's intented <i>not</i> for use in UI hotspots.</li>
 * <li>{@link #next(String)} should be inside it's own transaction.</li>
 * </ul>
 * <h3>Multi-Tenant Environments</h3>
 * Getting a lock from the database is correctly multi-tenant aware (row level lock in the 'sequence' table)
 */
public class SequenceGenerator implements Startable, ImInUrData {

  /**
   * Called with the sequence and its bundle before commit, both when the record is created and on
   * each increment, so bundle changes commit together with the new number.
   */
  public static interface NextSequenceHandler {
    public void handle(Sequence seq, Bundle bundle);
  }

  /**
   * Daemon threads, so a sequence worker never keeps the JVM from exiting; names are numbered from
   * 0 in creation order.
   */
  public static final class DaemonThreadFactory implements ThreadFactory {
    private int _threadCount;

    @Override
    public Thread newThread(Runnable runnable) {
      Thread retVal = new Thread(runnable);
      retVal.setDaemon(true);
      retVal.setName(String.format("SequenceGenerator-%d", _threadCount++));
      return retVal;
    }
  }

  //maps sequence key to Sequence entity
  private ConcurrentHashMap<String, Sequence> _sequenceEntitysByName = new ConcurrentHashMap<>();
  private DBLockerImpl _dbLocker;

  private ExecutorService _executorService;

  /**
   * Instances come only from init().
   */
  private SequenceGenerator() {

  }

  /**
   * Must run before next(), since the locker and executor are only set here; the cache is
   * replaced, so entries from an earlier start are dropped.
   */
  @Override
  public void start() throws Exception {
    _dbLocker = new DBLockerImpl();
    // One worker thread, so lookups from open sessions run one at a time.
    _executorService = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    _sequenceEntitysByName = new ConcurrentHashMap<>();
  }

  @Override
  public void stop() throws Exception {
    // After this, next() inside an open session fails at submit, because the executor rejects new
    // tasks.
    _executorService.shutdownNow();
  }

  /**
   * Only registers the instance; start() still has to run before next() is used.
   */
  public static void init() {
    PLDependencies.setSequenceGenerator(new SequenceGenerator());
  }

  /**
   * Gets the next value in the sequence.  If the sequence is not found in the database, then a sequence record is inserted starting
   * at 1.
   *
   * @param sequenceKey The key to the sequence
   * @return The next number in the sequence corresponding to the key.
   */
  public long next(String sequenceKey) {
    // The first call for a new key returns 1 itself, the second returns 2.
    return next(1L, sequenceKey);
  }

  /**
   * Gets the next value in the sequence.  If the sequence is not found in the database, then a sequence record is inserted starting
   * at the initial value.
   *
   * @param initialValue the initial value of the sequence in the table if a record did not already exist.
   * @param sequenceKey  The key to the sequence
   * @return The next number in the sequence corresponding to the key.
   */
  public long next(long initialValue, String sequenceKey) {
    return next(initialValue, sequenceKey, null);
  }

  /**
   * Gets the next value in the sequence.  If the sequence is not found in the database, then a sequence record is inserted starting
   * at the initial value.
   *
   * @param initialValue the initial value of the sequence in the table if a record did not already exist.
   * @param sequenceKey  The key to the sequence
   * @param handler      NextSequenceHandler you can implement for doing extra work on the commit, see {@link SequenceGenerator.NextSequenceHandler}.
   * @return The next number in the sequence corresponding to the key.
   */
  public long next(final long initialValue, final String sequenceKey, final NextSequenceHandler handler) {
    Sequence sequence = null;

    //It may seem counter intuitive to create a new thread to find a sequence, but we want
    //to support the use case where the application needs to update a sequence during a main transaction, but maintain that transaction.
    //Since a transaction is tied to a thread, we will create a new thread to get the next sequence.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      // The worker thread has no open session, so the increment commits in its own transaction and
      // leaves the caller's transaction untouched.
      Callable<Sequence> callable = ()-> getNextSequence(sequenceKey, initialValue, handler);
      FutureTask<Sequence> task = new FutureTask<Sequence>(callable);
      _executorService.submit(task);
      try {
        // Blocks until the worker finishes; concurrent callers queue behind the single worker.
        sequence = task.get();
      } catch (Exception e) {
        // Rethrows the found cause unchecked, so callers see much the same exception as on the
        // direct path.
        ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
      }
    } else {
      // No session on this thread, so the work can run here directly.
      sequence = getNextSequence(sequenceKey, initialValue, handler);
    }
    return sequence.getSequenceNumber();
  }


  /**
   * Key is trimmed; null or blank keys are rejected. A newly created record returns its initial
   * value unincremented, while an existing one is incremented under a row lock.
   */
  private Sequence getNextSequence(String sequenceKey, long intialValue, SequenceGenerator.NextSequenceHandler handler) {
    if (sequenceKey == null) {
      throw new IllegalArgumentException("Sequence key cannot be null");
    }
    sequenceKey = sequenceKey.trim();
    if (sequenceKey.length() == 0) {
      throw new IllegalArgumentException("Sequence key cannot be empty");
    }
    // The cached entity is used only for its ID; the number is reread under the lock, so a stale
    // cached number does no harm.
    Sequence sequence = _sequenceEntitysByName.get(sequenceKey);
    if (sequence == null) {
      sequence = loadSequenceFromDatabaseByName(sequenceKey);
    }
    //create sequence if needed
    if (sequence == null) {
      try {
        sequence = createSequence(sequenceKey, intialValue, handler);
        // A new record yields initialValue itself, e.g. 100; the next call yields 101.
        return sequence; //we set the initial value through the createSequence method.
      } catch (DBDuplicateKeyException e) {
        //someone else may have just created it, so pull it from the database
        try {
          LoggerCategory.API.debug("Inserting sequenceKey '{}' failed, see if it's in the database, _sequenceEntitysByName.size() = '{}'", sequenceKey, _sequenceEntitysByName.size());
          // Another thread or server inserted the same key first; reload it and fall through to
          // increment, so this caller gets the number after the creator's.
          sequence = loadSequenceFromDatabaseByName(sequenceKey);
        } catch (DBException e2) {
          LoggerCategory.API.debug("Failed to create sequence key '" + sequenceKey + "' another user must be creating the same key.", e2);
          throw new IllegalStateException("Unable to create sequence for '" + sequenceKey + ".", e2);
        }
      }
    }

    //retrieve the next sequence from the sequence record.  the increment must happen inside a transaction and row lock.
    // We returning the one pulled out of the database in case it currently has a better sequence number.
    sequence = incrementSequence(sequence, handler);
    if (sequence == null) {
      throw new IllegalStateException("Failed to get sequence for '" + sequenceKey + "'.");
    }
    return sequence;
  }

  private Sequence incrementSequence(final Sequence cachedSequence, final NextSequenceHandler handler) {
    // One-element array lets the lambda hand its result out, since captured locals must be
    // effectively final.
    final Sequence[] sequences = new Sequence[1];
    SystemServiceTransaction assignmentBlock = new SystemServiceTransaction(()-> {
      assert cachedSequence != null;
      Session session = ServerDependencies.getTransactionManager().getSession();
      Bundle bundle = session.getBundle();

      // Lock sequence record
      DBLock lock = new DBLock(cachedSequence);
      // Lock comes before the read, so two transactions can never read and increment the same
      // number.
      _dbLocker.acquireReadCompatableLock(cachedSequence.getIntrinsicType(), lock, "sequence generation for " + cachedSequence.getSequenceKey());
      //retrieve the sequence we just locked
      Sequence sequence = loadSequenceFromDatabaseByID(cachedSequence.getID());

      // Adding to the session bundle makes the new number part of this transaction's commit.
      sequence = bundle.add(sequence);
      // Stop here because adding 1 to Long.MAX_VALUE would wrap to Long.MIN_VALUE.
      if (sequence.getSequenceNumber() == Long.MAX_VALUE) {
        throw new IllegalStateException("Max sequence number " + Long.MAX_VALUE + " reached, please use another sequence key.");
      }

      // e.g. stored 41 becomes 42, and 42 is returned.
      long next = sequence.getSequenceNumber() + 1;
      sequence.setSequenceNumber(next);
      if (handler != null) {
        handler.handle(sequence, bundle);
      }
      sequences[0] = sequence;
    });
    try {
      ServerDependencies.getTransactionManager().execute(assignmentBlock);
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }

    return sequences[0];
  }

  /**
   * Uses its own bundle with the transaction id cleared, so the insert commits apart from any
   * caller's work. The key is cached only after a successful commit, so a duplicate-key failure
   * leaves no cache entry.
   */
  private Sequence createSequence(String sequenceKey, long initialValue, NextSequenceHandler handler) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.getCommitOptions().setTransactionId(null); //clear it out to isolate this change
    Sequence sequence = new Sequence(bundle);
    sequence.setSequenceKey(sequenceKey);
    sequence.setSequenceNumber(initialValue);
    if (handler != null) {
      handler.handle(sequence, bundle);
    }
    bundle.commit();
    _sequenceEntitysByName.put(sequenceKey, sequence);
    return sequence;
  }

  private Sequence loadSequenceFromDatabaseByName(String sequenceKey) {
    Query q = new QueryImpl<>(Sequence.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Sequence.SEQUENCEKEY_PROP.get(), sequenceKey, false);
    IQueryBeanResult processor = q.getProcessor();
    // Bypasses the global cache so rows committed by other servers are seen.
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    Sequence sequence = (Sequence) processor.getAtMostOneRow();
    if (sequence != null) {
      // Only found rows are cached; a miss falls through to creation.
      _sequenceEntitysByName.put(sequenceKey, sequence);
    }
    return sequence;
  }

  private Sequence loadSequenceFromDatabaseByID(Key id) {
    Query q = new QueryImpl<>(id.getType());
    q.getPrimaryTableObject().getRestriction().compareEquals(Sequence.ID_PROP.get(), id, true);
    DBQueryProcessor processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return (Sequence) processor.getAtMostOneRow();
  }

}
