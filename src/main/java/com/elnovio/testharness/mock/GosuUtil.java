/*
 * Starts and stops the Gosu runtime for test harness use. initializeGosu points the Gosu registry
 * at the configured XML file, then reinitializes the runtime with the default path entries, adding
 * "pcfc.expressions" when the gosuInit.supportDiscretePackages system property is true.
 * maybeCloseOpenJarFiles is the teardown step: if anything is initialized and the file system is a
 * FileSystemImpl, it reads private fields by reflection to close every cached jar file under the
 * cache lock, then uninitializes the runtime.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.util.gosu.GosuModuleUtil;

import gw.api.system.PLLoggerCategory;
import gw.config.CommonServices;
import gw.config.Registry;
import gw.fs.jar.JarFileDirectoryImpl;
import gw.internal.gosu.module.fs.FileSystemImpl;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IFileSystem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * Utility functions for working with Gosu.
 */
public class GosuUtil {

  /**
   * Read once at class load, so later changes to the property have no effect; an unset property or
   * any value other than a case-insensitive "true" means false.
   */
  public static final boolean SUPPORT_DISCRETE_PACKAGES = Boolean.parseBoolean(System.getProperty("gosuInit.supportDiscretePackages", "false"));

  public static void initializeGosu() throws IOException {
    File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
    try {
      // The registry location has to be set before reinitializeRuntime runs below; a failure to
      // build the URL is rethrown unchecked.
      Registry.setLocation(file.toURI().toURL());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    if (SUPPORT_DISCRETE_PACKAGES) {
      PLLoggerCategory.SERVER.info("Gosu discrete package loading enabled.");
      GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).reinitializeRuntime(GosuModuleUtil.createDefaultPathEntries(), "pcfc.expressions");
    } else {
      GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).reinitializeRuntime(GosuModuleUtil.createDefaultPathEntries());
    }
  }

  public static void maybeCloseOpenJarFiles() {
    // If Gosu was never started, there are no cached jars to close and no runtime to uninitialize.
    if (!GosuInitialization.isAnythingInitialized()) {
      return;
    }

    IFileSystem fs = CommonServices.getFileSystem();
    if (fs instanceof FileSystemImpl) {
      try {

        // Use reflection to reach the private file system cache so the cached jar files can be closed
        Field lockField = FileSystemImpl.class.getDeclaredField("CACHED_FILE_SYSTEM_LOCK");
        lockField.setAccessible(true);
        // The lock is a static field, so it is read with a null receiver.
        Object lock = lockField.get(null);
        if (lock == null) {
          throw new IllegalStateException("Unable to access Gosu filesystem lock");
        }

        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (lock) {
          Field cachedDirInfoField = FileSystemImpl.class.getDeclaredField("_cachedDirInfo");
          cachedDirInfoField.setAccessible(true);
          // The cache is an instance field read from the live file system; a null cache is
          // skipped, and a non-Map value aborts through the catch below.
          Object obj = cachedDirInfoField.get(fs);
          if (obj instanceof Map) {
            Map cachedDirs = (Map) obj;
            for (Iterator iterator = cachedDirs.values().iterator(); iterator.hasNext(); ) {
              Object d = iterator.next();
              if (d instanceof JarFileDirectoryImpl) {
                JarFile jarFile = ((JarFileDirectoryImpl) d).getJarFile();
                if (jarFile != null) {
                  jarFile.close();
                }
              }
            }
          } else if (obj != null) {
            throw new IllegalStateException("Expected cache type to be Map<>");
          }
        }

        // Uninitialize the Gosu runtime once the jars are closed
        GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).uninitializeRuntime();
      } catch (Exception ex) {
        // Any failure in the block, such as a renamed field or an error closing a jar, ends up
        // here; it is logged rather than thrown, and uninitializeRuntime is then skipped.
        PLLoggerCategory.SERVER.error("Error closing open jars from cached filesystem", ex);
      }
    }
  }
}
