/*
 * Hands out increasing long numbers per key, each key backed by one Sequence entity in the
 * database. A call to next resolves the trimmed key to a Sequence, first from an in-memory map and
 * then by a database query that bypasses the global bean cache. If no row exists, it inserts one
 * holding the initial value. Otherwise it re-reads the row by ID under a lock inside a system
 * transaction and stores the number plus one. When a session is already open on the calling
 * thread, the work is handed to a new thread and the caller blocks until it returns.
 */
package com.elnovio.pl.system.database.sequence;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.FutureResult;
import EDU.oswego.cs.dl.util.concurrent.ThreadedExecutor;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Sequence;
import com.elnovio.pl.system.database.entitywriter.DBLockerImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.DBLock;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

import java.util.concurrent.ConcurrentHashMap;

public class SequenceGenerator implements Startable, ImInUrData {
  private static final int DEFAULT_MAX_RETRY = 10;

  /**
   * Holds Sequence entities keyed by trimmed key, filled by createSequence and
   * loadSequenceFromDatabaseByName. Only the cached entity's ID and type are used when
   * incrementing, because the number itself is re-read from the database each time.
   */
  private final ConcurrentHashMap sequenceEntitysByName = new ConcurrentHashMap();
  private final DBLockerImpl dbLocker = new DBLockerImpl();
  
  @Override
  public void start() throws Exception {
    // Emptying the map means the next lookup of each key goes back to the database.
    sequenceEntitysByName.clear(); 
  }

  @Override
  public void stop() throws Exception {
    sequenceEntitysByName.clear(); 
  }

  /**
   * The constructor is private, so this registration is how the single instance is created and
   * made reachable.
   */
  public static void init() {
    PLDependencies.setSequenceGenerator(new SequenceGenerator());
  }
 
  private SequenceGenerator() {
  }

  /**
   * The initial value here is 1, so a new key's first call returns 1 and later calls return 2, 3
   * and so on.
   */
  public long next(final String sequenceKey) {
    return next(DEFAULT_MAX_RETRY, 1, sequenceKey);
  }
  
  public long next(final long initialValue, final String sequenceKey) {
    return next(DEFAULT_MAX_RETRY, initialValue, sequenceKey);
  }

