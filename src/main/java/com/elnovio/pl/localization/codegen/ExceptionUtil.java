/*
 * Turns an exception into an error report on a progress monitor. When a config path is given, it
 * searches the cause chain for a SAX parse exception to supply the line, column and message.
 * Otherwise it reports the joined messages of the whole chain together with the exception itself.
 */
package com.elnovio.pl.localization.codegen;

import com.elnovio.pl.codegen.api.ProgressMonitor;

import java.nio.file.Path;

import org.xml.sax.SAXParseException;

public class ExceptionUtil
 {
  public static void reportError(Path config, Exception e, ProgressMonitor monitor)
  {
    if( config != null )
    {
      int[] lineColumnInfo = getLineColumnInfo(e);
      monitor.error(config, lineColumnInfo[0], lineColumnInfo[1], getMessage(e));
    }
    else
    {
      monitor.error(null, 0, 0, getCombinedMessages(e), e);
    }
  }

  /**
   * Walks the cause chain and returns {0, 0} when no exception in it is a SAXParseException.
   */
  public static int[] getLineColumnInfo(Throwable e)
  {
    if( e == null )
    {
      return new int[] { 0, 0 };
    }
    if( e instanceof SAXParseException )
    {
      SAXParseException spe = (SAXParseException)e;
      return new int[] { spe.getLineNumber(), spe.getColumnNumber() };
    }
    return getLineColumnInfo(e.getCause());
  }

  public static String getMessage(Throwable e)
  {
    SAXParseException saxException = findSAXException(e);
    if( saxException != null )
    {
      return saxException.getMessage();
    }
    return getCombinedMessages(e);
  }

  public static SAXParseException findSAXException(Throwable e)
  {
    if( e == null )
    {
      return null;
    }
    if( e instanceof SAXParseException )
    {
      return (SAXParseException)e;
    }
    return findSAXException(e.getCause());
  }

  /**
   * Appends each non-null message along the cause chain after a space, adding a period after a
   * non-blank message that lacks one; "Load failed" then "bad tag" gives "Load failed. bad tag",
   * and an all-null chain gives an empty string.
   */
  private static String getCombinedMessages(Throwable e)
  {
    String msg = e.getMessage();
    while( e.getCause() != null )
    {
      e = e.getCause();
      String newMsg = e.getMessage();
      if( newMsg != null )
      {
        if( msg != null && msg.trim().length() != 0 && !msg.endsWith(".") )
        {
          msg += ".";
        }
        msg = msg != null ? msg + " " + newMsg : newMsg;
      }
    }
    return msg != null ? msg.trim() : "";
  }
 }
