/*
 * Keeps thread-safe counters of database activity: global counters for read and write requests,
 * deadlocks, lock timeouts and read retries, plus one PerTypeDBStats per entity type held in a
 * map. init() registers a new instance with DatabaseDependencies. start() then fills the map from
 * the metadata type factory, and every per-type get and inc method looks up that map, so those
 * calls only find an entry once start() has run. reset() zeroes the request counters and every
 * per-type entry. getSortedPerClassDBInfo hands out the per-type entries ordered by type name.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseStatistics implements Startable
{
  /**
   * Global counters are AtomicLongs, so increments from concurrent threads are not lost and need
   * no lock.
   */
  private AtomicLong _numReadRequests = new AtomicLong(0);
  private AtomicLong _numWriteRequests = new AtomicLong(0);
  private AtomicLong _numDeadlocks = new AtomicLong(0);
  private AtomicLong _numLockTimeouts = new AtomicLong(0);
  private AtomicLong _numReadRetries = new AtomicLong(0);
  private AtomicLong _numSuccessfulReadRetries = new AtomicLong(0);
  private AtomicLong _numReadSurrenders = new AtomicLong(0);
  /**
   * Raw map from IEntityType to PerTypeDBStats. It is empty until start() runs, so per-type
   * lookups made before then find no entry.
   */
  private Map _dbStatsPerType = new HashMap();

  /**
   * Only registers the instance; start() must still be called to build the per-type entries.
   */
  public static void init()
  {
    DatabaseDependencies.setDatabaseStatistics(new DatabaseStatistics());
  }

  /**
   * Each put replaces any earlier entry for the same type, so calling start() a second time
   * discards all per-type counts and leaves fresh zeroed entries.
   */
  public void start() throws Exception
  {
    // create a DBStats object for each entity in the system
    Iterator iterator = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();
    while (iterator.hasNext())
    {
      IEntityType aClass = (IEntityType) iterator.next();
      _dbStatsPerType.put(aClass, new PerTypeDBStats(aClass));
    }
  }

  /**
   * Does nothing; the counters and the map keep their values.
   */
  public void stop() throws Exception
  {
  }

  /**
   * Twelve counters for one entity type, plus the type itself, which compareTo uses for ordering.
   */
  public static class PerTypeDBStats implements Comparable
  {
    private IEntityType _clazz;
    private AtomicLong _numBeanLoads = new AtomicLong(0);
    private AtomicLong _numBeansLoaded = new AtomicLong(0);
    private AtomicLong _numIDQuerys = new AtomicLong(0);
    private AtomicLong _numColumnQueries = new AtomicLong(0);
    private AtomicLong _numFKRelatedToLoads = new AtomicLong(0);
    private AtomicLong _numJoinArrayLoads = new AtomicLong(0);
    private AtomicLong _numVirtualArrayLoads = new AtomicLong(0);
    private AtomicLong _numVirtualArrayIDLoads = new AtomicLong(0);
    private AtomicLong _numRowsQueries = new AtomicLong(0);
    private AtomicLong _numInserts = new AtomicLong(0);
    private AtomicLong _numUpdates = new AtomicLong(0);
    private AtomicLong _numDeletes = new AtomicLong(0);

    public PerTypeDBStats(IEntityType clazz)
    {
      _clazz = clazz;
    }

    /**
     * True only when all twelve counters read zero. Each counter is read separately, so an
     * increment on another thread can land between two reads.
     */
    public boolean isBlank()
    {
      return _numBeanLoads.get() == 0 &&
              _numBeansLoaded.get() == 0 &&
              _numIDQuerys.get() == 0 &&
              _numColumnQueries.get() == 0 &&
              _numFKRelatedToLoads.get() == 0 &&
              _numJoinArrayLoads.get() == 0 &&
              _numVirtualArrayLoads.get() == 0 &&
              _numVirtualArrayIDLoads.get() == 0 &&
              _numRowsQueries.get() == 0 &&
              _numInserts.get() == 0 &&
              _numUpdates.get() == 0 &&
              _numDeletes.get() == 0;
    }

    public long getNumBeanLoads()
    {
      return _numBeanLoads.get();
    }

    public long getNumBeansLoaded()
    {
      return _numBeansLoaded.get();
    }

    public long getNumIDQuerys()
    {
      return _numIDQuerys.get();
    }

    public long getNumColumnQueries()
    {
      return _numColumnQueries.get();
    }

    public long getNumFKRelatedToLoads()
    {
      return _numFKRelatedToLoads.get();
    }

    public long getNumJoinArrayLoads()
    {
      return _numJoinArrayLoads.get();
    }

    public long getNumVirtualArrayLoads()
    {
      return _numVirtualArrayLoads.get();
    }

    public long getNumVirtualArrayIDLoads()
    {
      return _numVirtualArrayIDLoads.get();
    }

    public long getNumInserts()
    {
      return _numInserts.get();
    }

    public long getNumUpdates()
    {
      return _numUpdates.get();
    }

    public long getNumRowsQueries()
    {
      return _numRowsQueries.get();
    }

    public long getNumDeletes()
    {
      return _numDeletes.get();
    }

    /**
     * Returns the same value as getNumBeansLoaded.
     */
    public long numBeansLoaded()
    {
      return _numBeansLoaded.get();
    }

    public void incNumBeanLoads()
    {
      //noinspection ResultOfMethodCallIgnored
      _numBeanLoads.getAndIncrement();
    }

    /**
     * Adds amount exactly as given, and a negative amount lowers the count; for example, 5
     * followed by incNumBeansLoaded(3) gives 8.
     */
    public void incNumBeansLoaded(long amount)
    {
      //noinspection ResultOfMethodCallIgnored
      _numBeansLoaded.getAndAdd(amount);
    }

    public void incNumIDQueries()
    {
      //noinspection ResultOfMethodCallIgnored
      _numIDQuerys.getAndIncrement();
    }

    public void incNumColumnQueries()
    {
      //noinspection ResultOfMethodCallIgnored
      _numColumnQueries.getAndIncrement();
    }

    public void incNumFKRelatedToLoads()
    {
      //noinspection ResultOfMethodCallIgnored
      _numFKRelatedToLoads.getAndIncrement();
    }

    public void incNumJoinArrayLoads()
    {
      //noinspection ResultOfMethodCallIgnored
      _numJoinArrayLoads.getAndIncrement();
    }

    public void incNumVirtualArrayLoads()
    {
      //noinspection ResultOfMethodCallIgnored
      _numVirtualArrayLoads.getAndIncrement();
    }

    public void incNumVirtualArrayIDLoads()
    {
      //noinspection ResultOfMethodCallIgnored
      _numVirtualArrayIDLoads.getAndIncrement();
    }

    /**
     * Adds any int delta, widened to long, unlike the no-argument overload that always adds one;
     * for example, 2 followed by a delta of 4 gives 6.
     */
    public void incNumVirtualArrayIDLoads(int delta)
    {
      //noinspection ResultOfMethodCallIgnored
      _numVirtualArrayIDLoads.getAndAdd(delta);
    }

    public void incNumRowsQueries()
    {
      //noinspection ResultOfMethodCallIgnored
      _numRowsQueries.getAndIncrement();
    }

    /**
     * Adds the given amount; the outer single-argument incNumInserts, incNumUpdates and
     * incNumDeletes pass 1 here.
     */
    public void incNumInserts(int amount)
    {
      //noinspection ResultOfMethodCallIgnored
      _numInserts.getAndAdd(amount);
    }

    public void incNumUpdates(int amount)
    {
      //noinspection ResultOfMethodCallIgnored
      _numUpdates.getAndAdd(amount);
    }

    public void incNumDeletes(int amount)
    {
      //noinspection ResultOfMethodCallIgnored
      _numDeletes.getAndAdd(amount);
    }

    /**
     * Sets each counter to zero one after another, not as a single step, so an increment running
     * at the same time can still show after the reset.
     */
    public void reset()
    {
      _numBeanLoads.set(0);
      _numBeansLoaded.set(0);
      _numIDQuerys.set(0);
      _numColumnQueries.set(0);
      _numFKRelatedToLoads.set(0);
      _numJoinArrayLoads.set(0);
      _numVirtualArrayLoads.set(0);
      _numVirtualArrayIDLoads.set(0);
      _numRowsQueries.set(0);
      _numInserts.set(0);
      _numUpdates.set(0);
      _numDeletes.set(0);
    }

    /**
     * Orders entries by the String order of their type names, which is case-sensitive, so
     * uppercase sorts before lowercase. The cast throws ClassCastException when the argument is
     * not a PerTypeDBStats.
     */
    public int compareTo(Object o)
    {
      return _clazz.getName().compareTo(((PerTypeDBStats) o)._clazz.getName());
    }

    public IEntityType getType()
    {
      return _clazz;
    }
  }

  public long getNumReadRequests()
  {
    return _numReadRequests.get();
  }

  public long getNumWriteRequests()
  {
    return _numWriteRequests.get();
  }

  public long getNumDeadlocks()
  {
    return _numDeadlocks.get();
  }

  public long getNumLockTimeouts()
  {
    return _numLockTimeouts.get();
  }

  public long getNumReadRetries()
  {
    return _numReadRetries.get();
  }

  public long getNumSuccessfulReadRetries()
  {
    return _numSuccessfulReadRetries.get();
  }

  public long getNumReadSurrenders()
  {
    return _numReadSurrenders.get();
  }

  public void incNumReadRequests()
  {
    //noinspection ResultOfMethodCallIgnored
    _numReadRequests.getAndIncrement();
  }

  public void incNumWriteRequests()
  {
    //noinspection ResultOfMethodCallIgnored
    _numWriteRequests.getAndIncrement();
  }

  public void incNumDeadlocks()
  {
    //noinspection ResultOfMethodCallIgnored
    _numDeadlocks.getAndIncrement();
  }

  public void incNumLockTimeouts()
  {
    //noinspection ResultOfMethodCallIgnored
    _numLockTimeouts.getAndIncrement();
  }

  public void incNumReadRetries()
  {
    //noinspection ResultOfMethodCallIgnored
    _numReadRetries.getAndIncrement();
  }

  public void incNumSuccessfulReadRetries()
  {
    //noinspection ResultOfMethodCallIgnored
    _numSuccessfulReadRetries.getAndIncrement();
  }

  public void incNumReadSurrenders()
  {
    //noinspection ResultOfMethodCallIgnored
    _numReadSurrenders.getAndIncrement();
  }

  /**
   * Every per-type get and inc method below goes through this lookup, which finds an entry by map
   * key equality. The argument is passed as null to Assert.check when an entry is found, and as a
   * message naming the type when none is (a type that is not an entity type, or start() has not
   * run).
   */
  private PerTypeDBStats getPerTypeDBStats(IType clazz)
  {
    PerTypeDBStats dbStats = (PerTypeDBStats) _dbStatsPerType.get(clazz);
    //noLocalization
    Assert.check(dbStats != null ? null : "Cannot find stats for type " + clazz);
    return dbStats;
  }

  /**
   * Per-type getters and increments delegate to the entry found by getPerTypeDBStats.
   */
  public long getNumBeanLoads(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumBeanLoads();
  }

  public long getNumIDQuerys(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumIDQuerys();
  }

  public long getNumColumnQueries(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumColumnQueries();
  }

  public long getNumFKRelatedToLoads(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumFKRelatedToLoads();
  }

  public long getNumJoinArrayLoads(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumJoinArrayLoads();
  }

  public long getNumVirtualArrayLoads(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumVirtualArrayLoads();
  }

  public long getNumVirtualArrayIDLoads(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumVirtualArrayIDLoads();
  }

  public long getNumRowsQueries(IType clazz)
  {
    return getPerTypeDBStats(clazz).getNumRowsQueries();
  }

  public void incNumBeanLoads(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumBeanLoads();
  }

  public void incNumBeansLoaded(IType clazz, long amount)
  {
    getPerTypeDBStats(clazz).incNumBeansLoaded(amount);
  }

  public void incNumIDQueries(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumIDQueries();
  }

  public void incNumColumnQueries(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumColumnQueries();
  }

  public void incNumFKRelatedToLoads(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumFKRelatedToLoads();
  }

  public void incNumJoinArrayLoads(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumJoinArrayLoads();
  }

  public void incNumVirtualArrayLoads(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumVirtualArrayLoads();
  }

  public void incNumVirtualArrayIDLoads(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumVirtualArrayIDLoads();
  }

  public void incNumVirtualArrayIDLoads(IType clazz, int delta)
  {
    getPerTypeDBStats(clazz).incNumVirtualArrayIDLoads(delta);
  }

  public void incNumRowsQueries(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumRowsQueries();
  }

  /**
   * These single-argument overloads count one row; the overloads further down that take an amount
   * add the given count.
   */
  public void incNumInserts(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumInserts(1);
  }

  public void incNumUpdates(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumUpdates(1);
  }

  public void incNumDeletes(IType clazz)
  {
    getPerTypeDBStats(clazz).incNumDeletes(1);
  }

  public void incNumInserts(IType clazz, int amount)
  {
    getPerTypeDBStats(clazz).incNumInserts(amount);
  }

  public void incNumUpdates(IType clazz, int amount)
  {
    getPerTypeDBStats(clazz).incNumUpdates(amount);
  }

  public void incNumDeletes(IType clazz, int amount)
  {
    getPerTypeDBStats(clazz).incNumDeletes(amount);
  }

  /**
   * synchronized only excludes other synchronized methods on this instance, and reset is the only
   * one, so increments keep running during it. Among the global counters only read and write
   * requests are zeroed; the deadlock, lock timeout and retry counters keep their values.
   */
  synchronized public void reset()
  {
    // Reset the read/write request counters and all per-type stats
    _numReadRequests.set(0);
    _numWriteRequests.set(0);
    // Each per-type entry is zeroed through its own reset(), with the same per-field timing as
    // described there.
    Iterator iterator = _dbStatsPerType.values().iterator();
    while (iterator.hasNext())
    {
      PerTypeDBStats dbStats = (PerTypeDBStats) iterator.next();
      dbStats.reset();
    }
  }

  /**
   * Copies the map values into a new list, so sorting never reorders the map. The entries
   * themselves are the live counter objects, so values read from them later include any further
   * increments. Sorting uses compareTo: for types named "Contact" and "Address", Address comes
   * first.
   */
  public List getSortedPerClassDBInfo()
  {
    // return all the PerType stats sorted by entity name
    ArrayList arrayList = new ArrayList(_dbStatsPerType.values());
    Collections.sort(arrayList);
    return arrayList;
  }


}
