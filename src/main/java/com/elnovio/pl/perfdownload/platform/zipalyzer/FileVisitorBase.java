package com.elnovio.pl.perfdownload.platform.zipalyzer;

import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.List;

/**
 * Base class for creating a FileVisitor
 * Define path pattern of matching files and implement the {@link #visit} method prior to use
 * An alternative is to implement the FileVisitor interface (much more code...)
 */
public abstract class FileVisitorBase implements FileVisitor
{
  private final String _pathPattern;

  //Cache for PathMatcher
  private PathMatcher _pathMatcher;

  /**
   * @param pathPattern expects a glob pattern
   */
  public FileVisitorBase( String pathPattern )
  {
    // A glob such as "glob:**.html", where ** crosses directory boundaries, so entries in
    // subdirectories also match.
    _pathPattern = pathPattern;
  }

  /**
   * @return  pathPattern for the listener
   */
  public String getPathPattern()
  {
    return _pathPattern;
  }

  /**
   * Based on the pathPattern creates appropriate {@link PathMatcher} and returns it
   * Note that you should not call it as it will be initialized upon start and reset in postVisit
   *
   * @param path zip entry path - needed due to unique PathMatchers for every platform
   * @return PathMatcher created with the path and provided pattern
   */
  @Override
  public PathMatcher getPathMatcher( Path path )
  {
    if(_pathMatcher == null)
    {
      // Built from the first path seen and reused for every later path until postVisit clears it.
      // A later path from another file system still gets this matcher.
      _pathMatcher =  path.getFileSystem().getPathMatcher( _pathPattern );
    }
    return _pathMatcher;
  }

  /**
   * Used here to reset the pathMatcher and prepare visitor for re-use
   *
   * @param runningErrors list of errors reported by visitors
   */
  @Override
  public void postVisit( List<String> runningErrors )
  {
    // prepare for reuse
    _pathMatcher = null;
  }

  /**
   * Caching may be used by Visitors in 2 passes - first caches content for later use
   * @param is zip entry InputStream
   * @return string read from stream or string from cache if already cached
   */
  protected String useCacheOrReadFileAsString(InputStream is, CachedContents cachedContents) throws IOException
  {
    // use cache if the file was initialized
    if(cachedContents.isInitialized())
    {
      // Once content is cached the stream is not read at all, so a later pass gets the earlier
      // pass's text.
      return cachedContents.getContent();
    }

    // no cache?  read AND store file!
    String fileContents = StreamUtil.getContent(StreamUtil.getInputStreamReader(is));
    // Stored before returning, so a later read of the same entry skips the stream.
    cachedContents.setContent( fileContents );
    return fileContents;
  }
}
