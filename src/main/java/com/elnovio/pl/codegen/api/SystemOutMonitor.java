/*
 * Prints info and warnings to standard output and errors to standard error. Each error call is
 * counted, so getErrorCount reports the total. Cancellation checks and file registration do
 * nothing.
 */
package com.elnovio.pl.codegen.api;

import java.nio.file.Path;

/**
 * A {@link ProgressMonitor} implementation that just use
 * the System.out/.err streams.
 */
public class SystemOutMonitor implements ProgressMonitor {

  /**
   * Incremented once per error call, whichever overload is used; warnings are not counted.
   */
  private int _errors;

  @Override
  public void info( String message ) {
    System.out.println( message );
  }

  @Override
  public void warn( String message ) {
    System.out.println( message );
  }

  @Override
  public void warn( Path path, int lineNumber, int column, String message ) {
    // Formats as path (line,column): message, for example Foo.java (12,4): message.
    System.out.println( String.format( "%s (%s,%s): %s", path, lineNumber, column, message ) );
  }

  @Override
  public void error( String message ) {
    System.err.println( message );
    _errors++;
  }

  @Override
  public void error( Path fileName, int lineNumber, int column, String message ) {
    System.err.println( String.format( "%s (%s,%s): %s", fileName, lineNumber, column, message ) );
    _errors++;
  }

  @Override
  public void error( Path fileName, int lineNumber, int column, String message, Throwable e ) {
    System.err.println( String.format( "%s (%s,%s): %s", fileName, lineNumber, column, message ) );
    // The stack trace goes to standard error after the located message.
    e.printStackTrace();
    _errors++;
  }

  @Override
  public void checkCanceled() {
    // Ignore
  }

  @Override
  public void registerOutputFile( Path path ) {
    // Ignore
  }

  @Override
  public void registerDeletedFile( Path path ) {
    // Ignore
  }

  @Override
  public int getErrorCount() {
    return _errors;
  }
}
