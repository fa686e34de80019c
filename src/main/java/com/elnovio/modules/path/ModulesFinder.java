/*
 * Finds module directories under a root, where a module is a direct subdirectory holding pom.xml
 * or a Gradle-published pom-default.xml. The dev scan collects modules one level inside each
 * top-level folder, skipping other applications, then adds named extra folders under the
 * application folder. The static helpers work out which modules the current classpath belongs to:
 * each entry is mapped back under the root and the module name is read from its POM.
 */
package com.elnovio.modules.path;

import com.google.common.base.Joiner;

import gw.pl.modules.pom.PomModuleParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Given root directory, find all modules under root
 */
public class ModulesFinder {

  public static final String MODULES_FOLDER = "modules";

  private final File rootDir;

  /**
   * Precondition: rootDir must be an existing directory, so listFiles on it yields an array.
   */
  public ModulesFinder(File rootDir) {
    if (!rootDir.isDirectory()) {
      throw new IllegalArgumentException("Directory to scan modules from does not exist: " + rootDir);
    }
    this.rootDir = rootDir;
  }

  protected ArrayList<File> getSecondAndSpecialThirdLevelModules(final String appCode) {
    final ArrayList<File> list = new ArrayList<File>();

    // Find all of the second-level modules
    for (File depth1File : rootDir.listFiles()) {
      if (depth1File.isDirectory()) {
        // Skip application directories other than the one for this application
        if (!depth1File.getName().startsWith("app-") || depth1File.getName().equals("app-" + appCode)) {
          list.addAll(getModules(depth1File));
        }
      }
    }

    // For appCode ab this looks for app-ab/ab-test-rolling, app-ab/ab-rolling and
    // app-ab/ab-test-upgrade; for px the qx-prefixed folders are also looked for inside app-px.
    addModulesFromModuleList(appCode, appCode, list);
    if (appCode.equals("px")) {
      addModulesFromModuleList(appCode, "qx", list);
    }

    addModulesFromSystemProperty(appCode, list);

    // Missing extra folders are only logged, but an empty result after all three sources is an
    // error.
    if (list.size() == 0) {
      throw new IllegalStateException("no modules found");
    }
    return list;
  }

  private static final List<String> moduleList =  Collections.unmodifiableList(Arrays.asList(
      "-test-rolling",
      "-rolling",
      "-test-upgrade"));

  private void addModulesFromModuleList(String appCode, String modulePrefix, ArrayList<File> list) {
    moduleList.stream().map((String module) -> modulePrefix + module).forEach(module -> addModulesFromSpecialDir(appCode, list, module));
  }

  private void addModulesFromSystemProperty(String appCode, ArrayList<File> list) {
    // Entries are comma-separated folder names under app-<appCode>; blanks and surrounding spaces
    // are ignored, so " a, ,b" adds a and b.
    final String commaSeparatedModules = System.getProperty("modulesToAddToModulePath");
    if (Objects.nonNull(commaSeparatedModules) && !commaSeparatedModules.trim().isEmpty()) {
      final String[] modules = commaSeparatedModules.trim().split(",");

      Arrays.stream(modules)
          .filter(Objects::nonNull)
          .map(String::trim)
          .filter((module) -> !module.isEmpty())
          .forEach(module -> addModulesFromSpecialDir(appCode, list, module));
    }
  }

  private static final Logger LOGGER = Logger.getLogger(ModulesFinder.class.getName());

  private void addModulesFromSpecialDir(String appCode, ArrayList<File> list, String specialDirName) {
    File appDir = new File(rootDir, "app-" + appCode);
    File specialDir = new File(appDir, specialDirName);

    if (specialDir.exists()) {
      list.addAll(getModules(specialDir));
    } else {
      // The supplier defers building the message, and its canonical-path lookup, until a WARNING
      // is actually logged.
      LOGGER.warning(() -> {
        return getErrorMessage(appDir, specialDirName);
      });
    }
  }

