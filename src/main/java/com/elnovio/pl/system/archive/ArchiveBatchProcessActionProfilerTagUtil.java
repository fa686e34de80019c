/*
 * Lazily caches one profiler tag per name, using a map and lock supplied by callers such as
 * DeleteAction.
 */
package com.elnovio.pl.system.archive;

import gw.api.profiler.ProfilerTag;

import java.util.Map;
import java.util.concurrent.locks.Lock;

public final class ArchiveBatchProcessActionProfilerTagUtil
{
  private ArchiveBatchProcessActionProfilerTagUtil()
  {
  }

  public static ProfilerTag getProfilerTag(String name, Map<String, ProfilerTag> profilerTags, Lock lock,
                                           String tagPrefix, String description)
  {
    // Fast path without the lock; on a miss the map is read again under the lock, so callers
    // sharing a lock create only one tag per name.
    ProfilerTag profilerTag = profilerTags.get(name);
    if (profilerTag == null)
    {
      try
      {
        lock.lock();
        profilerTag = profilerTags.get(name);
        if (profilerTag == null)
        {
          // Tags of the newer profiler carry only a name; the description is not kept.
          profilerTag = new ProfilerTag(tagPrefix + name);
          profilerTags.put(name, profilerTag);
        }
      }
      finally
      {
        lock.unlock();
      }
    }
    return profilerTag;
  }

}
