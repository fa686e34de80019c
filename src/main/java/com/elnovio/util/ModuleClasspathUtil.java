package com.elnovio.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.server.Version;

import java.io.File;
import java.util.Arrays;

public class ModuleClasspathUtil {

  /**
   * Construct a distilled Java classpath from the current runtime classpath
   * for the given module.
   */
  public static Iterable<String> makeClassPath(final String moduleName) {
    // Separators are normalized to '/' and entries are split on the platform path separator. The
    // name checks below then work the same on every OS.
    Iterable<String> classpath = Arrays.asList(System.getProperty("java.class.path").replace(File.separatorChar, '/').split(File.pathSeparator));

    final String appName = Version.getAppCode();

    if (!moduleName.endsWith("-test")) {
      // If the module is not of the form foo-test, the test classes
      // of application modules are filtered out.
      classpath = Iterables.filter(classpath, new Predicate<String>() {
        @Override
        public boolean apply(String s) {
          // This is a plain substring match, so any entry whose path contains one of these
          // fragments is dropped. The result is a lazy view.
          return !s.contains(appName + "-test") && !s.contains("pl-test");
        }
      });
    }
    return classpath;
  }

}
