/*
 * Locates modules and the webapp root for a layout that keeps its modules in a modules directory
 * under a given root.
 */
package com.elnovio.modules.path;

import com.elnovio.pl.system.server.Version;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class ConfigEnvironmentResourceLocator extends AbstractResourceLocator {
  private final File _rootDir;

  public ConfigEnvironmentResourceLocator(final File rootDir) {
    _rootDir = rootDir;
  }

  @Override
  public String getDescription() {
    return "config environment";
  }

  @Override
  protected String getTarget() {
    // locateTargetModule joins the module names found on the classpath with commas and returns an
    // empty string when none match; that case falls back to "configuration".
    final String module = ModulesFinder.locateTargetModule(_rootDir);
    if (module != null && !StringUtils.isBlank(module)) {
      return module;
    }

    return "configuration";
  }

  @Override
  @SuppressWarnings("ResultOfMethodCallIgnored")
  public final List<File> getAllModules() {
    // ModulesFinder throws if rootDir/modules is not a directory or holds no module directories.
    return new ModulesFinder(new File(_rootDir, "modules")).getModules();
  }

  @Override
  public final File getServletContextRoot() {
    // When the "gw.webapp.dir" property is set, the webapp is located under the build directory
    // of the "configuration" module; otherwise the deployed webapps directory is used.

    String webappRelativePath = System.getProperty("gw.webapp.dir");
    if (webappRelativePath != null) {
      // Both separator kinds become the platform one; with gw.webapp.dir set to "out/webapp" the
      // result is rootDir/modules/configuration/build/out/webapp.
      String modulesPath = "modules/configuration/build/" + webappRelativePath;
      return new File(_rootDir, modulesPath.replace("/", File.separator).replace("\\", File.separator));
    } else {
      return new File(_rootDir, "webapps" + File.separator + Version.getAppCode());
    }
  }
}
