package com.elnovio.pl.perfdownload.platform.zipalyzer;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.List;

/**
 * Visitor interface that allows you to visit a file in a {@link Zipalyzer} visiting a zip file. Every visitor must implement:
 *
 * <ul>
 *   <li>
 *     {@link #getPathMatcher} - Method to return {@link PathMatcher} to decide which files the visitor should visit.
 *     Classes extending {@link FileVisitorBase} have this method provided and implemented according to the provided path pattern
 *   </li>
 *   <li>
 *     {@link #visit} - Analyze the provided file and act on it. If you find any problems add messages to the runningErrors list.
 *     Message added to this list are output at the end of analysis
 *   </li>
 *   <li>
 *     {@link #postVisit} - Implement any required final analysis based on previous visit calls
 *   </li>
 * </ul>
 */
public interface FileVisitor
{
  /**
   * The path is passed so the matcher can be built from the file system that the entry belongs to.
   */
  PathMatcher getPathMatcher( Path path );

  /**
   * cachedContents lets one pass keep an entry's text so another pass can reuse it.
   */
  void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors );

  /**
   * Runs after the visit calls, so it can judge what they collected. Errors added here are
   * reported with the rest.
   */
  void postVisit( List<String> runningErrors );
}
