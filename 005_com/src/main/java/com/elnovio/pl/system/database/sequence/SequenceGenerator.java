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
 * This class handles the generating of next sequence numbers.  Many of the
 * internal system decisions are based around the fact that every sequence key
 * has one and only one sequence row in the sequence table.
 *
 * Thread safety
 * When a session is already open, next() hands the work to a single worker thread,
 * so that the database access runs in its own SystemServiceTransaction.
 * Two sub-block functions, one encapsulating the selecting,
 * creating, inserting to the Bundle, and commit, and another encapsulating
 * the reselecting, updating, and transaction commit, will deal with database access.
 */
public class SequenceGenerator implements Startable, ImInUrData {

  // a map where the key is the SequenceKey and the value is the sequence entity.
  // we cache this entity because it never changes.
  private ConcurrentHashMap<String, Sequence> _sequenceEntitysByName = new ConcurrentHashMap<String, Sequence>();

  private DBLockerImpl _dbLocker;
  private ExecutorService _executorService;

  /**
   * Only init() creates an instance and registers it with PLDependencies. start() must run before
   * next(), because it sets _dbLocker and _executorService.
   */
  private SequenceGenerator() {
    super();
  }

  @Override
  public void start() throws Exception {
    _dbLocker = new DBLockerImpl();
    // A single worker thread runs the handed-off tasks one at a time, so next() calls made with an
    // open session are serialized. The threads are daemons, so the worker never keeps the JVM
    // alive.
    _executorService = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    // clear out any entity cache
    _sequenceEntitysByName = new ConcurrentHashMap<String, Sequence>();
  }

  @Override
  public void stop() throws Exception {
    // shutdownNow interrupts a task that is running. A later next() with an open session has no
    // executor to accept its work.
    _executorService.shutdownNow();
  }

  public static void init() {
    PLDependencies.setSequenceGenerator(new SequenceGenerator());
  }

  public long next(String sequenceKey) {
    return next(1, sequenceKey);
  }

  public long next(long initialValue, String sequenceKey) {
    return next(initialValue, sequenceKey, null);
  }

