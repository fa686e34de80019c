/*
 * Splits exception entries into blocks separated by blank lines and builds one ExceptionRecord per
 * block. A block's first line that is neither blank nor a '#' comment is its key, which is passed
 * to ExceptionRecord.parseException with its line number. Comment lines and any lines after the
 * key become the record's comment. A block of '#' lines at the top, before any key, becomes a
 * CommentExceptionRecord instead.
 */
package com.elnovio.commons.apidiff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parser class for parsing the exceptions file.
 */
public class ExceptionsFileParser
{

  public static List<ExceptionRecord> parseExceptions(Reader exceptionsIn) throws IOException
  {
    // No input means no exceptions; the returned list is immutable.
    if( exceptionsIn == null )
    {
      return Collections.emptyList();
    }

    List<ExceptionRecord> exceptions = new ArrayList<ExceptionRecord>();
    BufferedReader bufferedReader = new BufferedReader( exceptionsIn );
    LineNumberReader reader = new LineNumberReader( bufferedReader );
    // Stays 0 until the first key line is read, so only comment lines at the very top of the input
    // can form a comment record.
    int lineNumber = 0;
    String key = null;
    StringBuilder comments = new StringBuilder();
    for( String line = reader.readLine(); line != null; line = reader.readLine() )
    {
      line = line.trim();
      if( line.length() == 0 )
      {
        if( key == null )
        {
          // Continue looking for the first non-comment non-empty line.
          continue;
        }
        ExceptionRecord diff = key.equals( "#" )
                               ? new CommentExceptionRecord()
                               : ExceptionRecord.parseException( key, lineNumber );
        diff.setComment( comments.toString() );
        // Cleared so the next block starts with no comment; comment lines between blocks attach to
        // the following key.
        comments.setLength( 0 );
        exceptions.add( diff );
        key = null;
        continue;
      }
      else if( line.startsWith( "#" ) )
      {
        if( lineNumber == 0 )
        {
          key = "#";
        }
        if( comments.length() > 0 )
        {
          comments.append( System.getProperty( "line.separator" ) );
        }
        comments.append( line );
        continue;
      }
      if( key == null )
      {
        key = line;
        lineNumber = reader.getLineNumber();
      }
      else
      {
        if( comments.length() > 0 )
        {
          comments.append( System.getProperty( "line.separator" ) );
        }
        comments.append( line );
      }
    }

    // Flushes the final block when the input ends without a trailing blank line.
    if( key != null )
    {
      ExceptionRecord diff = key.equals( "#" )
                             ? new CommentExceptionRecord()
                             : ExceptionRecord.parseException( key, lineNumber );
      diff.setComment( comments.toString() );
      exceptions.add( diff );
    }
    return exceptions;
  }
}
