package com.elnovio.modules.path;

import com.elnovio.modules.Module;

import java.io.File;
import java.util.List;

/**
 * Finds the application's modules and web application for one kind of environment.
 */
public interface IResourceLocator {
  String getDescription();

  /**
   * The modules in lookup order: a module comes before the modules it depends on.
   */
  List<Module> getModulePath();

  File getServletContextRoot();
}
