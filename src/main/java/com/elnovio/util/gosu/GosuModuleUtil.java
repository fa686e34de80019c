/*
 * Turns modules into Gosu path entries, each pairing a module's root directory with the source
 * directories its spec lists. Both list conversions use Lists.transform, which returns lazy views.
 * createPathEntry therefore runs again on every element access, and later changes to the input
 * list show through.
 */
package com.elnovio.util.gosu;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.fs.IDirectory;
import gw.fs.IncludeModuleDirectory;
import gw.lang.init.GosuPathEntry;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class GosuModuleUtil {

  public static List<GosuPathEntry> createPathEntries(List<Module> modules) {
    return Lists.transform(modules, new Function<Module, GosuPathEntry>() {
      @Override
      public GosuPathEntry apply(@Nullable Module module) {
        return createPathEntry(module);
      }
    });
  }

  public static List<GosuPathEntry> createDefaultPathEntries() {
    // Uses the module path from whatever ResourceLocatorFinder.get returns at call time.
    List<Module> modules = ResourceLocatorFinder.get().getModulePath();
    return createPathEntries(modules);
  }

  private static GosuPathEntry createPathEntry(Module module) {
    return createPathEntry(module.getDir(), module.getSpec());
  }

  private static GosuPathEntry createPathEntry(File dir, IModuleSpec moduleSpec) {
    final IDirectory root = IResourceUtil.toIDirectory(dir);
    // Each source value is resolved relative to the module root; this list is also a lazy view
    // over the spec's sources array.
    List<IDirectory> srcs = Lists.transform(Arrays.asList(moduleSpec.getSources()), new Function<IModuleSrcSpec, IDirectory>() {
      @Override
      public IDirectory apply(@Nullable IModuleSrcSpec src) {
        return root.dir(src.getValue());
      }
    });

    // Include modules get their root wrapped in IncludeModuleDirectory, while their source dirs
    // are still resolved from the unwrapped root.
    return new GosuPathEntry(moduleSpec.isIncludeModule() ? new IncludeModuleDirectory(root) : root, srcs);
  }

}
