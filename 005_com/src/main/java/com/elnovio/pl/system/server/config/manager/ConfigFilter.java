package com.elnovio.pl.system.server.config.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.GWEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Static methods for filtering config elements.
 */
public class ConfigFilter
{
  private ConfigFilter()
  {
    // just the statics here
  }

  private static GWEnvironment _env;

  static GWEnvironment getEnv()
  {
    // The environment is not cached: without a test override, every call asks PLDependencies
    // again.
    if (_env == null)
    {
      return PLDependencies.getEnvironment();
    }
    return _env;
  }

  
  /**
   * @param env - for testing changes in environment only
   */
  @VisibleForTesting
  public static void setEnv(GWEnvironment env)
  {
    // The override is refused outside test runs, so production always uses PLDependencies.
    if(!InitTab.isRunningTests()) {
      throw new IllegalStateException("For testing configuration changes only.");
    }
    _env = env;
  }

  public static interface EnvKey<T extends EnvSpecific>
  {
    String getKey(T t);
  }

  public static interface DuplicateHandler<T extends EnvSpecific>
  {
    void handleDuplicate(T duplicate);
  }

  public static enum Result
  {
    ADD, // the current entry should be added
    IGNORE, // the new entry doesn't apply to this env
    DUPLICATE // the entry is the same as one that we already have
  }

  /**
   * A "do nothing" implementation if you don't care about handling duplicate entries.
   */
  public static final DuplicateHandler<EnvSpecific> IGNORE_DUPLICATES = new DuplicateHandler<EnvSpecific>()
  {
    public void handleDuplicate(final EnvSpecific newDup)
    {
    }
  };

  public static <T extends EnvSpecific> List<T> filterEnvSpecific(final List<T> entries, final EnvKey<T> envKey)
  {
    return filterEnvSpecific(entries, envKey, IGNORE_DUPLICATES);
  }


  public static <T extends EnvSpecific> List<T> filterEnvSpecific(final List<T> entries, final EnvKey<T> envKey, DuplicateHandler<T> duplicateHandler)
  {
    Preconditions.checkNotNull(duplicateHandler);
    // An empty input comes back as the same list instance. Any other input gives a new list whose
    // order follows HashMap iteration and is not the input order.
    if (entries.isEmpty())
      return entries;
    Map<String, T> filtered = new HashMap<String, T>();

    for (T entry : entries)
    {
      assert entry != null;
      // Entries with the same envKey compete, and at most one survives per key.
      maybeAddEntry(envKey.getKey(entry), entry, filtered, duplicateHandler);
    }
    return new ArrayList<T>(filtered.values());
  }

  public static boolean shouldInclude(EnvSpecific envSpecific)
  {
    // An entry with neither server nor env applies everywhere. Otherwise both its server and its
    // env are matched.
    return (envSpecific.getServer() == null && envSpecific.getEnv() == null) || getEnv().matches(envSpecific.getServer(), envSpecific.getEnv());
  }

  public static boolean clusterShouldInclude(EnvSpecific envSpecific)
  {
    // Server is ignored here; only env decides, as in clusterCompareEntries.
    return (envSpecific.getServer() == null && envSpecific.getEnv() == null) || getEnv().matchesEnv(envSpecific.getEnv());
  }

  static <T extends EnvSpecific> Result maybeAddEntry(String key,
    T newEntry,
    Map<String, T> existingEntries,
    DuplicateHandler<T> duplicateHandler)
  {
    Result result;
    if (shouldInclude(newEntry))
    {
      T existingEntry = existingEntries.get(key);
      result = compareEntries(newEntry, existingEntry);

      if (result == Result.ADD)
      {
        // Replaces a less specific entry under the same key. On DUPLICATE the first-seen entry is
        // kept.
        existingEntries.put(key, newEntry);
      }
      else if (result == Result.DUPLICATE)
      {
        duplicateHandler.handleDuplicate(newEntry);
      }
    }
    else
    {
      result = Result.IGNORE;
    }
    return result;
  }

  /*
   * Compare environment entries. Prefer localized env entries over generic entries, unless both entries share one or more
   * common dimension.
   */
  public static <T extends EnvSpecific> Result compareEntries(final T newEntry, final T existingEntry)
  {
    if (existingEntry == null)
    {
      // we have no entry
      return Result.ADD;
    }

    // compare both 'env' entries
    // if both 'envs' are the same then compare their 'server' entries
    Result result = compareValues(newEntry.getEnv(), existingEntry.getEnv());
    if (result == Result.DUPLICATE)
    {
      return compareValues(newEntry.getServer(), existingEntry.getServer());
    }
    else
    {
      return result;
    }
  }

  /**
   * For comparing entries only by their <code>env</code> values during cluster startup.
   */
  public static <T extends EnvSpecific> Result clusterCompareEntries(final T newEntry, final T existingEntry)
  {
    if (existingEntry == null)
    {
      // we have no entry
      return Result.ADD;
    }

    // in cluster startup we only care about 'env' values
    return compareValues(newEntry.getEnv(), existingEntry.getEnv());
  }

  private static Result compareValues(String newValue, String existingValue)
  {
    // Case-insensitive, and two nulls count as equal, so two generic entries are DUPLICATE.
    if (StringUtils.equalsIgnoreCase(newValue, existingValue))
    {
      // the values match, so the entries may be duplicates
      return Result.DUPLICATE;
    }
    else if (newValue == null)
    {
      // nothing to do, the new entry applies to all envs
      return Result.IGNORE;
    }
    else if (existingValue == null)
    {
      // we have no entry, so we should add this one
      return Result.ADD;
    }
    else
    {
      // if this ever happens we need to use a different set of filters or env values
      throw new IllegalArgumentException("Entry mismatch: " + newValue + " vs " + existingValue);
    }
  }

}
