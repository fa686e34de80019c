/*
 * Console Logger: trace and warn go through info to standard output, while error writes to
 * standard error with any stack trace.
 */
package com.elnovio.pl.metadata.codegen.util;

public class DefaultLogger implements Logger {

  public void trace(String message, Object... args) {
    info(message, args);
  }

  public void info(String message, Object... args) {
    // The message is used as the printf pattern, so a literal % in it must be written as %%.
    System.out.printf(message + "%n", args);
  }

  public void error(String message, Throwable error, Object... args) {
    System.err.printf(message + "%n", args);
    if (error != null) {
      error.printStackTrace(System.err);
    }
  }

  public void warn(String message, Object... args) {
    info("WARNING: " + message, args);
  }

}