  /**
   * Gets an sequence number for a given key. If key does not exist, then it is created.
   * 
   * @param sequenceKey the key to get the sequence number on.
   * @return unique (within sequence key), sequence number.
   */
  public long next(int maxRetry, final long initialValue, final String sequenceKey) {
    Sequence sequence = null;

    // With a session already open, getNextSequence runs on a separate thread instead of inside the
    // caller's session.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      FutureResult result = new FutureResult();
      try {
        ThreadedExecutor executor = new ThreadedExecutor();
        executor.execute(result.setter(new Callable() {

          @Override
          public Object call() throws Exception {
            return getNextSequence(sequenceKey, initialValue);
          }
          
        }));
        // Blocks until the worker thread finishes. A failure inside call surfaces here wrapped,
        // and the catch below rethrows its root cause as an unchecked exception.
        sequence = (Sequence) result.get();
      } catch (Exception e) {
        ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
      }
    } else {
      sequence = getNextSequence(sequenceKey, initialValue);
    }
    return sequence.getSequenceNumber();
  }

  private Sequence getNextSequence(String sequenceKey, long intialValue) {
    if (sequenceKey == null) {
      throw new IllegalArgumentException("Sequence key cannot be null");
    }
    // Keys are trimmed first, so " inv " and "inv" share one sequence and a key of only spaces is
    // rejected.
    sequenceKey = sequenceKey.trim();
    if (sequenceKey.length() == 0) {
      throw new IllegalArgumentException("Sequence key cannot be empty");
    }
    // A cache hit skips the lookup query, but the number is still re-read in incrementSequence.
    Sequence sequence = (Sequence) sequenceEntitysByName.get(sequenceKey);
    if (sequence == null) {
       sequence = loadSequenceFromDatabaseByName(sequenceKey);
    }
    if (sequence == null) {
      // Did not find sequence in database. Lets try to insert it, but it need create conflicts because others don't see this sequence key, but are try to be the first to create it,
      // or if its a different cluster member.
      try {
        // A freshly created row is returned without incrementing, so the first number handed out
        // for a key is initialValue itself.
        sequence = createSequence(sequenceKey, intialValue);
        return sequence;
      } catch(DBException e) {
        // another thread or clusters must of been creating this key, try to look for the sequence again. If its not found then throw an exception.
        try {
          String msg = "Inserting sequenceKey '" + sequenceKey + "' failed, see if its in the database, sequenceEntitysByName.size() = '" + sequenceEntitysByName.size() + "'";
          LoggerCategory.API.debug(msg);
          // If the insert failed because another thread or cluster member created the key first,
          // this reload finds their row and control falls through to the increment below.
          sequence = loadSequenceFromDatabaseByName(sequenceKey);
        } catch (DBException e2) {
          String msg = "Failed to create sequence key '" + sequenceKey + "' another user must be creating the same key.";
          // This can happen when cluster startup tries to create a sequence generator
          // since both / all servers in the cluster are trying to create the one entity in the cluster.
          LoggerCategory.API.debug(msg, e2);
          throw new IllegalStateException("Unable to create sequence for '" + sequenceKey + ".", e2);
        }
      }
    }
    sequence = incrementSequence(sequence);
    if(sequence != null) {
      return sequence;
    }
    throw new IllegalStateException("Failed to get sequence for '" + sequenceKey + "'.");
  }

  private Sequence incrementSequence(final Sequence cachedSequence) {
    // A one-element array lets the anonymous runnable pass its result out, since captured locals
    // must be final.
    final Sequence[] sequences = new Sequence[1];
    SystemServiceTransaction assignmentBlock = new SystemServiceTransaction(
        new GWRunnable() {
          @Override
          public void run() throws Exception {
            Session session = ServerDependencies.getTransactionManager().getSession();
            EntityBundle bundle = session.getBundle();
            // Takes the lock and then reloads by ID while bypassing the global cache. The
            // increment therefore starts from the stored value, not from the possibly stale cached
            // entity.
            DBLock lock = new DBLock(cachedSequence);
            dbLocker.acquireReadCompatableLock(cachedSequence.getEntityIntrinsicType(), lock);
            Sequence sequence = loadSequenceFromDatabaseByID(cachedSequence.getID());
            
            // Adding the entity to the session bundle makes the new number part of the transaction
            // that execute commits.
            sequence = (Sequence) bundle.add(sequence);
            // Stops at Long.MAX_VALUE so that adding one never overflows to a negative number.
            if(sequence.getSequenceNumber() == Long.MAX_VALUE) {
              throw new IllegalStateException("Max sequence number " + Long.MAX_VALUE + " reached, please use another sequence key.");
            }
            long next = sequence.getSequenceNumber() + 1;
            sequence.setSequenceNumber(next);
            sequences[0] = sequence;
          }
        }
    );
    try {
      ServerDependencies.getTransactionManager().execute(
          assignmentBlock);
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }
    return sequences[0];
  }
  
  private Sequence createSequence(String sequenceKey, long initialValue) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.getCommitOptions().setTransactionId(null);
    Sequence sequence = (Sequence) Sequence.TYPE.newInstance(bundle);
    sequence.setSequenceKey(sequenceKey);
    sequence.setSequenceNumber(initialValue);
    // A DBException thrown by this commit is handled in getNextSequence. The map is updated only
    // after the commit succeeds.
    bundle.commit();
    sequenceEntitysByName.put(sequenceKey, sequence);
    return sequence;
  }
  
  private Sequence loadSequenceFromDatabaseByName(String sequenceKey) {
    Query q = new QueryImpl<Sequence>(Sequence.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Sequence.SEQUENCEKEY_PROP.get(), sequenceKey, false);
    IQueryBeanResult processor = (IQueryBeanResult) q.getProcessor();
    // Reads the stored row rather than a globally cached copy.
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    Sequence sequence = (Sequence) processor.getOnlyResult();
    // Only rows that were found are cached, so a missing key is queried again on its next use.
    if(sequence != null) {
      sequenceEntitysByName.put(sequenceKey, sequence);
    }
    return sequence;
  }
  
  private Sequence loadSequenceFromDatabaseByID(Key id) {
    Query q = new QueryImpl<Sequence>(id.getType());
    q.getPrimaryTableObject().getRestriction().compareEquals(Sequence.ID_PROP.get(), id, true);
    DBQueryProcessor processor = q.getProcessor();
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return (Sequence) processor.getOnlyResult();
  }
}
