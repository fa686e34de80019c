package com.elnovio.pl.system.integration.plugins;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.util.ServletProperties;

import gw.lang.reflect.IInjectableClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

/**
 * In order to isolate plug-ins, we create a plug-in container for each
 * plugin, which maintains the plugin's private set of classes. Each plug-in
 * which can be instantiated is given its own class loader that loads classes
 * from the plug-in's config directory with the shared plugin container as
 * its parent.
 */
public class PluginContainer extends StandardClassLoader implements BlockedClassHandler, IInjectableClassLoader {

  public static boolean DEBUG_CLASSLOADING = false;
  public static final String CLASSES_PATH = "classes";
  public static final String LIB_PATH = "lib";
  static FilenameFilter JAR_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.endsWith(".jar");
    }
  };
  private String _name;
  private final Map<String, Class> _classCache = new HashMap<String, Class>();
  private boolean _warn;
  private PluginClassFilter _filter;


  /**
   * The parent is the shared plugin container, and the root is the plugin's directory under the
   * plugins dir.
   */
  public PluginContainer(String name) {
    this(name, SharedPluginContainer.instance());
  }

  /**
   * Constructor loading from the plugin's directory under the plugins dir
   */
  protected PluginContainer(String name, ClassLoader parent) {
    this(name, getRepositories(getRootDir(name)), null, parent);
    // These constructors always install a PluginClassFilterImpl, replacing the null passed to the
    // complete constructor.
    _filter = new PluginClassFilterImpl(this);
  }

  /**
   * Constructor loading from the given root directory
   * Assumes parent is shared plugin container
   */
  protected PluginContainer(String name, String rootDir) {
    this(name, getRepositories(rootDir), null, SharedPluginContainer.instance());
    _filter = new PluginClassFilterImpl(this);
  }

  /**
   * Constructor taking explicit repositories
   * Assumes parent is shared plugin container
   */
  protected PluginContainer(String name, String[] repositories) {
    this(name, repositories, null, SharedPluginContainer.instance());
    _filter = new PluginClassFilterImpl(this);
  }

  /**
   * Complete constructor
   */
  PluginContainer(String name, String[] repositories, PluginClassFilter filter, ClassLoader parent) {
    // The filter is stored as given, and warnings start switched on.
    super(repositories, parent);
    _name = name;
    _warn = true;
    _filter = filter;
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

  public void addDelegatePrefix(String prefix) {
    _filter.addDelegatePrefix(prefix);
  }

  public void setWarn(boolean warn) {
    _warn = warn;
  }

  public void handleBlockedClass(String clazz) {
    if (_warn) {/*nothing*/}
  }

  /**
   * The class needs a no-argument constructor. Every lookup or construction failure, including a
   * NullPointerException, is rethrown as PluginException naming the container and the class.
   */
  public Object newInstance(String classname) {
    if (LoggerCategory.PLUGIN.isTraceEnabled()) {
      LoggerCategory.PLUGIN.trace(getShortName() + " * " + classname);
    }
    try {
      Class clazz = getClass(classname);
      Object obj = clazz.newInstance();
      return obj;
    } catch (NoClassDefFoundError e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): no class def found", e);
    } catch (ClassNotFoundException e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): class not found", e);
    } catch (InstantiationException e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): couldn't be instantiated", e);
    } catch (IllegalAccessException e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): couldn't be instantiated", e);
    } catch (NullPointerException e) {
      LoggerCategory.PLUGIN.debug("Failed: ", e);
      throw new PluginException(getName() + " (" + classname + "): couldn't be instantiated", e);
    }
  }
  
  /**
   * The lock is static, so class lookups are serialized across all plugin containers, not just
   * within one.
   */
  private static final ReentrantLock CLASS_LOCK = new ReentrantLock();

  public Class getClass(String classname) throws ClassNotFoundException {
    // If multiple threads are trying to locate a class in the plugin packages, then
    // lock the loading of the plugin class so a plugin is not resident multiple
    // times in the PluginContainer
    
    Class clazz;
    
    CLASS_LOCK.lock();
    try
    {
      // See if plugin container already has created the class.  If the class has
      // already been created in the plugin container, then use it (so we don't create
      // a new instance)
      clazz = _classCache.get(classname);
      // The cache is never cleared, so each name resolves to the same Class for this container's
      // lifetime.
      if (clazz == null)
      {
        clazz = loadClass(classname);
        _classCache.put(classname, clazz);
      }
    }
    finally
    {
      CLASS_LOCK.unlock();
    }
    return clazz;
  }

  protected boolean delegateLoad(String clazz) {
    // A null name is never delegated.
    if (clazz == null) {
      return false;
    }
    boolean delegate = _filter.delegateLoad(clazz);

    // Lines read like "ABAC > com.example.Foo", where ">" marks a name handed to the parent.
    // DEBUG_CLASSLOADING sends them to standard output instead of the logger, even when debug
    // logging is off.
    if (LoggerCategory.PLUGIN.isDebugEnabled() || DEBUG_CLASSLOADING) {
      String msg = getShortName() + " " + (delegate ? ">" : " ") + " " + clazz;
      if (DEBUG_CLASSLOADING) {
        System.out.println(msg);
      } else {
        LoggerCategory.PLUGIN.debug(msg);
      }
    }

    return delegate;
  }

  private String getShortName() {
    // Pads or cuts the name to exactly four characters: "ab" gives "AB  " and "abacus" gives
    // "ABAC".
    String name = StringUtils.rightPad(_name, 4);
    name = name.substring(0, 4).toUpperCase();
    return name;
  }

  private static String getRootDir(String pluginName) {
    VirtualDirectory baseDir = ConfigFileAccess.INSTANCE.get().getPluginsDir();
    File pluginDir = baseDir.getFile(pluginName);
    return pluginDir.getAbsolutePath();
  }

  private static String getTempDir(String pluginName) {
    // Resolves to <webapp temp dir>/plugins/<plugin name>.
    return ServletProperties.getWebappContextTempDir().getAbsolutePath()
        + File.separator + "plugins" + File.separator + pluginName;
  }

  /**
   * Return the classes and lib directories from the given plugin directory
   * name.
   *
   * @param root - the plugin directory
   */
  static String[] getRepositories(String root) {
    String[] jarRepositories = getJarRepositories(root);
    String[] classpathRepositories = getClasspathRepositories(root);

    // All jar URLs come first, then the classes directory. Two jars plus a classes directory give
    // a length of three, with the classes URL at index 2.
    String[] repositories = new String[jarRepositories.length + classpathRepositories.length];
    System.arraycopy(jarRepositories, 0, repositories, 0, jarRepositories.length);
    System.arraycopy(classpathRepositories, 0, repositories, jarRepositories.length, classpathRepositories.length);

    return repositories;
  }

  /**
   * Return the classes repository.
   * ie: url ends with trailing /.
   */
  static String[] getClasspathRepositories(String root) {
    String[] repositories = null;
    File file = new File(root + File.separatorChar + CLASSES_PATH + File.separatorChar);
    if (file.exists()) {
      try {
        // The directory exists here, so File.toURI gives a URL ending in "/", which marks it as a
        // directory rather than a jar.
        String classesURL = file.toURI().toURL().toString();
        return new String[]{classesURL};
      } catch (MalformedURLException e) {
        LoggerCategory.PLUGIN.error("Error adding classes repository", e);
      }
    } else {
      // A missing classes directory gives an empty array.
      repositories = new String[0];
    }

    return repositories;
  }

  static String[] getJarRepositories(String root) {
    String[] repositories;
    File libDir = new File(root + File.separatorChar + LIB_PATH);
    // Without a lib directory there are no jar entries. Only names ending in ".jar"
    // (case-sensitive) are taken.
    if (libDir.exists() && libDir.isDirectory()) {
      String[] jarNames = libDir.list(JAR_FILTER);
      repositories = new String[jarNames.length];
      for (int i = 0; i < jarNames.length; ++i) {
        File file = new File(libDir.getAbsoluteFile().toString() + File.separatorChar + jarNames[i]);
        try {
          repositories[i] = file.toURI().toURL().toString();
        } catch (MalformedURLException e) {
          LoggerCategory.PLUGIN.error("Error adding jar repository", e);
        }
      }
    } else {
      repositories = new String[0];
    }
    return repositories;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("PluginContainer\r\n");
    sb.append("  repositories:\r\n");
    for (String repository : this.repositories) {
      sb.append("    ");
      sb.append(repository);
      sb.append("\r\n");
    }
    sb.append("  filter:\r\n");

    // Print classloader hierarchy
    if (getParent() != null) {
      sb.append("----------> Parent Classloader:\r\n");
      sb.append(getParent().toString());
      sb.append("\r\n");
    }
    return sb.toString();
  }

  /**
   * Defines the whole byte array as one class in this loader.
   */
  public Class defineClass(String name, byte[] bytes) {
    return super.defineClass(name, bytes, 0, bytes.length);
  }

  public boolean doesExternalConversion() {
    return true;
  }

}
