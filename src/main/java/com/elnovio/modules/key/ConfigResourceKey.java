/*
 * Each key names a configuration resource by a path relative to module roots. On construction it
 * registers itself in static maps by name and by normalized path, so keys are looked up with get
 * or getByPath and deserialize back to the registered instance. buildRoots lists candidate files:
 * a system-property override first, then the path under each module root. getFile picks one of
 * them and getFiles returns those that exist.
 */
package com.elnovio.modules.key;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ConfigResourceKey implements Serializable
{
  private String _name;
  private boolean _required;
  private String _path;
  private String _overridingSysProp;
  private String _basePath;
  private boolean _locked;
  private String _description;

  /**
   * Registries shared by all subclasses; entries are only ever added, so each name and each
   * normalized path can be constructed just once.
   */
  private static Map<String, ConfigResourceKey> _keys = new HashMap<String, ConfigResourceKey>();
  private static Map<String, ConfigResourceKey> _keysByPath = new HashMap<String, ConfigResourceKey>();

  protected ConfigResourceKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description)
  {
    _name = name;
    // _path must be assigned before calculateBasePath runs, because that method returns _path for
    // directories and bare file names.
    _path = normalizePath(path);
    _overridingSysProp = overridingSysProp;
    _basePath = calculateBasePath(path);
    _required = required;
    _locked = locked;
    _description = description;

    if (_keys.containsKey(name)) {
      throw new IllegalArgumentException("A ConfigResourceKey already exists with the name " + name);
    }

    _keys.put(name, this);

    if (_keysByPath.containsKey(_path)) {
      throw new IllegalArgumentException("A ConfigResourceKey already exists with the path " + path);
    }

    _keysByPath.put(_path, this);
  }

  public String getName() 
  {
    return _name;
  }

  public static ConfigResourceKey get(String name) 
  {
    return _keys.get(name);
  }
  
  public static ConfigResourceKey getByPath(String path)
  {
    ConfigResourceKey key = null;

    // Normalize the path to avoid some common error cases
    path = ConfigResourceKey.normalizePath(path);

    // Search for the key (note, nested paths are supported)
    while ((key == null) && (path.length() > 0)) {
      // Nested paths resolve to the closest registered ancestor: for "conf/web/x.xml" it tries
      // "conf/web/x.xml", then "conf/web", then "conf", and returns null once the path is empty.
      key = _keysByPath.get(path);
      // With no slash left, lastIndexOf gives -1, which is clamped to 0; that empties the path and
      // ends the loop.
      path = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    return key;
  }
  
  public static List<ConfigResourceKey> getAll() 
  {
    return ImmutableList.copyOf(_keys.values());
  }

  public String toString() 
  {
    return _name;
  }
  
  public String getOverridingSysPropName()
  {
    return _overridingSysProp;
  }

  public String getOverridingSysPropValue()
  {
    if (_overridingSysProp != null) {
      return System.getProperty(_overridingSysProp);
    } else {
      return null;
    }
  }
  
  public boolean isRequired()
  {
    return _required;
  }

  /**
   * Deserialization swaps the copy for the instance registered under the same name, keeping one
   * object per key; it yields null if no key with that name was constructed in this JVM.
   */
  protected Object readResolve()
  {
    return get(_name);
  }
  
  public String getPath()
  {
    return _path;
  }

  public String getBasePath()
  {
    return _basePath;
  }

  public boolean isLocked()
  {
    return _locked;
  }

  public String getDescription()
  {
    return _description;
  }
  
  /**
   * Only empty and "." segments are dropped, so "./conf//app.xml/" becomes "conf/app.xml" and a
   * leading slash is lost.
   */
  public static String normalizePath(String path)
  {
    StringBuilder sb = new StringBuilder();

    for (String token : path.split("/")) {
      if (token.length() > 0 && !token.equals(".")) {
        if (sb.length() > 0) {
          sb.append("/");
        }

        sb.append(token);
      }
    }

    return sb.toString();
  }

  private String calculateBasePath(String path)
  {
    File basePath = new File(path);

    // isDirectory checks the raw path relative to the working directory. Example:
    // "conf/log.properties" gives base path "conf", while "app.xml" has no parent and gives
    // "app.xml".
    if (basePath.isDirectory() || basePath.getParent() == null) {
      // For directories or simple filenames without a parent directory, the base path is the full path
      return _path;
    } else {
      // For complex filenames, the base path is the parent path
      return normalizePath(basePath.getParent());
    }
  }

  protected Map<String, File> buildRoots() {
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    Map<String, File> roots = new LinkedHashMap<String, File>();

    // Build the list of configuration roots
    if (getOverridingSysPropValue() != null) {
      // System property value overrides any other settings
      File sysPropFile = new File(getOverridingSysPropValue());
      // The null key marks the override, so getFile can return it even when that file does not
      // exist.
      roots.put(null, sysPropFile);
    }

    for (String moduleName : access.getAllModuleNames())
      {
        File root = access.getModuleRoot(moduleName);

        if (root != null)
          {
            File file = new File(root, getPath());

            roots.put(moduleName, file);
          }
      }
    return roots;
  }

  protected File getFile() 
  {
    Iterable<File> files = buildRoots().values();
    // Return the system property override or the first existing file.  If no file
    // can be found, return the first element of the list.
    for (Map.Entry<String, File> entry : buildRoots().entrySet()) {
      // The override wins unconditionally; otherwise the first module file that exists is chosen.
      // If none exist, the first candidate is returned, or null when there are none.
      if (entry.getKey() == null || entry.getValue().exists()) {
        return entry.getValue();
      }
    }
    return Iterables.getFirst(files, null);
  }

  protected File[] getFiles()
  {
    List<File> files = Lists.newArrayList();

    for (File file : buildRoots().values()){
      if (file.exists()) {
        files.add(file);
      }
    }
    return files.toArray(new File[files.size()]);
  }
}