  /**
   * Returns the next number for the key. For a key with no row yet, the new row is created holding
   * initialValue and that value is returned without an increment. For example, next(100, "X")
   * returns 100 the first time and 101 the next time. The handler is applied to the same bundle as
   * the sequence change, so its changes commit together with it.
   */
  public long next(final long initialValue, final String sequenceKey, final NextSequenceHandler handler) {
    Sequence sequence = null;
    // With a session already open, the work runs on the worker thread so that its own
    // SystemServiceTransaction commits apart from the caller's session. The caller blocks on get()
    // until the work is done.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      // initialValue is only used if no sequence exists yet.
      Callable<Sequence> task = () -> getNextSequence(sequenceKey, initialValue, handler);
      FutureTask<Sequence> futureTask = new FutureTask<Sequence>(task);
      _executorService.submit(futureTask);

      try {
        sequence = futureTask.get();
      } catch (Exception e) {
        // Rethrows the cause found in the wrapping exception, unchecked, so callers see the
        // failure from getNextSequence itself.
        ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
      }
    } else {
      sequence = getNextSequence(sequenceKey, initialValue, handler);
    }
    return sequence.getSequenceNumber();
  }

  private Sequence getNextSequence(String sequenceKey, long intialValue, NextSequenceHandler handler) {
    if (sequenceKey == null) {
      throw new IllegalArgumentException("Sequence key cannot be null");
    }
    // The key is trimmed, so " A " and "A" share one row. A key made only of whitespace is
    // rejected.
    sequenceKey = sequenceKey.trim();
    if (sequenceKey.length() == 0) {
      throw new IllegalArgumentException("Sequence key cannot be empty");
    }

    // The cached entity only serves to find the row ID. The number is re-read from the database
    // under the lock in incrementSequence, so a stale cached number is never used.
    Sequence sequence = _sequenceEntitysByName.get(sequenceKey);
    if (sequence == null) {
      sequence = loadSequenceFromDatabaseByName(sequenceKey);
    }
    if (sequence == null) {
      try {
        sequence = createSequence(sequenceKey, intialValue, handler);
        // we return here because it's not necessary to increment a sequence that is entirely brand new.
        return sequence;
      } catch (DBDuplicateKeyException e) {
        // A duplicate key means another writer inserted this key first. The row is reloaded and
        // falls through to the increment, so this caller gets a number different from the
        // creator's initial value.
        try {
          LoggerCategory.API.debug("Inserting sequenceKey '{}' failed, " +
              "see if it's in the database, _sequenceEntitysByName.size() = '{}'",
              sequenceKey, _sequenceEntitysByName.size());
          // we were not able to beat them into the DB so get the current one
          sequence = loadSequenceFromDatabaseByName(sequenceKey);
        } catch (DBException e2) {
          LoggerCategory.API.debug("Failed to create sequence key '" + sequenceKey + "' another user must be creating the same key.", e2);
          throw new IllegalStateException("Unable to create sequence for '" + sequenceKey + ".", e2);
        }
      }
    }
    // increment the sequence row by one to avoid collisions.
    sequence = incrementSequence(sequence, handler);

    if (sequence != null) {
      return sequence;
    }
    throw new IllegalStateException("Failed to get sequence for '" + sequenceKey + "'.");
  }

  // First Sub-block function. It will be reselecting the correct sequence row,
  // selecting the database field storing its next value, incrementing it,
  // setting this new number and calling update to set this change in the Bundle
  // and its subsequent commit.
  private Sequence incrementSequence(final Sequence cachedSequence, final NextSequenceHandler handler) {
    // A one-element array lets the transaction lambda hand its result back out.
    final Sequence[] sequences = new Sequence[1];
    SystemServiceTransaction assignmentBlock = new SystemServiceTransaction(() -> {
      assert cachedSequence != null;
      Session session = ServerDependencies.getTransactionManager().getSession();
      Bundle bundle = session.getBundle();

      DBLock lock = new DBLock(cachedSequence);
      // The lock is taken before the re-read, so the read, increment and write all happen while it
      // is held.
      _dbLocker.acquireReadCompatableLock(cachedSequence.getIntrinsicType(), lock, "sequence generation");
      // now we are guaranteed that nobody else in the system theoretically has a lock to
      // this entity. Now we have a lock in this parent transaction that will cause waits
      // by other transactions until this one completes.

      // re-read it from the database and update the entity
      Sequence sequence = loadSequenceFromDatabaseByID(cachedSequence.getID());
      // Adding the entity to this transaction's bundle makes the new number commit when
      // assignmentBlock completes.
      sequence = bundle.add(sequence);
      // Incrementing Long.MAX_VALUE would wrap to Long.MIN_VALUE, so the key is refused instead.
      if (sequence.getSequenceNumber() == Long.MAX_VALUE) {
        throw new IllegalStateException("Max sequence number " + Long.MAX_VALUE +
            " reached, please use another sequence key.");
      }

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
      // TransactionException is checked, so it is rethrown wrapped in an unchecked exception.
      throw new RuntimeException(e);
    }

    return sequences[0];
  }

  // Second Sub-block function, for the creation of a sequence. it will be creating the entity,
  // then inserting it into the bundle and committing.
  private Sequence createSequence(String sequenceKey, long initialValue, NextSequenceHandler handler) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    // this call needs to ignore any transaction number but not the subsequent commit it makes.
    bundle.getCommitOptions().setTransactionId(null);

    // create a sequence number entity in its own bundle.
    Sequence sequence = new Sequence(bundle);
    sequence.setSequenceKey(sequenceKey);
    // a brand new sequence starts at the initial value.
    sequence.setSequenceNumber(initialValue);

    if (handler != null) {
      handler.handle(sequence, bundle);
    }

    // The commit happens before caching, so if the insert fails, for example with a duplicate key,
    // nothing is cached.
    bundle.commit();

    // cache the entity
    _sequenceEntitysByName.put(sequenceKey, sequence);

    return sequence;
  }

  /**
   * Look for a sequence entity with the given sequenceKey.
   */
  @SuppressWarnings({"unchecked", "TypeMayBeWeakened"})
  private Sequence loadSequenceFromDatabaseByName(String sequenceKey) {
    Query q = new QueryImpl(Sequence.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Sequence.SEQUENCEKEY_PROP.get(), sequenceKey, false);
    IQueryBeanResult processor = q.getProcessor();

    // Skipping the global cache makes the lookup see rows committed by other servers or
    // transactions.
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    Sequence sequence = (Sequence) processor.getAtMostOneRow();
    if (sequence != null) {
      // cache the entity.
      _sequenceEntitysByName.put(sequenceKey, sequence);
    }
    return sequence;
  }

  /**
   * Lookup a sequence entity by ID instead of by name.
   */
  @SuppressWarnings("unchecked")
  private Sequence loadSequenceFromDatabaseByID(Key id) {
    Query q = new QueryImpl(id.getType());
    q.getPrimaryTableObject().getRestriction().compareEquals(Sequence.ID_PROP.get(), id, true);
    DBQueryProcessor processor = q.getProcessor();

    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);

    return (Sequence) processor.getAtMostOneRow();
  }

  /**
   * Called with the sequence and the bundle it will commit in, both on creation and on each
   * increment.
   */
  public interface NextSequenceHandler {
    void handle(Sequence sequence, Bundle bundle);
  }

  public static final class DaemonThreadFactory implements ThreadFactory {
    private int _threadCount;

    @Override
    public Thread newThread(Runnable runnable) {
      Thread retVal = new Thread(runnable);
      retVal.setDaemon(true);
      // Threads are named SequenceGenerator-0, SequenceGenerator-1, and so on, numbered per
      // factory instance.
      retVal.setName(String.format("SequenceGenerator-%d", _threadCount++));
      return retVal;
    }
  }
}
