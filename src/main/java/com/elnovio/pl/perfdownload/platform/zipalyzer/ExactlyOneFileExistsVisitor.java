/*
 * Adds an error after visiting unless exactly one zip entry matched the glob pattern, e.g. "but
 * got: 2".
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import java.util.function.Predicate;

public class ExactlyOneFileExistsVisitor extends FileExistsVisitor
{
  public ExactlyOneFileExistsVisitor( String globPathPattern )
  {
    // Predicate.isEqual(1) passes only for a count of 1.
    super( globPathPattern, Predicate.isEqual(1) );
  }

  @Override
  protected String getAssertionMessage()
  {
    return "Expected exactly one file matching " + getPathPattern() + ", but got: " + getCount();
  }
}
