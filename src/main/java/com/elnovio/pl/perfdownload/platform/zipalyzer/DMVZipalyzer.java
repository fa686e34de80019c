/*
 * Checks the two known pages of a SQL Server DMV download. The first pass reads each page listed
 * in PAGE_MAP and counts it. Every regex in that page's set must match somewhere in it, and each
 * miss adds an error. The second pass's postVisit compares the count with the number of listed
 * pages, so it must follow the first pass on the same instance.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import gw.internal.xml.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Performs analysis on the DMV download zip of MS-SQL only.
 */
public class DMVZipalyzer implements TwoPassVisitor {

  private static final String indexPage = "/SQLServerPerfReport/DMVInfo/index.html";
  private static final String dmvQueries = "/SQLServerPerfReport/DMVInfo/QueriesAgainstDMVs.html";

  /**
   * Values are regexes, not literal text: >Top \d{1,3} Queries< accepts e.g. >Top 25 Queries<, and
   * .+? in the last entry accepts any href target.
   */
  private static final Map<String, Set<String>> PAGE_MAP = ImmutableMap.
    of( indexPage, ImmutableSet.of( ">Top \\d{1,3} Queries<",
                                    ">Profiler Tag Aggregation<",
                                    ">Top \\d{1,3} Hot Objects<",
                                    ">Performance Counters<",
                                    ">Wait Stats<",
                                    ">CPU Utilization<",
                                    ">Aggregated Active Sessions By App Server<",
                                    ">Aggregated Active Sessions By User<",
                                    ">Version Info<",
                                    ">Database Parameters Info<" ),
        dmvQueries, ImmutableSet.of( "<title>Queries Against DMVs</title>",
                                     "index.html\\\">SQL Server Performance Snapshot</a>",
                                     "<a href=\".+?\">Queries Against DMVs</a>" ) );

  /**
   * Never reset, and a page visited twice counts twice, so the listed pages read three times in
   * all, or one page read once, both give the count error.
   */
  private int _filesDetected = 0;

  @Override
  public FileVisitor firstPassVisitor() {
    return new FileVisitorBase( "glob:**.html" ) {
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors ) {
        String fixPath = path.toString().replaceAll( "\\\\", "/" );
        if ( PAGE_MAP.keySet().contains( fixPath ) )  {
          try {
            // Incremented before reading, so a page counts even if reading it then fails.
            _filesDetected++;
            String fileContent = StreamUtil.getContent( StreamUtil.getInputStreamReader( fileContents ) );
            analyzeDownloadedContent( fileContent, fixPath, runningErrors );
          }
          catch ( IOException e )  {
            throw new UncheckedIOException( e );
          }
        }
      }
    };
  }

  @Override
  public FileVisitor secondPassVisitor() {
    return new FileVisitorBase( "glob:**.html" ) {
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors ) {
        //no op
      }

      @Override
      public void postVisit( List<String> runningErrors ) {
        if ( PAGE_MAP.size() != _filesDetected ) {
          runningErrors.add( "Number of files analyzed " + _filesDetected + " does not match expected one: " + PAGE_MAP.size() );
        }
      }
    };
  }

  private void analyzeDownloadedContent( String fileContent, String filePath, List<String> runningErrors ) {
    // All patterns for the page are compiled and searched on each visit, and each miss adds its
    // own message.
    for ( String s : PAGE_MAP.get( filePath ) ) {
      Pattern pattern = Pattern.compile( s );
      Matcher matcher = pattern.matcher( fileContent );
      if ( !matcher.find() ) {
        runningErrors.add( "Pattern/links \"" + s + "\" were not found in file " + filePath );
      }
    }
  }
}
