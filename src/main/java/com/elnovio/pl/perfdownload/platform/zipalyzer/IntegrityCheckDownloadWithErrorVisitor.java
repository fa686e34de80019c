package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableSet;

import gw.internal.xml.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 Will perform checks on a download containing load errors for the pxst_holiday table.

 Files are as follows:

 /LoadErrorInfo/index.html - list of load errors - contains links to the following

 /LoadErrorInfo/LoadErrorErrorRows1.html - content illustrated below


 <a id="Enter Load Error Row ID for more context"></a>

 <table id="Load Error Rows for An Error" border="1" cellpadding="2" cellspacing="2">
 <br open >
 <tr><th valign="top" align = left>Row Number</th><th valign = "top" align = left>LUWID</th></tr><tr><td valign="top" align = left>1</td><td valign = "top" align = left>px_holiday[happydaze]</td></tr><tr><td valign="top" align = left>2</td><td valign = "top" align = left>px_holiday[boeh]</td></tr><tr><td valign="top" align = left>3</td><td valign = "top" align = left>px_holiday[sdfsdf]</td></tr><tr><td valign="top" align = left>4</td><td valign = "top" align = left>px_holiday[zxczc]</td></tr><tr><td valign="top" align = left>5</td><td valign = "top" align = left>px_holiday[test]</td></tr></table>


 <a id="blablabla..."></a>


 **/
public class IntegrityCheckDownloadWithErrorVisitor implements TwoPassVisitor {

  /**
   * Paths are compared after backslashes become forward slashes, so these use forward slashes on
   * every platform.
   */
  private static final String INDEX_PAGE = "/LoadErrorInfo/index.html";
  private static final String LOAD_ERROR_PAGE_1 = "/LoadErrorInfo/LoadErrorErrorRows1.html";

  private boolean indexPageSeen;
  private boolean loadErrorPage1Seen;

  @Override
  public FileVisitor firstPassVisitor(){

    return new FileVisitorBase("glob:**.html")
    {
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors )    {

        String fixPath = path.toString().replaceAll("\\\\", "/");

        try {

          // Only these two pages are read. Other .html entries are skipped without touching their
          // streams.
          if (fixPath.equals(INDEX_PAGE) || fixPath.equals(LOAD_ERROR_PAGE_1)) {

            String content = StreamUtil.getContent(StreamUtil.getInputStreamReader(fileContents));

            switch (fixPath){
              case INDEX_PAGE:
                indexPageSeen = true;
                analyzeIndexPage(content, runningErrors);
                break;
              case LOAD_ERROR_PAGE_1:
                  loadErrorPage1Seen = true;
                  analyzeLoadErrorPage(content, runningErrors );
                  break;
              default:
                // Reached only if the condition above and the case labels stop agreeing.
                throw new RuntimeException("Unexpected page: " + fixPath);
            }
          }
        } catch (IOException e){
          // Read failures propagate instead of being added to runningErrors.
          throw new UncheckedIOException(e);
        }
      }
    };
  }

  @Override
  public FileVisitor secondPassVisitor() {
    // Page checks run in the first pass; this visitor reports pages that were never found.
    return new FileVisitorBase("glob:**.html")
    {

      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors )
      {
      }

      @Override
      public void postVisit( List<String> runningErrors )
      {
        if (!indexPageSeen) {
          runningErrors.add("Download did not contain " + INDEX_PAGE);
        }
        if (!loadErrorPage1Seen) {
          runningErrors.add("Download did not contain " + LOAD_ERROR_PAGE_1);
        }

      }
    };
  }

  private void analyzeIndexPage(String fileContent, List<String> runningErrors) {

    // Each entry is a regex, so the brackets are escaped. The \d in the link text accepts only a
    // single-digit count.
    Set<String> indexPageRegexes = ImmutableSet.of("<a href=\"LoadErrorErrorRows1.html\">\\d</a></td>", "Values for 1 or more columns which are non-nullable in the source table, px_holiday, are null in the staging table, pxst_holiday","Staging table pxst_holiday contains rows that have the same values for the key columns \\[PublicID\\] in index",
      "Null in non-nullable column","Unique constraint within staging table");

     for (String item: indexPageRegexes ) {
       Pattern temp = Pattern.compile(item);
       Matcher m = temp.matcher(fileContent);

       // Each text may appear anywhere in the page. If the page is missing, this method never runs
       // and the second pass records the missing page.
       if (!m.find()) {
         runningErrors.add("Index page did not contain expected string " + item);
       }
     }
   }

  private void analyzeLoadErrorPage (String fileContent, List<String> runningErrors){

    // Without DOTALL, .+? cannot cross lines, so the header and the first two rows must share one
    // line. Each row number must be a single digit.
    Set<String> firstPageRegexes = ImmutableSet.of("Values for 1 or more columns which are non-nullable in the source table, px_holiday, are null in the staging table, pxst_holiday", "<table id=\"Load Error Rows for An Error.+?><tr><th valign.+?>Row Number</th><th valign.+?>LUWID</th></tr><tr><td valign.+?>\\d</td><td valign.+?>.+?</td></tr><tr><td.+?>\\d");


    for (String item: firstPageRegexes ) {
      Pattern temp =  Pattern.compile(item);
      Matcher m = temp.matcher(fileContent);

      if (!m.find()) {
        runningErrors.add("First page did not contain expected string " + item);
      }
    }
  }
}
