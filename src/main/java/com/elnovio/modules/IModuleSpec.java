package com.elnovio.modules;

import java.util.List;

/**
 * What a module's descriptor says about it: its name, the modules it depends on and its source
 * directories.
 */
public interface IModuleSpec {
  String getName();

  /**
   * The names of the modules and libraries this module depends on, in the descriptor's order.
   */
  List<String> getDependencies();

  IModuleSrcSpec[] getSources();

  /**
   * An include module adds its files to the modules that depend on it instead of standing as a
   * module of its own.
   */
  boolean isIncludeModule();
}
