package com.elnovio.modules;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A module of the application: a directory with a descriptor, linked to the modules it depends on.
 */
public class Module {
  private final String _name;
  private final File _dir;
  private final IModuleSpec _spec;
  private final List<Module> _dependencies = new ArrayList<Module>();

  public Module(String name, File dir, IModuleSpec spec) {
    _name = name;
    _dir = dir;
    _spec = spec;
  }

  public String getName() {
    return _name;
  }

  public File getDir() {
    return _dir;
  }

  public IModuleSpec getSpec() {
    return _spec;
  }

  /**
   * The modules this one depends on, once the module graph's links are resolved.
   */
  public List<Module> getDependencies() {
    return Collections.unmodifiableList(_dependencies);
  }

  void addDependency(Module module) {
    _dependencies.add(module);
  }

  @Override
  public String toString() {
    return _name;
  }
}
