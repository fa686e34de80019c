/*
 * Installs the Gosu class loaders, using the files resolved from the configured Gosu class
 * directory and the Gosu test directory.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.commons.config.CommonsConfigResourceKeys;

import gw.lang.reflect.TypeSystem;

public class DefaultGosuClassLoaderSetup {
  public static void init() {
    TypeSystem.installGosuLoaders( CommonsConfigResourceKeys.GOSU_CLASSES_DIR.getDir().resolveFiles(),
                                   CommonsConfigResourceKeys.GOSU_TEST_DIR.getDir().resolveFiles());
  }
}
