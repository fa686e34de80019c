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

public class ConfigFilter {

  /**
   * When null, every call falls back to PLDependencies.getEnvironment(). Only setEnv replaces it,
   * and setEnv refuses outside test runs.
   */
  private static GWEnvironment _env;

  private ConfigFilter() {
  }

  static GWEnvironment getEnv() {
    if (_env == null) {
      return PLDependencies.getEnvironment();
    } else {
      return _env;
    }
  }

  @VisibleForTesting
  public static void setEnv(GWEnvironment env) {
    if (!InitTab.isRunningTests()) {
      throw new IllegalStateException("For testing configuration changes only.");
    }
    _env = env;
  }

  public interface EnvKey<T extends EnvSpecific> {
    String getKey(T v);
  }

  public interface DuplicateHandler<T extends EnvSpecific> {
    void handleDuplicate(T duplicate);
  }

  public static final DuplicateHandler<EnvSpecific> IGNORE_DUPLICATES = newDup -> {};

  public static <T extends EnvSpecific> List<T> filterEnvSpecific(List<T> entries, EnvKey<T> envKey) {
    return filterEnvSpecific(entries, envKey, IGNORE_DUPLICATES);
  }

  /**
   * An empty list comes back as the same instance. Otherwise the result is a new list with at most
   * one entry per key, in HashMap order rather than input order.
   */
  public static <T extends EnvSpecific> List<T> filterEnvSpecific(List<T> entries, EnvKey<T> envKey, DuplicateHandler<? super T> duplicateHandler) {
    Preconditions.checkNotNull(duplicateHandler);
    if (entries.isEmpty()) {
      return entries;
    } else {
      Map<String, T> filtered = new HashMap<>();
      for (T entry : entries) {
        assert entry != null;
        maybeAddEntry(envKey.getKey(entry), entry, filtered, duplicateHandler);
      }
      return new ArrayList<>(filtered.values());
    }
  }

  public static boolean shouldInclude(EnvSpecific envSpecific) {
    // An entry with neither server nor env always applies. Otherwise the current environment must
    // match the values it does set.
    return ((envSpecific.getServer() == null) && (envSpecific.getEnv() == null)) || getEnv().matches(envSpecific.getServer(), envSpecific.getEnv());
  }

  public static boolean clusterShouldInclude(EnvSpecific envSpecific) {
    // Only the env is important at this level
    return (envSpecific.getEnv() == null) || getEnv().matchesEnv(envSpecific.getEnv());
  }

  public enum Result {ADD, IGNORE, DUPLICATE}

  /**
   * Only included entries compete for a key. ADD replaces the current winner, and DUPLICATE keeps
   * the earlier entry and reports the new one.
   */
  static <T extends EnvSpecific> Result maybeAddEntry(String key, T newEntry, Map<String, T> existingEntries, DuplicateHandler<? super T> duplicateHandler) {
    Result result;
    if (shouldInclude(newEntry)) {
      T existingEntry = existingEntries.get(key);
      result = compareEntries(newEntry, existingEntry);
      if (result == Result.ADD) {
        existingEntries.put(key, newEntry);
      } else if (result == Result.DUPLICATE) {
        duplicateHandler.handleDuplicate(newEntry);
      }
    } else {
      result = Result.IGNORE;
    }

    return result;
  }

  /**
   * Compare the existing entry with a potential new entry based on matching environment properties
   * @param newEntry a candidate to replace the existing entry.
   * @param existingEntry the existing entry
   * @param <T> the type of entry
   * @return ADD if the newEntry should be used, IGNORE if not, DUPLICATE if both match equally
   */
  public static <T extends EnvSpecific> Result compareEntries(T newEntry, T existingEntry) {
    if (existingEntry == null) {
      return Result.ADD;
    }

    // Env decides first. Server is compared only when the envs tie.
    Result result = compareValues(newEntry.getEnv(), existingEntry.getEnv());
    if (result == Result.DUPLICATE) {
      return compareValues(newEntry.getServer(), existingEntry.getServer());
    }
    return result;
  }

  /**
   * Compare the existing entry with a potential new entry based on matching environment properties
   * Since this is used at the cluster level, only the env needs to match
   * @param newEntry a candidate to replace the existing entry.
   * @param existingEntry the existing entry
   * @param <T> the type of entry
   * @return ADD if the newEntry should be used, IGNORE if not, DUPLICATE if both match equally
   */
  public static <T extends EnvSpecific> Result clusterCompareEntries(T newEntry, T existingEntry) {
    if (existingEntry == null) {
      return Result.ADD;
    }

    return compareValues(newEntry.getEnv(), existingEntry.getEnv());
  }

  /**
   * Both null or equal ignoring case gives DUPLICATE. A null value loses to any value, and a
   * "#"-prefixed value loses to one without. For example, new "dev" against existing null gives
   * ADD, and new "#dev" against existing "dev" gives IGNORE. Any other pair of differing values
   * throws.
   */
  private static Result compareValues(String newValue, String existingValue) {
    if (StringUtils.equalsIgnoreCase(newValue, existingValue)) {
      return Result.DUPLICATE;
    }

    if (newValue == null) {
      return Result.IGNORE;
    }

    if (existingValue == null) {
      return Result.ADD;
    }

    if (existingValue.startsWith("#") && !newValue.startsWith("#")) {
      return Result.ADD;
    }

    if (newValue.startsWith("#") && !existingValue.startsWith("#")) {
      return Result.IGNORE;
    }

    throw new IllegalArgumentException("Entry mismatch: " + newValue + " vs " + existingValue);
  }
}
