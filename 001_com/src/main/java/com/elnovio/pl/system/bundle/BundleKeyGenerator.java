package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Key;

import gw.entity.IEntityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Hands out temporary keys. The values come from one JVM-wide allocator and are negated, so every
 * generated key value is negative. The delegate generator is created on first use without
 * synchronization.
 */
class BundleKeyGenerator implements KeyGenerator {
  static final BundleKeyRangeAllocator VM_KEY_RANGE_ALLOCATOR = new BundleKeyRangeAllocator();
  private static final BundleKeyRangeSizeMap KEY_RANGE_SIZE_MAP = new BundleKeyRangeSizeMap();
  public static final int MAX_ID = Integer.MAX_VALUE;
  public static final int MIN_ID = 1;
  private KeyGenerator _keyGenerator;

  public Key getNextID(IEntityType mapping) {
    return getKeyGenerator().getNextID(mapping);
  }

  public Key getNextIDRange(IEntityType mapping, int numIDs) {
    return getKeyGenerator().getNextIDRange(mapping, numIDs);
  }

  private KeyGenerator getKeyGenerator() {
    if (_keyGenerator == null) {
      _keyGenerator = new BundleDistributedKeyGenerator();
    }
    return _keyGenerator;
  }

  static class BundleDistributedKeyGenerator extends DistributedKeyGenerator {

    public BundleDistributedKeyGenerator() {
      super(BundleKeyGenerator.VM_KEY_RANGE_ALLOCATOR, BundleKeyGenerator.KEY_RANGE_SIZE_MAP);
    }

    protected void initKeyRanges(Map<String, Collection<KeyRange>> keyRangesByTableName) {
      // Key ranges are created lazily in getKeyRanges
    }

    protected Collection<KeyRange> getKeyRanges(String entityName) {
      Collection<KeyRange> keyRanges = _keyRangesByRootEntityName.get(entityName);
      if (keyRanges == null) {
        keyRanges = new HashSet<KeyRange>();
        _keyRangesByRootEntityName.put(entityName, keyRanges);
      }
      return keyRanges;
    }

    protected Key createKey(IEntityType mapping, int value) {
      // This generator is for generating temp keys so negate the value
      value = -value;
      return new Key(mapping, value);
    }

  }

  static class BundleKeyRangeAllocator implements KeyRangeAllocator {
    private int _nextId = MIN_ID;

    private BundleKeyRangeAllocator() {
    }

    /**
     * Returns the first id of a block of size ids and moves the cursor past it. If the sum
     * overflows int to zero or below, the cursor restarts at 1 and the allocation is retried. For
     * example, with _nextId at 2147483000 and size 1000, the sum wraps negative and the block
     * starts at 1.
     */
    public synchronized int allocateRange(IEntityType entityType, int size) {
      final int startId = _nextId;
      _nextId += size;
      // if we overflowed restart at the beginning, will only work if client peeks and
      // releases the keys before the other generator wraps around,
      if (_nextId <= 0) {
        _nextId = MIN_ID;
        return allocateRange(entityType, size);
      }
      return startId;
    }

    synchronized void setNextId(final int i) {
      _nextId = i;
    }

    synchronized int peekNextId() {
      return _nextId;
    }
  }

  private static class BundleKeyRangeSizeMap implements KeyRangeSizeMap {
    public int getRangeSize(IEntityType type) {
      // We want to use a minimum range size since we want to make sure a distributed key
      // generator never consumes the entire range of negative ID numbers.  It also serves to
      // limit the number of DistributedKeyGenerators that return Keys in a Query.
      return 1000;
    }
  }
}
