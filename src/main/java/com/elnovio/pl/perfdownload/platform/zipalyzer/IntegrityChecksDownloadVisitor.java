package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableSet;

import gw.internal.xml.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Will perform checks on the loader SQL integrity check pages of a download.
 * <p>
 * /LoaderSQLIntegrityCheck/index.html - is expected to list at least 100 integrity checks
 * and at least 500 staging tables
 */
public class IntegrityChecksDownloadVisitor implements TwoPassVisitor
{
  /**
   * Names use + in place of spaces, matching the link targets on the index page.
   */
  private static final String verifyIndexPage = "/LoaderSQLIntegrityCheck/index.html";
  private static final String verify0Page = "/LoaderSQLIntegrityCheck/Verify+query+returns+0+rows_liCheck.html";
  private static final String verifySubtypeCheck = "/LoaderSQLIntegrityCheck/Subtype_liCheck.html";
  private static final String verifyInvalidFK = "/LoaderSQLIntegrityCheck/Invalid+foreign+key_liCheck.html";
  private static final String verifyZeroLenVar = "/LoaderSQLIntegrityCheck/0-length+varchar_liCheck.html";
  private static final String verifyDTordering = "/LoaderSQLIntegrityCheck/Date+time+ordering_liCheck.html";
  private static final String verifyFKInorrectSubtype = "/LoaderSQLIntegrityCheck/Foreign+references+incorrect+subtype_liCheck.html";
  private static final String verifyIllegalRefAlreadyRef = "/LoaderSQLIntegrityCheck/Illegal+reference+to+already+referenced+existing+row_liCheck.html";

  private static final Set<String> _selectedFiles = ImmutableSet.of(verifyIndexPage, verify0Page, verifySubtypeCheck,
                                                                    verifyInvalidFK, verifyZeroLenVar, verifyDTordering,
                                                                    verifyFKInorrectSubtype, verifyIllegalRefAlreadyRef);

  /**
   * Held per instance and reset when the first pass visitor is created, so each analysis
   * starts from zero.
   */
  private int _filesDetected = 0;

