/*
 * Locates the build's root directory, tells whether it has a development layout, and reads several
 * build settings from GWProperties. The static methods hand off to one shared State object, which
 * finds the root dir lazily and caches it along with the dev flag. It tries system properties
 * first, then a search upward from the working directory. getRootDir throws
 * RootDirNotFoundException when nothing is found, while isDevEnvironment treats a missing root as
 * not dev.
 */
package com.elnovio.util;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.pl.util.GWProperties;

import java.io.File;
import java.util.Properties;

import javax.annotation.Nullable;

import org.slf4j.Logger;

public class BuildProperties {

  private static final Logger logger = LoggerCategory.CONFIG;

  /**
   * Holds the lazily resolved root dir and dev flag; the class keeps a single instance in _state,
   * so both caches are shared by every caller.
   */
  static class State {

    private File _rootDir;
    /**
     * Boxed so that null means not yet computed; once set, the true or false result is kept and
     * never recomputed.
     */
    private Boolean _isDevEnvironment;

    /**
     * Looks up the root dir without throwing; a missing root makes the flag false, otherwise the
     * flag comes from isDevStructure on that root.
     */
    boolean isDevEnvironment() {
      if (_isDevEnvironment == null) {
        File rootDirOrNull = getRootDirOrNull();
        _isDevEnvironment = (rootDirOrNull == null ? false : isDevStructure(rootDirOrNull));
      }
      return _isDevEnvironment;
    }

    File getRootDir() {
      return getRootDir(System.getProperties());
    }

    /**
     * The given properties are read only while no root dir is cached; after the first success,
     * later arguments are ignored.
     */
    File getRootDir(Properties sysProperties) {
      if (_rootDir == null) {
        initRootDir(sysProperties);
      }
      return _rootDir;
    }

    @Nullable
    private File getRootDirOrNull() {
      // Unlike initRootDir, a failed search leaves _rootDir null without throwing, so the next
      // call searches again.
      if (_rootDir == null) {
        tryInitRootDir(System.getProperties());
      }
      return _rootDir;
    }


    private void initRootDir(Properties sysProperties) {
      File rootDir = findRootDir(sysProperties);
      // Nothing is cached on failure, so a later call repeats the whole search.
      if (rootDir == null) {
        throw new RootDirNotFoundException();
      }
      _rootDir = rootDir;
    }

    private void tryInitRootDir(Properties sysProperties) {
      _rootDir = findRootDir(sysProperties);
    }

    /**
     * Resolves the root dir from the gw.devroot.dir system property.
     * <p/>
     * The perf.webapp.context.root and configenv.home properties are allowed as alternatives,
     * and if none of them is set the root is searched for upward from the working dir.
     */
    @Nullable
    private File findRootDir(Properties sysProperties) {
      String rootDirPropPath = sysProperties.getProperty(PROPERTY_ROOT_DIR);
      if (rootDirPropPath != null) {
        // The property path is used as given, with no check that it exists or has the expected
        // layout.
        File rootDir = new File(rootDirPropPath);
        logger.info("Setup initRoot dir from '{}' env variable to '{}' file.", PROPERTY_ROOT_DIR, rootDir.getAbsolutePath());
        return rootDir;
      }

      String perfWebappContextRootPath = sysProperties.getProperty(PROPERTY_PERF_WEBAPP_CONTEXT_ROOT);
      if (perfWebappContextRootPath != null) {
        File rootDir = new File(perfWebappContextRootPath);
        logger.info("Setup initRoot dir from '{}' env variable to '{}' file.", PROPERTY_PERF_WEBAPP_CONTEXT_ROOT, rootDir.getAbsolutePath());
        return rootDir;
      }

      String configEnvPath = sysProperties.getProperty(PROPERTY_CONFIGENV_HOME);
      if (configEnvPath != null) {
        File rootDir = new File(configEnvPath);
        logger.info("Setup initRoot dir from '{}' env variable to '{}' file.", PROPERTY_CONFIGENV_HOME, rootDir.getAbsolutePath());
        return rootDir;
      }

      // Last try, find root by bootstrap.
      File foundRootDir = findRootDirBootstrap((new File(".")));
      if (foundRootDir != null) {
        logger.info("Setup initRoot dir by \"findRootDirBootstrap\" to '{}' file.", foundRootDir.getAbsolutePath());
        return foundRootDir;
      }
      return null;
    }
  }

