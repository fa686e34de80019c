/*
 * Builds a plain-text report of the tail of a log. readLines keeps the last maxLines lines and
 * counts all of them. getFilteredString then keeps the lines matching a Perl5 pattern, splits long
 * ones into fixed-size chunks and puts totals in front. A malformed pattern is reported in the
 * returned text instead of thrown.
 */
package com.elnovio.commons.util;

import com.elnovio.util.ArgCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/*
 * Filters a log by a regular expression and returns it as a String.
 */

public class LogFilter {

  public static final int MAX_STRING_LENGTH = 2000;


  // filterRegExp is a Perl5 regular expression as supported by the Apache Jakarta-Oro package.
  public static String getFilteredString(Reader logReader, int maxLines, String filterRegExp) throws IOException {

    ArgCheck.nonNull(logReader, "logReader");
    // maxLines must be zero or more; zero means only the line count is reported.
    ArgCheck.greaterThan(maxLines, -1, "maxLines");

    final boolean filter = filterRegExp != null && !filterRegExp.equals("");
    // Oro's matches needs the whole line to match, so the pattern is wrapped to find it anywhere
    // in the line. When filtering is off, the pattern is still compiled but never used.
    filterRegExp =".*"+filterRegExp+".*";

    Perl5Compiler compiler = new Perl5Compiler();
    Perl5Matcher matcher = new Perl5Matcher();
    Pattern pattern=null;
    try {
      pattern = compiler.compile(filterRegExp);
    }
    catch (MalformedPatternException e) {
      return "Bad filter regexp: " + e.getClass() + " - " + e.getMessage();
    }

    StringBuffer output = new StringBuffer();
    LogFileLines fileLines = readLines(logReader, maxLines);
    List lines = fileLines.getList();

    int fileSize = fileLines.getFileSize();
    int numWrappedLines = 0;
    int numFilteredLines = 0;

    String line;
    for (Object aLine : lines) {
      line = (String) aLine;
      if (!filter || matcher.matches(line, pattern)) {
        // long lines are wrapped rather than truncated
        while (line.length() >= MAX_STRING_LENGTH) {
          numWrappedLines++;
          output.append(line.substring(0, MAX_STRING_LENGTH));
          output.append('\n');
          line = line.substring(MAX_STRING_LENGTH);
        }
        // Empty lines are neither written nor counted as matches.
        if (line.length() > 0) {
          numFilteredLines++;
          output.append(line);
          output.append('\n');
        }
      }
    }

    return "Total number of lines in log: "+fileSize+"\n"+
          "Total number of lines matching filter: "+numFilteredLines+"\n"+
          "Total number of wrapped lines: "+numWrappedLines+"\n\n"+
          output.toString();
  }

  // keeps the last maxLines lines; if maxLines <= 0, lines are only counted
  private static LogFileLines readLines(Reader logReader, int maxLines) throws IOException {

    BufferedReader buff = new BufferedReader(logReader);
    LinkedList lines = new LinkedList();
    int count = 0;
    while (true) {
      String line = buff.readLine();
      if (line == null) {
        break;
      }
      count++;
      lines.addLast(line);
      // Drops the oldest line once the window exceeds maxLines, so memory stays bounded while
      // count still covers the whole log.
      if (maxLines > 0 && lines.size() > maxLines) {
        lines.removeFirst();
      }
    }

    LogFileLines util =  new LogFileLines();

    if (maxLines <= 0) {
      util.setList(new LinkedList());
    } else {
      util.setList(lines);
    }
    util.setFileSize(count);
    return util;
  }



  private static class LogFileLines {
    private List _list = new ArrayList();
    /**
     * Holds the total line count, not a byte size; -1 until readLines sets it.
     */
    private int _fileSize = -1;

    public LogFileLines() {
    }

    public List getList() {
      return _list;
    }

    public void setList(List list) {
      _list = list;
    }

    public int getFileSize() {
      return _fileSize;
    }

    public void setFileSize(int fileSize) {
      _fileSize = fileSize;
    }
  }

}