  @Override
  public FileVisitor firstPassVisitor()
  {
    _filesDetected = 0;
    return new FileVisitorBase( "glob:**.html" )
    {
      /**
       * @param path          zip entry path - handles normal and nested zip file paths
       * @param fileContents  zip entry input stream
       * @param runningErrors visitors can report errors into this list, they will be printed at the end of analysis
       */
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors )
      {
        //To make it platform independent and keep signature uniform we use forward slashes on windows
        String fixPath = path.toString().replaceAll("\\\\", "/");

        // Exact match after slash normalization. The same path seen twice counts twice.
        if(_selectedFiles.contains(fixPath))
        {
          try
          {
            // Counted before reading, so a file that fails to read still counts.
            _filesDetected++;
            //getContent returns string read from fileContents
            String content = StreamUtil.getContent( StreamUtil.getInputStreamReader( fileContents ) );

            analyzeDownloadedContent(content, fixPath, runningErrors);
          } catch (IOException e)
          {
            throw new UncheckedIOException(e);
          }
        }
      }
    };
  }

  @Override
  public FileVisitor secondPassVisitor()
  {
    return new FileVisitorBase("glob:**.html")
    {

      @Override
      public void visit(Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors)
      {
        //We have already collected data in the first pass, so this is not needed
      }

      @Override
      public void postVisit(List<String> runningErrors)
      {
        // Requires exactly one hit per expected file. A missing page lowers the count, a repeated
        // page raises it, and both are reported. super.postVisit is not called, so the cached path
        // matcher stays set.
        if(_selectedFiles.size() != _filesDetected)
          runningErrors.add("Number of files analyzed " + _filesDetected + " does not match expected one: " + _selectedFiles.size());
      }
    };
  }

  /**
   *
   * @param fileContent string contents of the file downloaded by Zipalyzer
   * @param filePath string containing relative path to file (inside the zip)
   * @param runningErrors list containing any errors returned by this visitor will be outputted after all other visitors have finished
   */
  private void analyzeDownloadedContent(String fileContent, String filePath, List<String> runningErrors)
  {
    // Case labels must be compile-time constants, so the path fields stay static final Strings.
    switch (filePath)
    {
      case verifyIndexPage:

        int count = 0;

        List<String> stagingTables = new ArrayList<>();

        // Each name is bracketed by > and <. So ">Null in non-nullable column<" does not also
        // match inside the "for subtype" entry, and ">Subtype<" matches only the bare name. Every
        // occurrence counts, repeats included.
        Pattern checkTypesCheck = Pattern.compile(">Invalid foreign key<|>Verify typekey in set<|>Null in non-nullable column<|>Invalid typekey<|>Illegal reference to existing row<|>Nullable one-to-one<|>Null in non-nullable column for subtype<|>Unique constraint within staging table<|>Foreign references incorrect subtype<|>0-length varchar<|>Abstract data type<|>Non-nullable one-to-one<|>Verify query returns 0 rows<|>Unique constraint between source and staging table<|>Invalid assignable<|>Illegal reference to already referenced existing row<|>Non-nulls in subtype-specific columns<|>Required match<|>Subtype<|>Date time ordering<");

        // matcher is scoped to the whole switch, and later cases reassign it. Moving this
        // declaration into a braced block would break them.
        Matcher matcher = checkTypesCheck.matcher(fileContent);

        while (matcher .find())
        {
          count++;
        }

        // The threshold counts occurrences, not distinct check types.
        if(count < 100)
          runningErrors.add("Fewer than 100 integrity checks were performed.");

        // \w cannot match <, so the lazy group still captures the whole table name. The list keeps
        // duplicates, so a table listed twice counts twice toward 500.
        Pattern stagingTablesCheck = Pattern.compile(">(pxst_\\w+?)<");
        matcher = stagingTablesCheck.matcher(fileContent);

        while (matcher .find())
        {
          stagingTables.add(matcher.group(1));
        }

        if(stagingTables.size() < 500)
          runningErrors.add("Less than 500 staging tables were reported.");

        break;
      case verify0Page:
        Pattern liCheck = Pattern.compile("Rows found in staging table by query that should return 0 rows");
        matcher = liCheck.matcher(fileContent);
        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected links.");

        break;
      case verifySubtypeCheck:
        Pattern subtypeCheck = Pattern.compile("<td>Rows found in table with invalid values for a subtype column</td>");
        matcher = subtypeCheck.matcher(fileContent);

        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected link(s).");
        break;
      case verifyInvalidFK:
        Pattern invalidFKsCheck = Pattern.compile("<a href=\"Invalid\\+foreign\\+key_liCheck.html\">Invalid foreign key</a></td>");
        matcher = invalidFKsCheck.matcher(fileContent);

        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected link(s).");
        break;
      case verifyZeroLenVar:
        Pattern zeroVarcharCheck = Pattern.compile("href=\"0-length\\+varchar_liCheck.html\">0-length varchar<");
        matcher = zeroVarcharCheck.matcher(fileContent);

        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected link(s).");
        break;
      case verifyDTordering:
        Pattern dateTimeOrdering = Pattern.compile("href=\"Date\\+time\\+ordering_liCheck.html\">Date time ordering</a>");
        matcher = dateTimeOrdering.matcher(fileContent);

        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected link(s).");
        break;
      case verifyFKInorrectSubtype:
        Pattern foreinIncorrectSubtype = Pattern.compile("a href=\"Foreign\\+references\\+incorrect\\+subtype_liCheck.html\">Foreign references incorrect subtype</a>");
        matcher = foreinIncorrectSubtype.matcher(fileContent);

        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected link(s).");
        break;
      case verifyIllegalRefAlreadyRef:
        Pattern illegalRefExistingRef = Pattern.compile("href=\"Illegal\\+reference\\+to\\+already\\+referenced\\+existing\\+row_liCheck.html\">Illegal reference to already referenced existing row<");
        matcher = illegalRefExistingRef.matcher(fileContent);

        if(!matcher.find())
          runningErrors.add("File " + filePath + " did not contain expected link(s).");
        break;
    }
  }
}
