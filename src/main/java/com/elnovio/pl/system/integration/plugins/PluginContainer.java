/*
 * Holds a plugin's classes in its own class loader and builds plugin objects from them. The class
 * path comes from the plugin's directory under the configured plugins directory: extra class dirs
 * first, then "classes", then each jar in "lib". getClass caches each loaded class per container
 * under one static lock, and newInstance builds on it to call a no-argument constructor. The
 * filter set at construction decides in delegateLoad which class names go to the parent loader.
 * The public constructor builds a chain: SharedPluginContainer, then an inner "basic" container,
 * then this one.
 */
package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.Lists;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.server.Version;

import gw.lang.reflect.IInjectableClassLoader;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.ServletProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class PluginContainer extends StandardClassLoader implements BlockedClassHandler, IInjectableClassLoader {
  /**
   * When true, delegateLoad prints each trace line to standard output instead of the debug log;
   * being a mutable static, it affects every container at once.
   */
  public static boolean DEBUG_CLASSLOADING = false;

  public static final String CLASSES_PATH = "classes";
  public static final String LIB_PATH = "lib";

  /**
   * Matches names ending in ".jar" exactly, so the test is case-sensitive and "A.JAR" is skipped.
   */
  static FilenameFilter JAR_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.endsWith(".jar");
    }
  };

  private static final String ELNOVIO_SERVER = "Elnovio_Server";
  private static final String PLUGINS = "plugins";
  private String _name;
  /**
   * Per-container cache of classes resolved through getClass, keyed by class name and guarded by
   * CLASS_LOCK.
   */
  private final Map<String, Class> _classCache = new HashMap<String, Class>();
  private PluginClassFilter _filter;

  private final boolean _requiresExternalConversion;
  
  public PluginContainer(String name, String... additionalClassDirs) {
    this(name, SharedPluginContainer.instance(), additionalClassDirs);
  }

  protected PluginContainer(String name, ClassLoader parent, String... additionalClassDirs) {
    // Builds a nested container for the subdirectory name/basic, with no extra class dirs and
    // external conversion off, and uses it as this container's parent.
    this(name, new PluginContainer(name + File.separator + "basic",
            parent, false, new String[0]), true, additionalClassDirs);
  }

  private PluginContainer(String name, ClassLoader parent,
      boolean requiresExternalConversion, String... additionalClassDirs) {
    this(name, getRepositories(getRootDir(name), additionalClassDirs), null, parent, requiresExternalConversion);
    // The filter is created here, after the delegating call, because Java forbids referencing this
    // in the arguments of this(...).
    _filter = new PluginClassFilterImpl(this);
  }
  
  /**
   * Package-level entry point with explicit repositories and filter, and external conversion
   * always marked as required.
   */
  PluginContainer(String name, String[] repositories, PluginClassFilter filter, ClassLoader parent) {
    this(name, repositories, filter, parent, true);
  }
  
  private PluginContainer(String name, String[] repositories, PluginClassFilter filter, ClassLoader parent,
      boolean requiresExternalConversion) {
    super( repositories, parent );
    _name = name;
    _filter = filter;
    _requiresExternalConversion = requiresExternalConversion;
  }

  public String getName() {
    return _name;
  }

  public String getRootDir() {
    return getRootDir(_name);
  }

  public String getTempDir() {
    return getTempDir(_name);
  }

  public void addDelegatePrefix(String prefix){
    _filter.addDelegatePrefix(prefix);
  }

  public void handleBlockedClass(String clazz) {
  }

  /**
   * Resolves through the cached getClass, then calls the no-argument constructor even if it is not
   * public. Each failure is rethrown as PluginException naming the container and class. For
   * InvocationTargetException the constructor's own exception becomes the cause.
   */
  public Object newInstance(String classname) {
    if (LoggerCategory.PLUGIN.isTraceEnabled()) {
      LoggerCategory.PLUGIN.trace(getShortName() + " * " + classname);
    }
    try {
      Class clazz = getClass(classname);
      Constructor ctor = clazz.getDeclaredConstructor();
      ctor.setAccessible(true);
      return ctor.newInstance();
    }
    catch (NoClassDefFoundError e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): no class def found", e);
    }
    catch (ClassNotFoundException e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): class not found", e);
    }
    catch (InstantiationException
      | IllegalAccessException
      | NullPointerException e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): couldn't be instantiated", e);
    }
    catch (NoSuchMethodException e) {
      throw new PluginException(getName() + " (" + classname + "): couldn't be instantiated", e);
    }
    catch (InvocationTargetException e) {
      throw new PluginException(getName() + " (" + classname + "): couldn't be instantiated", e.getCause());
    }
  }

  /**
   * Static, so one lock serializes getClass across all containers, although each container keeps
   * its own cache.
   */
  private static final ReentrantLock CLASS_LOCK = new ReentrantLock();
  public Class getClass(String classname) throws ClassNotFoundException {
    CLASS_LOCK.lock();
    try {
      Class clazz = _classCache.get(classname);
      if (clazz == null) {
        // A failing loadClass throws before the put, so a miss is not cached and is retried on the
        // next call.
        clazz = loadClass(classname);
        _classCache.put(classname, clazz);
      }
      return clazz;
    }
    finally {
      CLASS_LOCK.unlock();
    }
  }

  protected boolean delegateLoad(String clazz) {
    // A null name is never delegated and never reaches the filter.
    if (clazz == null) {
      return false;
    }
    boolean delegate = _filter.delegateLoad(clazz);
    // tracing is optional: only when debug logging or DEBUG_CLASSLOADING is on
    if (LoggerCategory.PLUGIN.isDebugEnabled() || DEBUG_CLASSLOADING) {
      // Trace line is the short name, then ">" if delegated or a blank otherwise, then the class,
      // for example "BILL > java.lang.String".
      String msg = getShortName() + " " + (delegate ? ">" : " ") + " " + clazz;
      if (DEBUG_CLASSLOADING) {
        System.out.println(msg);
      }
      else {
        LoggerCategory.PLUGIN.debug(msg);
      }
    }
    return delegate;
  }

  private String getShortName() {
    // Pads to at least four characters, then keeps the first four in upper case: "ab" gives "AB  "
    // and "billing" gives "BILL".
    String name = StringUtils.rightPad(_name, 4);
    name = name.substring(0, 4).toUpperCase();
    return name;
  }


  public static VirtualDirectory getPluginsDir() {
    return PLConfigResourceKeys.PLUGINS_DIR.getDir();
  }

  /**
   * Resolves the name against the configured plugins directory; a name that contains a separator,
   * such as the inner basic container's, gives a nested directory.
   */
  public static String getRootDir(String pluginName) {
    VirtualDirectory pluginsDir = getPluginsDir();
    File pluginDir = pluginsDir.getFile(pluginName);
    return pluginDir.getAbsolutePath();
  }

  public static String getTempDir(String pluginName) {
    // Example: <tmp>/Elnovio_Server/<appCode><appVersion>/plugins/<name>. Separators in the
    // version become '_' so the version adds only one directory level.
    return ServletProperties.getSystemTempDir().getAbsolutePath() + File.separator +
      ELNOVIO_SERVER + File.separator +
      Version.getAppCode() + Version.getAppVersion().replace(File.separatorChar, '_') + File.separator +
      PLUGINS + File.separator +
      pluginName;
  }

  /**
   * The result keeps this order. For root /p/x with classes and lib/a.jar present it is
   * file:/p/x/classes/ then file:/p/x/lib/a.jar.
   */
  static String[] getRepositories(String root, String... additionalClassDirs) {
    List<String> repositories = Lists.newLinkedList();
    repositories.addAll(getClasspathRepositories(root, additionalClassDirs));
    repositories.addAll(getClasspathRepositories(root, CLASSES_PATH));
    repositories.addAll(getJarRepositories(root));
    return repositories.toArray(new String[repositories.size()]);
  }

  static List<String> getClasspathRepositories(String root, String... dirs) {
    List<String> repositories = Lists.newLinkedList();
    for (String dirName : Lists.newArrayList(dirs)) {
      File file = new File(root + File.separatorChar + dirName + File.separatorChar);
      // A directory that does not exist is skipped, not added.
      if (file.exists()) {
        try {
          repositories.add(file.toURI().toURL().toString());
        } catch (MalformedURLException e) {
          LoggerCategory.PLUGIN.error("Error adding " + file + CLASSES_PATH + " repository", e);
        }
      }
    }
    return repositories;
  }

  static List<String> getJarRepositories(String root) {
    List<String> repositories = Lists.newLinkedList();
    File libDir = new File(root + File.separatorChar + LIB_PATH);
    if (libDir.exists() && libDir.isDirectory()) {
      // File.list guarantees no order, so the order of jars within lib can vary by platform.
      String[] jarNames = libDir.list(JAR_FILTER);
      for (int i = 0; i < jarNames.length; i++) {
        File file = new File(libDir.getAbsoluteFile().toString() + File.separatorChar + jarNames[i]);
        try {
          repositories.add(file.toURI().toURL().toString());
        }
        catch (MalformedURLException e) {
          LoggerCategory.PLUGIN.error("Error adding jar repository", e);
        }
      }
    }
    return repositories;
  }

  /**
   * Lists the repositories, then appends the parent's own toString, which in turn lists the next
   * loader up the PluginContainer chain.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("PluginContainer\r\n");
    sb.append("  repositories:\r\n");
    for (String repository : repositories) {
      sb.append("    ");
      sb.append(repository);
      sb.append("\r\n");
    }
    sb.append("  filter:\r\n");
    if (this.getParent() != null) {
      sb.append("----------> Parent Classloader:\r\n");
      sb.append(this.getParent().toString());
      sb.append("\r\n");
    }
    return sb.toString();
  }

  public Class defineClass(String name, byte[] bytes) {
    // Makes the protected ClassLoader.defineClass public, always passing the whole byte array.
    return super.defineClass( name, bytes, 0, bytes.length );
  }

  public void dispose() {
  }
  
  /**
   * Returns true if the plugin container requires external conversion
   * @return true if the plugin container requires external conversion
   */
  public final boolean doesExternalConversion() {
    // False only for the inner basic container made by the protected constructor; every other
    // construction path passes true.
    return _requiresExternalConversion;
  }
}
