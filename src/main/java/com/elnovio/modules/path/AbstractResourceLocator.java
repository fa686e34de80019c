/*
 * Computes the ordered module path once, lazily, on the first getModulePath call. At that point
 * the subclass's module directories are parsed as POM modules into a graph, its links are
 * resolved, and the module list for the target module is built and printed.
 */
package com.elnovio.modules.path;

import com.elnovio.modules.IModuleParser;
import com.elnovio.modules.Module;
import com.elnovio.modules.ModuleGraph;
import com.elnovio.pl.system.server.Version;

import gw.pl.modules.pom.PomModuleParser;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.util.List;

/**
 * Provides a module path based on module graph analysis.
 */
@SuppressWarnings({"WeakerAccess"})
public abstract class AbstractResourceLocator implements IResourceLocator
{
  protected LockingLazyVar<List<Module>> _modules = new LockingLazyVar<List<Module>>()
  {
    @Override
    protected List<Module> init()
    {
      final ModuleGraph graph = new ModuleGraph();
      final IModuleParser parser = new PomModuleParser();

      // init runs only after construction, so subclass fields used by getAllModules and getTarget
      // are already set.
      graph.importModules(parser, getAllModules());
      graph.resolveLinks();

      // The system property, when set, replaces getTarget.
      String targetModule = System.getProperty("gw.internal.resourcelocators.targetModule");
      if (targetModule == null) {
        targetModule = getTarget();
      }

      final List<Module> moduleList = graph.buildModuleList(targetModule);

      // emit the server module path
      System.out.println("Module path: " + moduleList);

      return moduleList;
    }
  };

  public abstract List<File> getAllModules();

  protected abstract String getTarget();

  public List<Module> getModulePath()
  {
    return _modules.get();
  }

  public String toString()
  {
    return getDescription();
  }

  public String getAppCode() {
    return Version.getAppCode();
  }
}
