package com.elnovio.pl.perfdownload.platform.zipalyzer;

import gw.internal.xml.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Checks the DBCatStats pages in the first pass, then compares the table counts on the index page
 * with the counts on each table page after the second pass.
 */
public class DatabaseStatFileContentVisitor implements TwoPassVisitor
{
  //Expected results per analyzed file
  private final HashMap<String, Pattern> _selectedFiles = new HashMap<>();

  //For second pass check
  private final HashMap<String, Integer> individualPagesTableListing = new HashMap<>();
  /**
   * Keyed by table page path. It is filled only from the index page, and only for counts of one to
   * three digits.
   */
  private final HashMap<String, Integer> indexPageTableListing = new HashMap<>();

  public DatabaseStatFileContentVisitor()
  {
    // The date is fixed when the visitor is built, and both Start Time and End Time must show that
    // day. The escaped slash passes through SimpleDateFormat unchanged and matches a literal slash
    // in the regex. Without DOTALL, .+? stops at line ends, so the whole sequence must sit on one
    // line.
    _selectedFiles.put("/DBCatStats/index.html",
      Pattern.compile("Start Time</th><td.+?>" + getFormattedDateTime("M\\/d\\/yy") + ".+?>End Time</th><td.+?\">" + getFormattedDateTime("M\\/d\\/yy") + ".+?>Duration"));

    // Each match counts one table name on the page, such as ">px_" or ">pxx_".
    _selectedFiles.put("/DBCatStats/sourceTableStatistics.html", Pattern.compile(">(px_|pxx_)"));
    _selectedFiles.put("/DBCatStats/stagingTableStatistics.html", Pattern.compile(">pxst_"));
    _selectedFiles.put("/DBCatStats/typelistTableStatistics.html", Pattern.compile(">pxtl_"));
  }

  @Override
  public FileVisitor firstPassVisitor()
  {
    return new FileVisitorBase("glob:**")
    {
      /**
       * @param path          zip entry path - handles normal and nested zip file paths
       * @param fileContents  zip entry input stream
       * @param runningErrors visitors can report errors into this list, they will be printed at the end of analysis
       */
      @Override
      public void visit(Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors)
      {
        //To make it platform independent and keep signature uniform we use forward slashes on windows
        String fixPath = path.toString().replaceAll("\\\\", "/");
        // Stays empty if reading fails, and analysis still runs on it. The index page then reports
        // a missing string, and a table page records a count of 0.
        String content = "";

        if(_selectedFiles.containsKey(fixPath))
        {
          Pattern p = _selectedFiles.get(fixPath);

          try (BufferedReader br =
                 new BufferedReader(StreamUtil.getInputStreamReader(fileContents))) {

            // Collecting an ordered stream with joining keeps the line order even when the stream
            // is parallel.
            content = br.lines().parallel().collect(Collectors.joining("\n"));

          } catch (IOException e)
          {
            runningErrors.add("Cannot read the file " + fixPath + ": " + e.getMessage());
          }

          String analysis = analyzeDownloadedContent(content, fixPath);

          if(StringUtils.isNotEmpty(analysis))
            runningErrors.add(analysis);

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
        //#2 analysis
        for(Map.Entry<String, Integer> entry: indexPageTableListing.entrySet())
        {
          String key = entry.getKey();
          //index page doesn't list the same number of tables as the individual page of tables
          if (!entry.getValue().equals(individualPagesTableListing.get(key)))
          {
            runningErrors.add("Number of tables reported in index page for" + key + ": " + entry.getValue() + " does not match actual table count: " + individualPagesTableListing.get(key));
          }
        }

        super.postVisit(runningErrors);
      }
    };
  }

  /**
   *
   * @param fileContent string contents of the file downloaded by Zipalyzer
   * @param filePath string containing relative path to file (inside the zip)
   *
   * @return string with any errors found
   */
  private String analyzeDownloadedContent(String fileContent, String filePath)
  {
    String analysisResult = "";
    int count = 0;
    Pattern p = _selectedFiles.get(filePath);
    Matcher m = p.matcher(fileContent);

    switch (filePath)
    {
      case "/DBCatStats/index.html":
        analysisResult = (m.find()) ? ""  : "Could not find expected string in file " + filePath;

        // The character class holds no digits, so a count of 1000 or more fails to match and
        // leaves no index entry.
        String commonPart = " Tables Statistics[a-z\\<>/=\" ]+?>(\\d{1,3})<";

        Pattern p1 = Pattern.compile("html\\\">Source" + commonPart);
        Pattern p2 = Pattern.compile("html\\\">Staging" + commonPart);
        Pattern p3 = Pattern.compile("html\\\">Typelist" + commonPart);

        Matcher m1 = p1.matcher(fileContent);
        Matcher m2 = p2.matcher(fileContent);
        Matcher m3 = p3.matcher(fileContent);

        if(m1.find())
        {
          indexPageTableListing.put("/DBCatStats/sourceTableStatistics.html", Integer.parseInt(m1.group(1)));
        }

        if(m2.find())
        {
          indexPageTableListing.put("/DBCatStats/stagingTableStatistics.html", Integer.parseInt(m2.group(1)));
        }

        if(m3.find())
        {
          indexPageTableListing.put("/DBCatStats/typelistTableStatistics.html", Integer.parseInt(m3.group(1))); ;
        }
        break;
      case "/DBCatStats/sourceTableStatistics.html":
      case "/DBCatStats/stagingTableStatistics.html":
      case "/DBCatStats/typelistTableStatistics.html":

        // Every occurrence counts, including repeats of the same table name.
        while(m.find())
        {
          count++;
        }

        individualPagesTableListing.put(filePath, count);
        break;
    }

    return analysisResult;
  }

  private String getFormattedDateTime(String formatt)
  {
    SimpleDateFormat formatter = new SimpleDateFormat(formatt);
    return formatter.format(Calendar.getInstance().getTime());
  }
}
