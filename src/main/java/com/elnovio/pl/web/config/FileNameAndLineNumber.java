/*
 * Serializable source position of a file and line, printed as name:line and ordered by file name,
 * then by line.
 */
package com.elnovio.pl.web.config;

import java.io.File;
import java.io.Serializable;

public class FileNameAndLineNumber implements Serializable, Comparable
{
  private File _file;
  private int _lineNumber;

  public FileNameAndLineNumber( File file, int lineNumber )
  {
    _file = file;
    _lineNumber = lineNumber;
  }

  public File getFile()
  {
    return _file;
  }

  public String getFileName()
  {
    return _file.getName();
  }

  public int getLineNumber()
  {
    return _lineNumber;
  }

  public String toString()
  {
    assert getFileName() != null;

    return getFileName() + ":" + _lineNumber;
  }

  public int compareTo( Object obj )
  {
    FileNameAndLineNumber that = (FileNameAndLineNumber) obj;
    // First compare filenames...
    int ret = getFileName().compareTo( that.getFileName() );
    if( ret == 0 )
    {
      // If the filenames are the same, compare the line numbers...
      ret = getLineNumber() - that.getLineNumber();
    }
    return ret;
  }
}
