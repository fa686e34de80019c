package com.elnovio.pl.codegen.api;

/**
 * A common interface to be implemented by all code generator implementations.
 */
public interface CodeGenerator {
  /**
   * Runs one generation pass. It may throw any exception, checked or not, to the caller.
   */
  void generate() throws Exception;
}
