package com.elnovio.modules;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application's modules and their dependencies, from which the module path is built: each target
 * module, then the modules it depends on, a module always before those it depends on.
 */
public class ModuleGraph {
  private static final String[] DESCRIPTORS = {"pom.xml", "build/publications/mavenJava/pom-default.xml"};

  private final Map<String, Module> _modules = new LinkedHashMap<String, Module>();

  /**
   * Reads the descriptor of each module directory.
   */
  public void importModules(IModuleParser parser, List<File> moduleDirs) {
    for (File dir : moduleDirs) {
      File descriptor = findDescriptor(dir);
      if (descriptor == null) {
        throw new IllegalArgumentException("No module descriptor in " + dir);
      }
      IModuleSpec spec = parser.parse(descriptor);
      Module existing = _modules.get(spec.getName());
      if (existing != null) {
        throw new IllegalStateException("Module " + spec.getName() + " found twice: in " + existing.getDir() + " and in " + dir);
      }
      _modules.put(spec.getName(), new Module(spec.getName(), dir, spec));
    }
  }

  private static File findDescriptor(File dir) {
    for (String name : DESCRIPTORS) {
      File file = new File(dir, name);
      if (file.exists()) {
        return file;
      }
    }
    return null;
  }

  /**
   * Links each module to the modules it depends on; dependencies that are not modules (libraries)
   * are left out.
   */
  public void resolveLinks() {
    for (Module module : _modules.values()) {
      for (String dependency : module.getSpec().getDependencies()) {
        Module dependencyModule = _modules.get(dependency);
        if (dependencyModule != null && dependencyModule != module) {
          module.addDependency(dependencyModule);
        }
      }
    }
  }

  /**
   * The module path for the target modules, given as a comma-separated list of names.
   */
  public List<Module> buildModuleList(String targetModules) {
    List<Module> targets = new ArrayList<Module>();
    for (String name : targetModules.split(",")) {
      if (name.trim().length() > 0) {
        Module target = _modules.get(name.trim());
        if (target == null) {
          throw new IllegalArgumentException("No module named " + name.trim() + " among " + _modules.keySet());
        }
        targets.add(target);
      }
    }
    if (targets.isEmpty()) {
      throw new IllegalArgumentException("No target module given");
    }
    // Post-order puts each module after all it depends on; reversed, each comes before them.
    Set<Module> postOrder = new LinkedHashSet<Module>();
    for (int i = targets.size() - 1; i >= 0; i--) {
      visit(targets.get(i), postOrder, new LinkedHashSet<Module>());
    }
    List<Module> result = new ArrayList<Module>(postOrder);
    java.util.Collections.reverse(result);
    return result;
  }

  private void visit(Module module, Set<Module> postOrder, Set<Module> inProgress) {
    if (postOrder.contains(module)) {
      return;
    }
    if (!inProgress.add(module)) {
      throw new IllegalStateException("Module dependency cycle through " + inProgress);
    }
    List<Module> dependencies = module.getDependencies();
    for (int i = dependencies.size() - 1; i >= 0; i--) {
      visit(dependencies.get(i), postOrder, inProgress);
    }
    inProgress.remove(module);
    postOrder.add(module);
  }
}
