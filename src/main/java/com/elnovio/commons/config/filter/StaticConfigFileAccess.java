/*
 * Serves module names and roots from a fixed, immutable two-way map, so modules can be looked up
 * both by name and by root directory. The class also supplies itself, so it can be passed wherever
 * a Supplier of IConfigFileAccess is expected, such as LocaleCatalog's two-argument constructor.
 */
package com.elnovio.commons.config.filter;

import com.google.common.base.Supplier;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.elnovio.commons.config.IConfigFileAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An {@link IConfigFileAccess} implementation with hard-coded module info.
 */
public class StaticConfigFileAccess implements IConfigFileAccess, Supplier<IConfigFileAccess>{
  private final BiMap<String, File> moduleRoots;

  /**
   * @param moduleRoots Map<moduleName, moduleRoot>
   */
  public StaticConfigFileAccess(Map<String, File> moduleRoots) {
    // Copying into a BiMap rejects two modules that share the same root directory.
    this.moduleRoots = ImmutableBiMap.copyOf(moduleRoots);
  }

  /**
   * Convenience constructor for simple cases. More complex cases should use
   * {@link #StaticConfigFileAccess(java.util.Map)} .
   */
  public StaticConfigFileAccess(File ... moduleRoots) {
    this(Arrays.asList(moduleRoots));
  }

  public StaticConfigFileAccess(Iterable<File> moduleRoots) {
    ImmutableBiMap.Builder<String,File> builder = ImmutableBiMap.builder();
    for (File moduleRoot : moduleRoots) {
      // The module name is the root's last path element, so two roots with the same directory name
      // cannot both be added.
      builder.put(moduleRoot.getName(), moduleRoot);
    }
    this.moduleRoots = builder.build();
  }

  @Override
  public List<String> getAllModuleNames() {
    return new ArrayList<String>(moduleRoots.keySet());
  }

  @Override
  public File getModuleRoot(String moduleName) {
    return moduleRoots.get(moduleName);
  }

  @Override
  public String getModuleForFile(File file) {
    // Matches only a File equal to a module root, not files inside it; anything else gives null.
    return moduleRoots.inverse().get(file);
  }

  @Override
  public IConfigFileAccess get() {
    return this;
  }
}
