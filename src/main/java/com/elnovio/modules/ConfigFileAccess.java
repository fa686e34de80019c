/*
 * Keeps one process-wide IConfigFileAccess in an atomic holder, and implements it as an ordered
 * map from module name to module directory. One of the init variants must run before
 * InstanceHolder.get() returns anything but null. init throws if an instance is already set,
 * initIfNecessary leaves an existing one in place, and reinit replaces it unconditionally. Lookups
 * turn module names into root directories, find the module that contains a file by scanning in
 * module-path order, and report the servlet root.
 */
package com.elnovio.modules;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.pl.modules.pom.PomModuleParser;
import gw.pl.util.FileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class ConfigFileAccess implements IConfigFileAccess {
  public static final InstanceHolder INSTANCE = new InstanceHolder();
  private static final AtomicReference<IConfigFileAccess> HOLDER = new AtomicReference();

  private LinkedHashMap<String, Module> _moduleRoots;
  private File _servletRoot;

  public static class ModuleNotFoundException
    extends IllegalArgumentException
  {
    private ModuleNotFoundException(String moduleName) {
      super("No module named \"" + moduleName + "\" exists");
    }
  }

  public static void init() {
    init(ResourceLocatorFinder.get().getModulePath());
  }

  public static void initIfNecessary() {
    if (HOLDER.get() == null)
    {
      // If a racing init sets the holder first, compareAndSet fails, and the instance built here
      // is discarded without error.
      HOLDER.compareAndSet(null, new ConfigFileAccess(ResourceLocatorFinder.get().getModulePath()));
    }
  }

  /**
   * Reads the module path from a modules file, &lt;servlet root&gt;/modules/modules.xml: each &lt;module&gt;
   * element names a module directory (holding its pom.xml) relative to the file's folder, in lookup
   * order.
   */
  public static void init(File modulesFile) {
    List<Module> modulePath = Lists.newArrayList();
    try {
      // Every module element anywhere in the document is read, in document order, and that order
      // becomes the lookup order.
      NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(modulesFile).getElementsByTagName("module");
      for (int i = 0; i < modules.getLength(); i++) {
        File dir = new File(modulesFile.getAbsoluteFile().getParentFile(), modules.item(i).getTextContent().trim());
        IModuleSpec spec = new PomModuleParser().parse(new File(dir, "pom.xml"));
        modulePath.add(new Module(spec.getName(), dir, spec));
      }
    } catch (Exception e) {
      // Any failure while parsing the modules file or a module's pom.xml is rethrown as
      // IllegalArgumentException naming the modules file.
      throw new IllegalArgumentException("Cannot read modules file " + modulesFile, e);
    }
    ConfigFileAccess cfa = new ConfigFileAccess(modulePath);
    cfa._servletRoot = modulesFile.getAbsoluteFile().getParentFile().getParentFile();
    init(cfa);
  }

  public static void init(List<Module> modulePath) {
    init(new ConfigFileAccess(modulePath));
  }

  public static void init(IConfigFileAccess cfa) {
    // The get() check rejects a repeat call cheaply, and the compareAndSet catches a call that set
    // the holder in between.
    if (HOLDER.get() != null || !HOLDER.compareAndSet(null, cfa)) {
      throw new AlreadyInitializedException();
    }
  }

  public static void reinit(List<Module> modulePath) {
    reinit(new ConfigFileAccess(modulePath));
  }

  public static void reinit(IConfigFileAccess cfa) {
    // Unlike init, this overwrites any existing instance and never throws.
    HOLDER.set(cfa);
  }

  /**
   * A later module with an already-seen name replaces the earlier value but keeps the earlier
   * key's position in the order.
   */
  protected ConfigFileAccess(List<Module> modulePath) {
    this._moduleRoots = Maps.newLinkedHashMap();

    for (Module module : modulePath) {
      this._moduleRoots.put(module.getName(), module);
    }
  }

  public List<String> getAllModuleNames() {
    return Lists.newArrayList(this._moduleRoots.keySet());
  }

  public String getModuleForFile(File file) {
    // The first module in path order whose directory FileUtil.fileUnderParent matches wins. Null
    // means the file belongs to no module.
    for (Module module : this._moduleRoots.values()) {
      if (FileUtil.fileUnderParent(module.getDir(), file) != null) {
        return module.getName();
      }
    }
    return null;
  }

  public File getModuleRoot(String moduleName) {
    Module module = this._moduleRoots.get(moduleName);
    if (module == null) {
      throw new ModuleNotFoundException(moduleName);
    }
    return module.getDir();
  }

  @Override
  public File getLocalServletRoot() {
    // Only the modules-file init sets _servletRoot; instances built in other ways use the
    // interface's default.
    return _servletRoot != null ? _servletRoot : IConfigFileAccess.super.getLocalServletRoot();
  }

  public static class InstanceHolder
  {
    public IConfigFileAccess get() {
      return ConfigFileAccess.HOLDER.get();
    }
  }

  public static class AlreadyInitializedException
    extends IllegalStateException
  {
    public AlreadyInitializedException() {
      super("ConfigFileAccess.init() method can only be called once");
    }
  }
}
