/*
 * Classifies the running environment once, in the constructor, and records its root folder.
 * File-based detection walks upward from a start folder looking for marker files. A servlet
 * context directory that is not a development build output marks a deployed installation. If
 * nothing matches, the environment stays UNKNOWN and the root stays null.
 */
package com.elnovio.modules.path;

import gw.pl.util.ServletProperties;

import java.io.File;
import java.io.IOException;

public class EnvironmentDetector {
  private File applicationRootFolder;

  public enum Environment {
    DEV, CONFIG, DEPLOYED, UNKNOWN
  }

  private Environment environment = Environment.UNKNOWN;

  /**
   * An explicit devroot property wins. Otherwise the working directory is searched when there is
   * no webapp context or the context looks like a dev build, and the context itself is used only
   * in the remaining deployed case.
   */
  public EnvironmentDetector() {
    final String devroot = System.getProperty("gw.devroot.dir");
    if (devroot != null) {
      processFileBasedConfiguration(devroot);
    } else {
      if (ServletProperties.getWebappContextRootDir() == null) {
        // checking if file-based
        processFileBasedConfiguration(null);
      } else if (isDevWebRoot(ServletProperties.getWebappContextRootDir())) {
        processFileBasedConfiguration(null);
      } else {
        processDeployedConfiguration();
      }
    }
  }

  private boolean isDevWebRoot(File webappContextRootDir) {
    // Example: /w/app-ab/ab-run/build/webapp is named webapp, its parent ends in build, and the
    // next level up ends in -run, so it counts as a dev web root; a build/idea parent skips two
    // levels instead.
    if (!"webapp".equals(webappContextRootDir.getName())) {
      return false;
    }
    File parent = webappContextRootDir.getParentFile();
    if (parent == null) {
      return false;
    }
    if (parent.getAbsolutePath().endsWith("build")) {
      parent = parent.getParentFile();
    } else if (parent.getAbsolutePath().endsWith("build" + File.separator + "idea")) {
      parent = parent.getParentFile().getParentFile();
    } else {
      return false;
    }
    if (parent == null) {
      return false;
    }
    if (parent.getName().endsWith("-run")) {
      return true;
    } else {
      return false;
    }
  }

  private void processDeployedConfiguration() {
    if (ServletProperties.getWebappContextRootDir() != null) {
      System.out.println("Deployed configuration found. Webapp context: " + ServletProperties.getWebappContextRootDir());
      environment = Environment.DEPLOYED;
      applicationRootFolder = ServletProperties.getWebappContextRootDir();
    }
  }

  private void processFileBasedConfiguration(final String devroot) {
    File folder = devroot != null ? new File(devroot) : new File(".");
    System.out.println("Looking for the devroot starting from " + folder.getAbsolutePath());
    try {
      // Canonicalizing is needed because new File(".") has no parent, so the upward walk would
      // stop at once; it also resolves "." and ".." segments.
      folder = folder.getCanonicalFile();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    processFolderRecursively(folder);
  }

  private void processFolderRecursively(final File folder) {
    // Dev markers are checked before config markers in each folder, and the nearest matching
    // ancestor wins.
    if (isDevEnvironment(folder) || isBuildingAndTestingPlatformOnly(folder)) {
      environment = Environment.DEV;
      applicationRootFolder = folder;
      System.out.println("Detected DEV environment, root: " + applicationRootFolder.getAbsolutePath());
    } else if (isConfigEnvironment(folder)) {
      environment = Environment.CONFIG;
      applicationRootFolder = folder;
      System.out.println("Detected CONFIG environment, root: " + applicationRootFolder.getAbsolutePath());
    } else if (folder.getParentFile() != null) {
      processFolderRecursively(folder.getParentFile());
    }

  }

  private boolean isBuildingAndTestingPlatformOnly(File folder) {
    return new File(folder, "platform.properties").exists();
  }

  private boolean isDevEnvironment(final File folder) {
    return new File(folder, "suites.xml").exists();
  }

  private boolean isConfigEnvironment(final File folder) {
    return new File(folder, "repository").isDirectory() &&
        new File(folder, "modules").isDirectory();
  }

  public Environment getEnvironment() {
    return environment;
  }

  public File getApplicationRootFolder() {
    return applicationRootFolder;
  }
}
