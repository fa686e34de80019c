package com.elnovio.pl.codegen.api.inputspecs;

import java.io.File;
import java.util.List;

/**
 * Represents the pcf4test input specification provided by the developer when running the codegen task.
 */
public interface Pcf4TestCodegenInputSpec extends PcfCodegenCommonInputSpec {

  /**
   * Both lists are required here, unlike the throwing defaults inherited from CodegenInputSpec.
   */
  List<File> getPcfSources();

  List<String> getPcfPackages();
}
