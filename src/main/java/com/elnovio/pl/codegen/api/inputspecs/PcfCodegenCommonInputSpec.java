package com.elnovio.pl.codegen.api.inputspecs;

import java.io.File;
import java.util.List;

/**
 * Common input specifications for the pcf codegen tasks.
 */
public interface PcfCodegenCommonInputSpec extends CodegenInputSpec {

  /**
   * The inherited CodegenInputSpec defaults still throw unless an implementation overrides them.
   */
  String getAppCode();

  File getPlJar();

  /**
   * A list of directories used by dependency modules containing generated classes.
   */
  List<File> getGeneratedDirsOfDependencies();

  /**
   * A list of source dirs.
   */
  List<File> getSourceDirs();

  File getPebblesConfigFile();
}
