/*
 * Declares a typed parameter bag for one codegen run. The generic optional and required calls look
 * up a value by name and type, and the paired getters and setters cover the module, updated and
 * deleted files, output directory, monitor and rebuild flag.
 */
package com.elnovio.pl.codegen.api;

import java.nio.file.Path;
import java.util.List;

/**
 * Represents a generic codegen configuration.
 */
public interface CodegenConfig {

  <T> T optional(Class<T> type, String paramName);

  <T> T required(Class<T> type, String paramName);

  void put(String paramName, Object value);

  CodegenModule getModule();

  void setModule(CodegenModule module);

  List<Path> getUpdatedFiles();

  void setUpdatedFiles(List<Path> updatedFiles);

  List<Path> getDeletedFiles();

  void setDeletedFiles(List<Path> deletedFiles);

  ProgressMonitor getMonitor();

  void setMonitor(ProgressMonitor monitor);

  Path getOutputDir();

  void setOutputDir(Path outputDir);

  boolean isRebuild();

  void setRebuild(boolean rebuild);
}
