/*
 * Declares the reporting sink for codegen: plain or located messages, cancellation checks, and
 * registration of written or deleted files.
 */
package com.elnovio.pl.codegen.api;

import java.nio.file.Path;

/**
 * Responsible for presenting info, warnings and errors to the user.
 */
public interface ProgressMonitor {

  void info( String message );

  void warn( String message );

  void warn( Path path, int lineNumber, int column, String message );

  void error( String message );

  void error( Path path, int lineNumber, int column, String message );

  void error( Path path, int lineNumber, int column, String message, Throwable e );

  void checkCanceled();

  void registerOutputFile( Path path );

  void registerDeletedFile( Path path );

  /**
   * Implementations that count errors must override this, because the default throws
   * UnsupportedOperationException.
   */
  default int getErrorCount() {
    throw new UnsupportedOperationException( "The getErrorCount method must be implemented by the caller." );
  }
}
