/*
 * Logging contract with four levels; error also takes a throwable, which DefaultLogger accepts as
 * null.
 */
package com.elnovio.pl.metadata.codegen.util;

public interface Logger {

  void trace(String message, Object... args);

  void info(String message, Object... args);

  void error(String message, Throwable error, Object... args);

  void warn(String message, Object... args);

}
