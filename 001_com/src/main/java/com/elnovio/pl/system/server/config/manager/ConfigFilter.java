package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.GWEnvironment;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small, ugly and incredibly useful class that handles Config, Env and Server info.
 * Wraps config objects in proxies and filters them by environment and server.
 */
public class ConfigFilter implements InvocationHandler, Serializable {

  /**
   * Set only by setEnv. While it is null, getEnv falls back to the InitTab environment, so
   * setEnv(null) restores that fallback.
   */
  private static GWEnvironment _env;

  static GWEnvironment getEnv() {
    if (_env == null) {
      return InitTab.getInstance().getEnvironment();
    }
    return _env;
  }

  static void setEnv(GWEnvironment env) {
    _env = env;
  }

  public static com.elnovio.pl.system.server.config.manager.PluginTemplate getPluginTemplate(Object obj)
  {
    return (com.elnovio.pl.system.server.config.manager.PluginTemplate) ConfigFilter.getProxy(
      com.elnovio.pl.system.server.config.manager.PluginTemplate.class, obj);
  }

  public static EnvSpecific getEnvSpecific(Object obj) {
    return (EnvSpecific) getProxy(EnvSpecific.class, obj);
  }

  /**
   * The proxy forwards each call to obj by method name. obj need not implement clazz; it only
   * needs public methods with matching names and parameter types.
   */
  private static Object getProxy(Class clazz, Object obj) {
    return Proxy.newProxyInstance(clazz.getClassLoader(),
      new Class[] { clazz },
      new ConfigFilter(obj));
  }


  /**
   * Each entry is wrapped to read its env and server, filtered against the current environment,
   * and reduced to one entry per key. Entries excluded by include() are dropped. For exact
   * duplicates the first entry is kept, and a more specific entry replaces a less specific one.
   * The result follows HashMap order, not input order, and holds the unwrapped objects.
   */
  public static<T> List<T> filterEnvSpecific(List<T> entries, EnvKey<T> envKey) {
    // An empty input returns the same list instance.
    if (entries.isEmpty()) { // save some work
      return entries;
    }
    Map<String, com.elnovio.pl.system.server.config.manager.EnvSpecific> filtered =
      new HashMap<String, EnvSpecific>();
    for (T entry : entries) {
      EnvSpecific envSpecific = getEnvSpecific(entry);
      if (addEntry(envKey.getKey(entry), envSpecific, (Map) filtered, false).isDuplicate()) {
      }
    }
    // We're done with cleaning. Unwrap the values so that we no longer need the proxy.
    entries = new ArrayList<T>(filtered.size());
    for (EnvSpecific envSpecific : filtered.values()) {
      entries.add((T) unwrap(envSpecific));
    }
    return entries;
  }

  // Directly extract the delegate object
  static Object unwrap(Object o) {
    // Works only on proxies made by getProxy; any other object fails here.
    ConfigFilter filter = (ConfigFilter) Proxy.getInvocationHandler(o);
    return filter._obj;
  }

  Object _obj;

  ConfigFilter(Object o) {
    _obj = o;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Hack but good enough
    Method pluginMethod = _obj.getClass().getMethod(method.getName(), method.getParameterTypes());
    return pluginMethod.invoke(_obj, args);
  }

  /**
   * Test for inclusion.
   *
   * @param envSpecific the item to test
   * @return true if it should be INCLUDED
   */
  public static boolean include(EnvSpecific envSpecific) {
    if (envSpecific.getServer() == null && envSpecific.getEnv() == null) {
      return true; // Neither environment nor server specific
    }
    // Env might be null
    // Server might be null
    String env = getEnv().getEnv();
    String serverId = getEnv().getServerId();
    // At least one of env & server are non-null

    // If item has env, element env must match
    if (envSpecific.getEnv() != null && !envSpecific.getEnv().equals(env)) {
      return false;
    }
    // If item has server, element server must match
    if (envSpecific.getServer() != null && !envSpecific.getServer().equals(serverId)) {
      return false;
    }
    return true;
  }

