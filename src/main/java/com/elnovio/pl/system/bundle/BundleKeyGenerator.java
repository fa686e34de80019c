package com.elnovio.pl.system.bundle;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Hands out negative keys for beans created in a bundle. They come in ranges of 1000 drawn from
 * one allocator shared across the VM.
 */
class BundleKeyGenerator implements KeyGenerator {
  static final BundleKeyRangeAllocator VM_KEY_RANGE_ALLOCATOR = new BundleKeyRangeAllocator();
  /**
   * Range size map used to distribute negative keys from the allocator.
   */
  private static final BundleKeyRangeSizeMap KEY_RANGE_SIZE_MAP = new BundleKeyRangeSizeMap();

  public static final long MIN_ID = 1;

  private KeyGenerator _keyGenerator;

  @Override
  public Key getNextID(IEntityType mapping) {
    return getKeyGenerator().getNextID(mapping);
  }

  @Override
  public Key getNextIDRange(IEntityType mapping, int numIDs) {
    return getKeyGenerator().getNextIDRange(mapping, numIDs);
  }

  @Override
  public void allocateIDs(IEntityType entityType, KeyConsumer keyConsumer) {
    throw new UnsupportedOperationException();
  }

  /**
   * Created on first use. Every instance draws from the same static allocator and range size map.
   */
  private KeyGenerator getKeyGenerator() {
    if (_keyGenerator == null) {
      _keyGenerator = new BundleDistributedKeyGenerator();
    }
    return _keyGenerator;
  }

  static class BundleDistributedKeyGenerator extends DistributedKeyGenerator {
    public BundleDistributedKeyGenerator() {
      super(VM_KEY_RANGE_ALLOCATOR, KEY_RANGE_SIZE_MAP);
    }

    @Override
    protected void initKeyRanges(Map<String, Collection<KeyRange>> keyRangesByTableName) {
      // Nothing to initialize
    }

    @Override
    protected Collection<KeyRange> getKeyRanges(String entityName) {
      // Creates the per-entity range set on first request, since initKeyRanges loads nothing.
      Collection<KeyRange> keyRanges = _keyRangesByRootEntityName.get(entityName);
      if (keyRanges == null) {
        keyRanges = new HashSet<KeyRange>();
        _keyRangesByRootEntityName.put(entityName, keyRanges);
      }
      return keyRanges;
    }

    /**
     * Creates a key whose value is the negation of the input id value.
     */
    @Override
    protected Key createKey(IEntityType mapping, long value) {
      // Allocator values 1, 2, 3 become keys -1, -2, -3.
      value = -value;
      return new Key(mapping, value);
    }
  }

  static class BundleKeyRangeAllocator implements KeyRangeAllocator {
    /**
     * Ranges are allocated only contiguously and therefore we keep track of
     * the last allocated id and return the correct range.
     */
    private long _nextId = MIN_ID;

    private BundleKeyRangeAllocator() {
    }

    @Override
    public synchronized long allocateRange(IEntityType entityType, int size) {
      // Returns the start and advances by size. With _nextId 1 and size 1000, it returns 1 and
      // leaves 1001.
      long startId = _nextId;
      _nextId += size;

      //Check for overflow
      if (_nextId <= 0L) {
        _nextId = MIN_ID;
        return allocateRange(entityType, size);
      }
      return startId;
    }

    @Override
    public void allocateRange(IEntityType entityType, KeyConsumer keyConsumer) {
      throw new UnsupportedOperationException();
    }

    /**
     * @param nextId the next key to allocate
     */
    synchronized void setNextId(int nextId) {
      _nextId = nextId;
    }
  }

  private static class BundleKeyRangeSizeMap implements KeyRangeSizeMap {
    @Override
    public int getRangeSize(IEntityType type) {
      // Every type gets the same range size of 1000.
      return 1000;
    }
  }
}
