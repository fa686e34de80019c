package com.elnovio.commons.util;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This class is a simple wrapper around a string buffer which provides a way to compare its contents with
 * that of an existing file.
 *
 */
public class FileBuffer {
  private StringWriter _buffer = new StringWriter();
  private String _fileContents = null;

  /**
   * Returns the <code>Writer</code> you can use to write to this buffer.
   */
  public Writer getWriter() throws IOException {
    return _buffer;
  }

  /**
   * Returns true if the contents of this file buffer differ from that of the file passed in.
   */
  public boolean differsFrom(File file) throws IOException {
    SingleDiffRepresentation diff = getFirstDiff(file);
    return diff != null;
  }

  public void setRegexpToMatchAutomatically() {

  }

  /**
   * Returns null if the two are identical, otherwise returns the first diff.
   */
  public SingleDiffRepresentation getFirstDiff(File file) throws IOException {
    int thisLineNumber = 0;
    int otherLineNumber = 0;

    BufferedReader fileReader = file.exists() ?
            new BufferedReader(FileUtil.getFileReader(file)) :
            new BufferedReader(new StringReader(""));

    try {
      String thisContents = (_fileContents != null) ? _fileContents :
              ((_buffer.getBuffer() != null) ? _buffer.toString() : "");

      BufferedReader thisReader = new BufferedReader(new StringReader(thisContents));

      SingleDiffRepresentation retVal = null;
      for (; ;) {
        String fileLine = fileReader.readLine();
        otherLineNumber++;
        if ((fileLine == null) || !lineShouldBeIgnored(fileLine)) {
          //assume that the same lines are to be ignored here too
          //to prevent false differences in number of blank lines for example
          String thisLine;
          do {
            thisLine = thisReader.readLine();
            thisLineNumber++;
          } while ((thisLine != null) && lineShouldBeIgnored(thisLine));

          if ((fileLine == null) && (thisLine == null)) {
            break;
          }
          if ((fileLine == null) || (thisLine == null) ||
                  areDifferent(fileLine, thisLine)) {
            SingleDiffRepresentation diffRepresentation = new SingleDiffRepresentation();
            diffRepresentation._thisLineNumber = thisLineNumber;
            diffRepresentation._otherLineNumber = otherLineNumber;
            diffRepresentation._thisVersion = thisLine;
            diffRepresentation._otherVersion = fileLine;

            retVal = diffRepresentation;
            break;
          }
        }
      }
      return retVal;
    } finally {
      fileReader.close();
    }
  }

  protected boolean lineShouldBeIgnored(String line) {
    return line.length() == 0;
  }

  protected boolean areDifferent(String line1, String line2) {
    return !line1.equals(line2);
  }

  /**
   * Simple class to represent one single diff.
   */
  public static class SingleDiffRepresentation {
    /**
     * The line number in this file of the first line in
     * this diff.
     */
    public int _thisLineNumber;

    /**
     * The line number in the argument file of the first line in
     * this diff.
     */
    public int _otherLineNumber;

    /**
     * The first line in this diff from this file. This will be null
     * for an add.
     */
    public String _thisVersion;

    /**
     * The first line in this diff from the argument file. This will be
     * null for a delete.
     */
    public String _otherVersion;

    /**
     * Pretty prints this instance using the format of the UNIX diff command.
     */
    @Override
    public String toString() {
      char typeOfDiff;
      if (_thisVersion == null) {
        typeOfDiff = 'a';
      } else if (_otherVersion == null) {
        typeOfDiff = 'd';
      } else {
        typeOfDiff = 'c';
      }
      return _thisLineNumber + "" + typeOfDiff + "" + _otherLineNumber +
              (_thisVersion != null ? "\n< " + _thisVersion : "") +
              ((typeOfDiff == 'c') ? "\n---" : "") +
              (_otherVersion != null ? "\n> " + _otherVersion : "");
    }
  }

  /**
   * Saves the contents of the buffer as a file.
   */
  public void copyTo(File destination) throws IOException {
    if (destination.exists()) {
      destination.delete();
    }
    if (_fileContents == null) {
      _fileContents = _buffer.toString();
    }
    Writer out = FileUtil.getFileWriter(destination);
    try {
      out.write(_fileContents);
    } finally {
      StreamUtil.close(new Closeable[]{out});
    }
  }

  public void copyToIfDiffersFrom(File destination) throws IOException {
    if (differsFrom(destination)) {
      if (!destination.exists()) {
        System.out.println(" - added " + destination);
      } else {
        System.out.println(" - modified " + destination);
      }
      copyTo(destination);
    }
  }

  public static String readFileContents(File file) throws IOException {
    BufferedReader reader = new BufferedReader(FileUtil.getFileReader(file));
    StringBuilder result = new StringBuilder();
    try {
      for (; ;) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        result.append(line).append('\n');
      }
    } finally {
      reader.close();
    }
    return result.toString();
  }
}