  private static String getErrorMessage(final File appDir, final String moduleName) {
    try {
      return String.format("Unable to find module %s in the directory %s. Please ensure that your module is present in the %s module.", moduleName, appDir.getCanonicalPath(), appDir.getName());
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private ArrayList<File> getModules(File dir) {
    final ArrayList<File> list = new ArrayList<File>();
    for (File file : dir.listFiles()) {
      // Either a Maven pom.xml or a Gradle publication POM marks a directory as a module; plain
      // directories and files are ignored.
      if (file.isDirectory() && (containsFile(file, "pom.xml") || containsFile(file, "build/publications/mavenJava/pom-default.xml") )) {
        list.add(file);
      }
    }
    return list;
  }

  /**
   * Find all modules directly under rootDir
   */
  protected ArrayList<File> getModules() {
    ArrayList<File> modules = getModules(rootDir);
    // Unlike the dev scan, this scans only one level under rootDir.
    if (modules.size() == 0) {
      throw new IllegalStateException("no modules found");
    }
    return modules;
  }

  protected static boolean containsFile(File dir, String fileName) {
    return new File(dir, fileName).exists();
  }

  protected static String locateTargetModule(File rootDir) {
    final String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
    final List<String> classpathModules = new ArrayList<String>();
    // Only the shape of each entry's path is used: its module and application folder names are
    // re-rooted under rootDir before a POM is read.
    for (final String cpEntry : cp) {
      File cpFile = new File(cpEntry);
      String moduleName = tryGetModuleNameFromMavenLayout(cpFile, rootDir);
      if (moduleName != null) {
        classpathModules.add(moduleName);
      } else {                                  // if no luck so far - try gradle layout
        // The Gradle layout is tried only when the Maven lookup returns null for this entry.
        moduleName = tryGetModuleNameFromGradleLayout(cpFile, rootDir);
        if (moduleName != null) {
          classpathModules.add(moduleName);
        }
      }
    }
    System.out.println("Classpath modules: " + classpathModules);
    // Returns an empty string when no classpath entry maps to a module.
    return Joiner.on(",").join(classpathModules);
  }

  public static String tryGetModuleNameFromMavenLayout(File cpFile, File rootDir) {
    // Example: for /w/app-ab/ab-core/target/classes the module folder is ab-core and the
    // application folder app-ab, so rootDir/app-ab/ab-core/pom.xml is parsed for the name.
    final File projDirTmp = cpFile.getParentFile();
    if (projDirTmp == null) {
      return null;
    }
    final File projDir = projDirTmp.getParentFile(); // get one level up
    if (projDir == null) {
      return null;
    }
    final String moduleDir = projDir.getName(); // name of module
    final File appDirTmp = projDir.getParentFile(); // up another level
    if (appDirTmp == null) {
      return null;
    }
    final String appDir = appDirTmp.getName(); // name of application

    final File contentDir = new File(new File(rootDir, appDir), moduleDir); // content root
    final File moduleFile = new File(contentDir, "pom.xml");
    return moduleFile.exists() ? (new PomModuleParser().parse(moduleFile)).getName() : null;
  }

  public static String tryGetModuleNameFromGradleLayout(File cpFile, File rootDir) {
    // Example: for /w/app-ab/ab-core/build/classes/main the project folder ab-core is three levels
    // up; the re-rooted publication is tried before the one in the project folder itself.
    final File mainDir = cpFile.getParentFile();
    if (mainDir == null) {
      return null;
    }
    final File buildDir = mainDir.getParentFile();
    if (buildDir == null) {
      return null;
    }
    final File projDir = buildDir.getParentFile();
    if (projDir == null) {
      return null;
    }
    /*
     * try original modules structure, when publications are available in project directory
     */
    {
      final String moduleDir = projDir.getName();
      final File appDirTmp = projDir.getParentFile();
      if (appDirTmp == null) {
        // With no application folder level, the method gives up without trying the project folder
        // directly.
        return null;
      }
      final String appDir = appDirTmp.getName();
      final File contentDir = new File(new File(rootDir, appDir), moduleDir);
      File moduleFile = new File(contentDir, "build/publications/mavenJava/pom-default.xml");
      if (moduleFile.exists()) {
        return (new PomModuleParser().parse(moduleFile)).getName();
      }
    }
    /*
     * otherwise look for the publication directly in the project directory
     * */
    final File contentDir = projDir;
    File moduleFile = new File(contentDir, "build/publications/mavenJava/pom-default.xml");
    return moduleFile.exists() ? (new PomModuleParser().parse(moduleFile)).getName() : null;
  }

}
