package com.elnovio.pl.system.bundle;

import gw.pl.persistence.core.Key;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out ids from key ranges held locally per root entity type, so subtypes share their root's
 * ranges. Each type's collection is guarded by synchronizing on that collection.
 */
public class DistributedKeyGenerator implements KeyGenerator
{
  /**
   * Upper bound on ranges held for one type. Once it is reached, a range request that no held
   * range can satisfy takes exactly what it needs and keeps no remainder.
   */
  protected static final int MAX_KEY_RANGES = 9;
  protected Map<String, Collection<KeyRange>> _keyRangesByRootEntityName;
  private KeyRangeAllocator _allocator;
  private KeyRangeSizeMap _rangeSizeMap;

  public DistributedKeyGenerator(KeyRangeAllocator allocator, KeyRangeSizeMap rangeSizeMap)
  {
    _allocator = allocator;
    _rangeSizeMap = rangeSizeMap;
    _keyRangesByRootEntityName = new ConcurrentHashMap<String, Collection<KeyRange>>();
    initKeyRanges(_keyRangesByRootEntityName);
  }

  public Key getNextID(IEntityType mapping)
  {
    String rootEntityName = mapping.getRootType().getRelativeName();
    Collection<KeyRange> keyRanges = getKeyRanges(rootEntityName);
    synchronized(keyRanges)
    {
      // Try to get a key from our active ranges for this table, removing any exhausted or empty ranges we encounter
      KeyRange bestRangeOnThisTry = null;
      if (shouldLog() && keyRanges.size() == 0)
      {
        PLLoggerCategory.SERVER_CLUSTER.debug("getNextID: No existing key ranges for type: " + rootEntityName);
      }

      // Picks the range with the fewest keys left, so partly used ranges are drained before larger
      // ones.
      for (KeyRange keyRange : keyRanges)
      {
        if (keyRange.getRemaining() > 0)
        {
          if (bestRangeOnThisTry == null || keyRange.getRemaining() < bestRangeOnThisTry.getRemaining()) {
            bestRangeOnThisTry = keyRange;
          }
        }
        else
        {
          if (shouldLog())
          {
            PLLoggerCategory.SERVER_CLUSTER.debug("getNextID: Remove empty range for single id request on type: "
                    + rootEntityName);
          }
          keyRanges.remove(keyRange);
        }
      }

      if (bestRangeOnThisTry == null)
      {
        // No active ranges for this table, allocate one. It must have room for at least one key
        int numIDs = getRangeSize(mapping);
        // getRangeSize must be positive, because reset rejects an empty range.
        long nextID = _allocator.allocateRange(mapping, numIDs);
        bestRangeOnThisTry = new KeyRange();
        bestRangeOnThisTry.reset(nextID, numIDs);
        if (shouldLog()) {
          PLLoggerCategory.SERVER_CLUSTER.debug("getNextID: Allocate new range for single id request on type: "
                  + rootEntityName + " new range size: " + numIDs + " remaining: " + bestRangeOnThisTry.getRemaining());
        }
        keyRanges.add(bestRangeOnThisTry);
      }

      // Either way we do not expect to end up with an empty range
      long id = bestRangeOnThisTry.getNext();
      // A range used up by this id is dropped, so it is not kept as an empty range.
      if (bestRangeOnThisTry.isExhausted()) {
        if (shouldLog())
        {
          PLLoggerCategory.SERVER_CLUSTER.debug("getNextID: Remove exhausted range for single id request on type: "
                  + rootEntityName);
        }
        keyRanges.remove(bestRangeOnThisTry);
      }
      if (shouldLog()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("getNextID: " +  rootEntityName + " id: " + id);
      }
      return createKey(mapping, id);
    }

  }

  private boolean shouldLog()
  {
    // Logs only for the generator instances registered with DatabaseDependencies, so other
    // instances stay silent.
    return PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled() && (this == DatabaseDependencies.getDatabase().getKeyGenerator() || this == DatabaseDependencies.getKeyGenerator());
  }