  /**
   * Add a generic entry to a map, handle overwrites
   *
   * @param key the key
   * @param entry the entry to possibly add or overwrite
   * @param entries the map to add the entry to
   * @param overwriteDuplicate if true, overwrite config if duplicate
   * @return Result.ADD if the value was added, Result.IGNORE if not, Result.DUPLICATE if a value was dropped
   */
  public static Result addEntry(String key, Object entry, Map entries, boolean overwriteDuplicate) {
    // entry may be a raw config object or already an EnvSpecific. The map stores entry as given,
    // not the wrapper.
    EnvSpecific envEntry = convertToEnvSpecific(entry);
    if (include(envEntry)) {
      Object existingEntry = entries.get(key);
      EnvSpecific existingEnvEntry = convertToEnvSpecific(existingEntry);

      Result result = overwriteEntry(envEntry, existingEnvEntry);
      // && binds tighter than ||, so the entry is stored when it is new, or when it is a duplicate
      // and overwriting is allowed.
      if (result.isAdd() || result.isDuplicate() && overwriteDuplicate) {
        entries.put(key, entry);
        return Result.ADD;
      }
      else {
        return result;
      }
    }
    else {
      return Result.IGNORE;
    }
  }

  /**
   * Checks to see if the given overwrite should be applied to the existing entry
   *
   * @param entry the entry to possibly overwrite
   * @param existingEntry the existing entry to overwrite (can be null)
   * @return  Result.ADD if the value should be added, Result.IGNORE if not, Result.DUPLICATE if env and server are the same
   */
  public static Result overwriteEntry(EnvSpecific entry, EnvSpecific existingEntry) {
    if (entry == null) {
      throw new IllegalArgumentException("Null entry");
    }
    if (existingEntry == null) {
      return Result.ADD;
    }
    // Env is compared first and case-sensitively. Server decides only when env ties, and is
    // compared case-insensitively. Example: existing (env "dev", no server) against new (env
    // "dev", server "s1") gives DUPLICATE then ADD, so the server-specific entry replaces it.
    Result result = overwrite(entry.getEnv(), existingEntry.getEnv(), false);
    if (result.isDuplicate()) {
      // Same env/or both null. Just check the server/replace them.
      return overwrite(entry.getServer(), existingEntry.getServer(), true);
    }
    return result;
  }

  /**
   * Null means unspecific. A value against null gives ADD, and null against a value gives IGNORE.
   * Two nulls or two equal values give DUPLICATE, and two different values throw.
   */
  static Result overwrite(String entry, String existingEntry, boolean caseInsensitive) {
    if (entry == null && existingEntry == null) {
      return Result.DUPLICATE;
    }
    else if (entry != null && existingEntry != null && entriesEqual(entry, existingEntry, caseInsensitive)) {
      return Result.DUPLICATE;
    }
    else if (entry == null) {
      return Result.IGNORE;
    }
    else if (existingEntry == null) {
      return Result.ADD;
    }
    else {
      throw new IllegalArgumentException("Entry mismatch");
    }
  }

  private static boolean entriesEqual(String s1, String s2, boolean caseInsensitive) {
    return caseInsensitive ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
  }

  static EnvSpecific convertToEnvSpecific(Object entry) {
    // null passes through as null, which overwriteEntry reads as no existing entry.
    if (entry != null && !(entry instanceof EnvSpecific)) {
      return getEnvSpecific(entry);
    } else {
      return (EnvSpecific) entry;
    }
  }

  // For readability, an enum
  public static class Result {
    /**
     * The private constructor keeps these three the only instances, so the is* checks compare by
     * identity.
     */
    public static final Result ADD = new Result();
    public static final Result IGNORE = new Result();
    public static final Result DUPLICATE = new Result();

    private Result() {
    }

    public boolean isAdd() {
      return this == ADD;
    }

    public boolean isIgnore() {
      return this == IGNORE;
    }

    public boolean isDuplicate() {
      return this == DUPLICATE;
    }
  }

  public interface EnvKey<T> {
    String getKey(T envSpecific);
  }
}
