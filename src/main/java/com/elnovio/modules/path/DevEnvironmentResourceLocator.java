package com.elnovio.modules.path;

import com.elnovio.pl.system.server.Version;

import java.io.File;
import java.util.List;

/**
 * Provides a module path based on module graph analysis.
 */
public class DevEnvironmentResourceLocator extends AbstractResourceLocator {
  final protected File _rootDir;

  /**
   * Construct an implementation of DevEnvironmentResourceLocator to locate the Server root directories.
   *
   * @param rootDir The root directory under which the modules are searched.
   *                No attempt will be made to verify that this directory exists.
   */
  public DevEnvironmentResourceLocator(File rootDir) {
    super();

    _rootDir =  rootDir;
  }

  @Override
  public String getDescription() {
    return "dev environment";
  }

  @Override
  public List<File> getAllModules()
  {
    // The ModulesFinder constructor throws IllegalArgumentException here when rootDir is not a
    // directory.
    return new ModulesFinder(_rootDir).getSecondAndSpecialThirdLevelModules(getAppCode());
  }

  @Override
  protected String getTarget() {
    // May be an empty string when no classpath entry matches; no default target is substituted.
    return ModulesFinder.locateTargetModule(_rootDir);
  }

  /**
   * Accepts only an existing directory that contains WEB-INF. A missing path, a plain file, or a
   * directory without WEB-INF throws.
   */
  public static void assertWebappFile(File webappFile) {
    if (!webappFile.exists()) {
      throw new RuntimeException(String.format("Webapp file '%s' doesn't exist. Cannot setup webapp root.", webappFile.getAbsolutePath()));
    } else if (webappFile.isDirectory()) {
      if (!new File(webappFile, "WEB-INF").exists()) {
        throw new RuntimeException(String.format("Webapp directory '%s' doesn't have 'WEB-INF' sub-directory", webappFile.getAbsolutePath()));
      }
    } else {
      throw new RuntimeException("Expected directory as a \"webapp file\", but file found: " + webappFile.getAbsolutePath());
    }
  }

  @Override
  public File getServletContextRoot() {
    String code = Version.getAppCode();
    String webappRelativePath = System.getProperty("gw.webapp.dir", "webapp");
    // With app code "ab" and no property: rootDir/app-ab/ab-run/build/webapp.
    File webappDir = new File(_rootDir, "app-" + code + File.separator + code + "-run" + File.separator + "build" + File.separator + webappRelativePath);

    assertWebappFile(webappDir);
    return webappDir;
  }
}
