package com.elnovio.pl.codegen.api.inputspecs;

import java.io.File;
import java.util.List;

/**
 * Represents the verification task input specification provided by the developer when running codegen tasks.
 */
public interface VerifyGeneratedClassesInputSpec extends CodegenInputSpec {

  /**
   * Beyond these two, only getCodegenExecutorFqn must be implemented. The other inherited methods
   * throw by default.
   */
  List<File> getClasspath();

  File getClassesDir();
}