  public Key getNextIDRange(IEntityType mapping, int numIDs)
  {
    if (numIDs <= 0)
    {
      throw new IllegalArgumentException("numIDs expected to be positive, not " + numIDs);
    }
    String rootEntityName = mapping.getRootType().getRelativeName();
    if (InitTab.getInstance().getRunLevel().isEarlier(Runlevel.DAEMONS))
    {
      // Before the daemons run level, allocate exactly the requested range without keeping any range locally
      long nextID = _allocator.allocateRange(mapping, numIDs);
      if (shouldLog()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("getNextIDRange in maintenance got range of size " + numIDs
                + " for " + rootEntityName + " from allocator first ID is " + nextID);
      }
      return createKey(mapping, nextID);
    }

    Collection<KeyRange> keyRanges = getKeyRanges(rootEntityName);
    synchronized(keyRanges)
    {
      // Find the smallest range that can satisfy the request
      KeyRange bestRangeOnThisTry = null;
      if (shouldLog() && keyRanges.size() == 0)
      {
        PLLoggerCategory.SERVER_CLUSTER.debug("getNextIDRange: No existing key ranges for type: " + rootEntityName);
      }

      for (KeyRange keyRange : keyRanges)
      {
        if (keyRange.getRemaining() >= numIDs)
        {
          if (bestRangeOnThisTry == null ||
              keyRange.getRemaining() < bestRangeOnThisTry.getRemaining()) 
          {
            // Save the smallest range yet found that can satisfy
            bestRangeOnThisTry = keyRange;
          }
        }
      }

      if (bestRangeOnThisTry != null)
      {
        // Success.  Update or remove the range we just used.
        int remaining = bestRangeOnThisTry.getRemaining();
        // Example: a range starting at 500 with 100 left, asked for 30, returns 500 and is reset
        // to start at 530 with 70 left.
        long nextID = bestRangeOnThisTry.getNext();
        int newRange = remaining - numIDs;
        if (newRange > 0)
        {
          // We can reuse the remainder of this range.  Put first unused ID in its index
          bestRangeOnThisTry.reset(nextID + numIDs, newRange);
        }
        else
        {
          if (shouldLog())
          {
            PLLoggerCategory.SERVER_CLUSTER.debug("getNextIDRange: Satisfy range for table: " + rootEntityName
                    + " from existing range: [" + nextID + "-" + (nextID + remaining) + "]");
          }
          // There can be no active range left here if we used all of it
          keyRanges.remove(bestRangeOnThisTry);
        }
        return createKey(mapping, nextID);
      }

      if(keyRanges.size() >= MAX_KEY_RANGES)
      {
        // Too many ranges are held already, so allocate exactly the requested IDs without keeping a remainder
        if (shouldLog())
        {
          PLLoggerCategory.SERVER_CLUSTER.debug("getNextIDRange: Full key ranges for table: " + rootEntityName +
                  " forced to allocate: " + numIDs);
        }
        long nextID = _allocator.allocateRange(mapping, numIDs);
        return createKey(mapping, nextID);
      }

      // If we have to allocate a range, use the smallest sufficient range size
      int range = Math.max(getRangeSize(mapping), numIDs);
      if (shouldLog() )
      {
        PLLoggerCategory.SERVER_CLUSTER.debug("getNextIDRange: New range for table: " + rootEntityName
                + " need to allocate: " + numIDs + " allocating: " + range);
      }
      
      long firstID = _allocator.allocateRange(mapping, range);

      // Now add any left over IDs to the set range if we have a range that is bigger than we need
      // There are none left if the request is at least as large as the preferred range size
      if (range > numIDs)
      {
        KeyRange newKeyRange = new KeyRange();
        newKeyRange.reset(firstID + numIDs, range - numIDs);
        keyRanges.add(newKeyRange);
      }
      if (shouldLog()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("getNextIDRange: " + rootEntityName +  " id: " + firstID);
      }
      return createKey(mapping, firstID);
    }
  }

  KeyRangeAllocator getAllocator()
  {
    return _allocator;
  }

  protected void initKeyRanges(Map<String, Collection<KeyRange>> keyRangesByTableName)
  {
    for (IEntityType tableTypeInfo : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes())
    {
      if (tableTypeInfo.getSupertype() == null && tableTypeInfo.isKeyable())
      {
        String name = tableTypeInfo.getRelativeName();
        // Only root keyable types get a collection, and the map is filled only here, so
        // getKeyRanges throws for any other name.
        keyRangesByTableName.put(name, new HashSet<KeyRange>());
      }
    }
  }

  protected Collection<KeyRange> getKeyRanges(String entityName)
  {
    Collection<KeyRange> keyRanges = _keyRangesByRootEntityName.get(entityName);
    if (keyRanges == null)
    {
      throw new IllegalStateException("No key ranges for " + entityName);
    }
    return keyRanges;
  }

  /**
   * Goes straight to the allocator; the cached key ranges are not used.
   */
  public void allocateIDs(IEntityType entityType, KeyConsumer keyConsumer)
  {
    _allocator.allocateRange(entityType, keyConsumer);
  }

  protected Key createKey(IEntityType mapping, long id)
  {
    return new Key(mapping, id);
  } 

  private int getRangeSize(IEntityType type)
  {
    return _rangeSizeMap.getRangeSize(type);
  }

}