  private static final String PROPERTY_CONFIGENV_SUPPORT_FILES = "configenv.support.files";
  private static final String PROPERTY_RELEASE_TESTING = "server.running.release.tests";
  private static final String PROPERTY_TESTRUNNER_LOGGING_CONFIG_DIR = "testrunner.logging.config.dir";

  public static final String PROPERTY_SCMTESTING_HOME = "scmtesting.home";

  public static final String PROPERTY_PERF_WEBAPP_CONTEXT_ROOT = "perf.webapp.context.root";
  public static final String PROPERTY_ROOT_DIR = "gw.devroot.dir";
  public static final String PROPERTY_CONFIGENV_HOME = "configenv.home";

  private static State _state = new State();

  public static boolean isDevEnvironment() {
    return _state.isDevEnvironment();
  }

  private static boolean isDevStructure(File rootDir) {
    return FileUtil.isFile(new File(rootDir, "suites.xml"));
  }

  /**
   * A configenv root needs gwb.bat plus an entry named modules, and for modules only existence is
   * checked.
   */
  private static boolean isConfigEnvStructure(File rootDir) {
    return FileUtil.isFile(new File(rootDir, "gwb.bat")) && new File(rootDir, "modules").exists();
  }

  /**
   * Recursive upward search that returns the first of dir and its ancestors that looks like a dev
   * or configenv root, or null once past the filesystem root. For example, from /a/b/c with
   * suites.xml only in /a, it checks /a/b/c, then /a/b, then returns /a.
   */
  private static File findRootDirBootstrap(File dir) {
    if (dir == null) {
      throw new NullPointerException("Null root dir given to findRootDirBootstrap method");
    }

    logger.debug("Looking for root dir in {}", dir.getAbsolutePath());

    if (isDevStructure(dir) || isConfigEnvStructure(dir)) {
      return dir;
    }

    // getAbsoluteFile is needed because a relative File such as "." has no parent of its own.
    File parentDir = dir.getAbsoluteFile().getParentFile();
    if (parentDir != null) {
      return findRootDirBootstrap(parentDir);
    } else {
      return null;
    }
  }

  public static File getConfigenvSupportFilesRoot() {
    // Checked only when assertions are enabled; without them a dev setup falls through to the
    // lookup below.
    assert !isDevEnvironment() : "This method can only be used in the configenv environment";
    String dir = GWProperties.instance().getProperty(PROPERTY_CONFIGENV_SUPPORT_FILES);
    if (dir != null) {
      return new File(dir);
    } else {
      // Walks up from the root dir, so it returns the root itself if it matches either layout,
      // otherwise an ancestor, otherwise null; getRootDir may throw RootDirNotFoundException
      // before that.
      return findRootDirBootstrap(getRootDir());
    }
  }

  public static String getTestRunnerLoggingConfigDir() {
    return GWProperties.instance().getProperty(PROPERTY_TESTRUNNER_LOGGING_CONFIG_DIR);
  }

  public static String getSCMTestingHome() {
    return GWProperties.instance().getProperty(PROPERTY_SCMTESTING_HOME);
  }

  public static boolean isReleaseTesting() {
    String prop = GWProperties.instance().getProperty(PROPERTY_RELEASE_TESTING);
    // Boolean.parseBoolean accepts only "true" in any letter case, so values such as "yes" or "1"
    // give false.
    return prop != null && Boolean.parseBoolean(prop);
  }

  public static String getPerfWebappContextRoot() {
    return GWProperties.instance().getProperty(PROPERTY_PERF_WEBAPP_CONTEXT_ROOT);
  }

  public static File getRootDir() {
    return _state.getRootDir();
  }

  public static File getRootDir(Properties sysProperties) {
    return _state.getRootDir(sysProperties);
  }

}
