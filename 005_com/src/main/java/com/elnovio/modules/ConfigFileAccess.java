package com.elnovio.modules;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.pl.util.FileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigFileAccess implements IConfigFileAccess {
  public static final InstanceHolder INSTANCE = new InstanceHolder();
  private static final AtomicReference<IConfigFileAccess> HOLDER = new AtomicReference();

  private LinkedHashMap<String, Module> _moduleRoots;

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

  /**
   * Never throws. If another thread initializes between the check and the set, compareAndSet fails
   * and the instance built here is dropped.
   */
  public static void initIfNecessary() {
    if (HOLDER.get() == null)
    {
      HOLDER.compareAndSet(null, new ConfigFileAccess(ResourceLocatorFinder.get().getModulePath()));
    }
  }

  public static void init(List<Module> modulePath) {
    init(new ConfigFileAccess(modulePath));
  }

  public static void init(IConfigFileAccess cfa) {
    // The get() check catches the common repeat call, and compareAndSet catches a race after that
    // check. Either way, a second init throws.
    if (HOLDER.get() != null || !HOLDER.compareAndSet(null, cfa)) {
      throw new AlreadyInitializedException();
    }
  }

  public static void reinit(List<Module> modulePath) {
    reinit(new ConfigFileAccess(modulePath));
  }

  public static void reinit(IConfigFileAccess cfa) {
    // Replaces the instance unconditionally, whether or not init ran before.
    HOLDER.set(cfa);
  }

  protected ConfigFileAccess(List<Module> modulePath) {
    this._moduleRoots = Maps.newLinkedHashMap();

    // A duplicate module name keeps its first position in the LinkedHashMap but takes the later
    // module's value.
    for (Module module : modulePath) {
      this._moduleRoots.put(module.getName(), module);
    }
  }

  public List<String> getAllModuleNames() {
    return Lists.newArrayList(this._moduleRoots.keySet());
  }

  /**
   * Modules are tried in module-path order, so the first module whose directory contains the file
   * wins. Returns null when none does.
   */
  public String getModuleForFile(File file) {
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
