/*
 * Checks that an index page of a data distribution download lists exactly the expected table
 * headers and link texts. In the first pass, each HTML path containing /index.html is read whole
 * and checked; the second pass and its postVisit do nothing. Headers and links are each pulled out
 * by a regex into a set and compared with a fixed set. Order and duplicates do not matter, and any
 * missing or extra entry adds a single error.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableSet;

import gw.internal.xml.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataDistributionDownloadVisitor implements TwoPassVisitor {
  /**
   * Compared by set equality with the captured th texts, so every entry must fit the capture class
   * in findHeaders: letters, spaces and ? only.
   */
  private static final Set<String> EXPECTED_HEADERS = ImmutableSet. of( "Start Time",
                                                                         "End Time",
                                                                         "Number of Threads Configured",
                                                                         "Collected Type List Table Distributions?",
                                                                         "Collected Application Specific Distributions?",
                                                                         "Collected Ad Hoc Distributions?",
                                                                         "Collected for all tables?",
                                                                         "Collected Array of Referencing Rows Distributions?",
                                                                         "Collected Assignable Foreign Key Distributions?",
                                                                         "Collected Assignable Distributions by Date?",
                                                                         "Collected Associated Staging Table Distributions?",
                                                                         "Collected Bean Version Distributions?",
                                                                         "Collected Boolean Distributions?",
                                                                         "Collected Clob Column Distributions?",
                                                                         "Collected Blob Column Distributions?",
                                                                         "Collected Foreign Key Distributions?",
                                                                         "Collected Type Key Distributions?" );

  /**
   * Compared with the link texts captured by findHyperlinks, which may hold any characters, such
   * as the / in Admin/Platform Tables.
   */
  private static final Set<String> EXPECTED_LINKS = ImmutableSet. of( "User Tables",
                                                                      "Admin/Platform Tables",
                                                                      "Staging Tables",
                                                                      "TypeList Tables",
                                                                      "LOBs in Populated Tables",
                                                                      "Array Min/Max Sizes in Populated Tables",
                                                                      "Value Groups Min/Max Sizes in Populated Tables",
                                                                      "Date Analyses of Populated Tables",
                                                                      "Hour Analyses of Populated Tables",
                                                                      "Summary of Data Distributions by Table",
                                                                      "Version Info",
                                                                      "Instrumentation Info for Data Distribution" );

  @Override
  public FileVisitor firstPassVisitor() {
    return new FileVisitorBase( "glob:**.html" ) {
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors ) {
        String fixPath = path.toString().replaceAll( "\\\\", "/" );
        // This uses contains, not equals, so an index.html in any folder is checked against the
        // same expected sets.
        if ( fixPath.contains( "/index.html" ) ) {
          try
          {
            String content = StreamUtil.getContent( StreamUtil.getInputStreamReader( fileContents ) );
            analyzeDownloadedContent( content, runningErrors );
          }
          catch ( IOException e )
          {
            // visit declares no checked exceptions, so read failures propagate as
            // UncheckedIOException instead of being added to runningErrors.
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
        //No op.
      }

      @Override
      public void postVisit( List<String> runningErrors ) {
        // No op
      }
    };
  }

  private void analyzeDownloadedContent( String fileContent, List<String> runningErrors )
  {
    // The two checks are independent, so one page can add both errors.
    verifyHeaders( fileContent, runningErrors );
    verifyHyperlinks( fileContent, runningErrors );
  }

  private void verifyHeaders( String fileContent, List<String> runningErrors )
  {
    Set<String> columnCells =  findHeaders( fileContent );
    // One message covers any difference, e.g. a page missing Start Time or having an extra header.
    if ( !columnCells.equals( EXPECTED_HEADERS ) ) {
      runningErrors.add( "Items listed in table do not match expected ones." );
    }
  }

  private Set<String> findHeaders( String fileContent )
  {
    Set<String> columnCells = new HashSet<>();
    // Captures the th text of rows like <tr><th valign="top" align="left">Start Time</th><td
    // valign=...; a header holding a digit or slash is not captured, so it counts as missing.
    Pattern pTableEntries = Pattern.compile( "<tr><th valign=\"top\" align=\"left\">([A-Za-z ?]+?)</th><td\\svalign" );
    Matcher matcher = pTableEntries.matcher( fileContent );

    while ( matcher.find() ) {
      columnCells.add( matcher.group( 1 ) );
    }
    return columnCells;
  }

  private void verifyHyperlinks( String fileContent, List<String> runningErrors )
  {
    Set<String> hyperLinks =  findHyperlinks( fileContent );
    if ( !hyperLinks.equals( EXPECTED_LINKS ) ) {
      runningErrors.add( "Hyperlinks listed in index page do not match expected ones." );
    }
  }

  private Set<String> findHyperlinks( String fileContent )
  {
    Set<String> hyperLinks = new HashSet<>();
    // The character before the anchor must be >, and the href may hold only letters, digits, dots,
    // spaces and #. The anchor must be followed by </a></li, so <li><a href="users.html">User
    // Tables</a></li> yields User Tables, while a target with a slash or hyphen is not captured.
    Pattern pTableLinks = Pattern.compile( "><a href=\"[A-Za-z0-9. #]+?\">(.+?)</a></li" );
    Matcher matcher = pTableLinks.matcher( fileContent );

    while ( matcher.find() ) {
      hyperLinks.add( matcher.group( 1 ) );
    }
    return hyperLinks;
  }
}
