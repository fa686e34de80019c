/*
 * Checks the AWR download's index page for required content. In the first pass, the only file read
 * is /AWRInfo/index.html, with separators turned into forward slashes. The page must have AWR and
 * ADDM interval entries, a fixed set of link texts, an optional set when the constructor flag is
 * true, and an anchor to the native AWR report. Each missing item adds one message to
 * runningErrors. The second pass adds no checks, and read failures become messages rather than
 * exceptions.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableSet;

import gw.internal.xml.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AWRDownloadVisitor implements TwoPassVisitor {

  /**
   * When true, the optional link texts must also be present; when false they are not checked at
   * all.
   */
  private final boolean _isOptionsSet;

  public AWRDownloadVisitor(boolean optionsSet)
  {
    _isOptionsSet = optionsSet;
  }

  @Override
  public FileVisitor firstPassVisitor() {
    return new FileVisitorBase("glob:**.html") {
      @Override
      public void visit(Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors) {
        // Backslashes become forward slashes so the comparison below also holds for paths built
        // with Windows separators.
        String fixPath = path.toString().replaceAll( "\\\\", "/" );

        if ( fixPath.equals( "/AWRInfo/index.html" ) )
        {
          try
          {
            String content = StreamUtil.getContent( StreamUtil.getInputStreamReader( fileContents ) );
            analyzeDownloadedContent(content, runningErrors);
          }
          catch ( IOException e )
          {
            // An unreadable index page becomes an error message and the visit returns normally, so
            // it is reported along with the other errors.
            runningErrors.add( "Cannot read the file " + fixPath + ": " + e.getMessage() );
          }
        }
      }
    };
  }

  @Override
  public FileVisitor secondPassVisitor() {
    return new FileVisitorBase("glob:match_nothing") {
      @Override
      public void visit(Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors) {
      }
    };
  }

  private void analyzeDownloadedContent(String fileContent, List<String> runningErrors)
  {
    // string being looked out for
    Set<String> selectedHyperlinks = ImmutableSet. of(">All queries</a> - [",
                                                      "All snapshots",
                                                      "Version information");
    // These and the texts above are plain substring checks, not regexes, so characters such as $,
    // ( and [ are matched literally.
    Set<String> optionalHyperlinks = ImmutableSet. of("I/O statistics by (segment), (tablespace, table), (table) from V$ tables",
                                                      "All In Memory ASH Wait Events (csv file)</a> - [");

    // The interval must be two comma-separated integers in parentheses, e.g. "AWR report for
    // interval (12, 13)", and a match anywhere in the page is enough.
    assertMatchFoundInContent(fileContent, runningErrors, "AWR report for interval \\(\\d+, \\d+\\)",
                              "AWR snapshots were not listed on the page \n");
    assertMatchFoundInContent(fileContent, runningErrors, "ADDM report for interval \\(\\d+, \\d+\\)",
                              "ADDM snapshots were not listed on the page \n");

    // Check that every expected link is present in the index page
    for ( String s : selectedHyperlinks )
    {
      if ( !fileContent.contains( s ) )
        runningErrors.add( "Expected link " + s + " was not found on index page." );
    }

    // Optional links are only checked when the options are set
    if ( _isOptionsSet )
    {
      for ( String s : optionalHyperlinks )
      {
        if ( !fileContent.contains( s )  )
        {
          runningErrors.add( "Expected optional link " + s + " was either not present when it should or was missing on index page. \n" );
        }
      }
    }

    // The index page must link to the native AWR report
    Pattern p = Pattern.compile( "a\\shref=\"(.+?)\">AWR report for interval \\(\\d+, \\d+\\)" );
    Matcher m = p.matcher( fileContent );

    // Only the existence of an anchor whose href directly precedes the AWR interval text is
    // checked; the captured href itself is not used.
    if ( !m.find() )
      runningErrors.add( "Link to Native AWR report page was not generated. " + "\n" );

  }

  /**
   * Adds the given message exactly once when the regex has no match in the content.
   */
  private void assertMatchFoundInContent(String fileContent, List<String> runningErrors, String regexStringToMatch, String errorMessageIfMatchNotFound) {
    boolean matchFound = compilePatternAndFindMatch(fileContent, regexStringToMatch);
    if ( !matchFound )  {
      runningErrors.add( errorMessageIfMatchNotFound  );
    }
  }

  /**
   * Compiles the pattern anew on each call and reports whether it occurs anywhere in the content.
   */
  private boolean compilePatternAndFindMatch( String fileContent, String patternString )
  {
    Pattern pattern = Pattern.compile( patternString );
    Matcher matcher = pattern.matcher( fileContent );

    return matcher.find();
  }
}
