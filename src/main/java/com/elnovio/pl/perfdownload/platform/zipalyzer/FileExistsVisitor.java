/*
 * Counts the zip entries that the glob pattern matched, then in postVisit tests that count with a
 * caller-supplied predicate and adds an assertion message to the running errors when the test
 * fails; subclasses may override the message and read the count.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

public class FileExistsVisitor extends FileVisitorBase
{
  private final Predicate<Integer> _countPredicate;
  private int _count;

  public FileExistsVisitor( String pathPattern, Predicate<Integer> countPredicate )
  {
    super( pathPattern );
    _countPredicate = countPredicate;
  }

  @Override
  public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors )
  {
    // The contents stream is never read; each call adds one to the count.
    _count++;
  }

  @Override
  public void postVisit( List<String> runningErrors )
  {
    super.postVisit( runningErrors );
    if( !_countPredicate.test( _count ) )
    {
      runningErrors.add( getAssertionMessage() );
    }
  }

  protected int getCount()
  {
    return _count;
  }

  protected String getAssertionMessage()
  {
    return "Count of files matching " + getPathPattern() + " is not expected: " + _count;
  }
}
