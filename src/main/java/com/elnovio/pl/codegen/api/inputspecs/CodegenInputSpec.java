package com.elnovio.pl.codegen.api.inputspecs;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Represents the codegen task input specification provided by the developer when running the codegen task.
 */
public interface CodegenInputSpec extends Serializable {

  /**
   * Message used by the default methods below, which throw until a subtype overrides them. Because
   * the interface extends Serializable, fields of implementations must be serializable too.
   */
  String ERROR_MSG = "Please implement this method before calling it.";

  /**
   * A fully qualified name of the code generator generating code.
   *
   * @return the FQN
   */
  String getCodegenExecutorFqn();

  /**
   * An output directory.
   *
   * @return the output directory
   */
  default File getOutputDir() {
    throw new UnsupportedOperationException( ERROR_MSG );
  }

  default File getProjectDir() {
    throw new UnsupportedOperationException( ERROR_MSG );
  }

  default List<File> getSourceRoots() {
    throw new UnsupportedOperationException( ERROR_MSG );
  }

  default List<File> getExternalJars() {
    throw new UnsupportedOperationException( ERROR_MSG );
  }
}
