/*
 * Reports permission-configuration errors to a ProgressMonitor with a file, line and column. The
 * position comes either from a SAXParseException found in an exception's cause chain or from an
 * XML element's parse location, and is 0,0 when neither is available.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.simplexml.ParseLocation;
import com.elnovio.simplexml.api.IXmlElement;

import java.nio.file.Path;

import org.xml.sax.SAXParseException;

public class ExceptionUtil
{
  public static void reportError( ProgressMonitor monitor, Path config, Exception e )
  {
    int[] lineColumnInfo = getLineColumnInfo( e );
    monitor.error( config, lineColumnInfo[0], lineColumnInfo[1], getCombinedMessages( e ) );
  }

  public static void reportError( ProgressMonitor monitor, Path config, IXmlElement<?> node, String message, Object... args )
  {
    int[] lineColumnInfo = getLineColumnInfo( node );
    // String.format runs only when args are given, so a message passed without args may contain
    // literal % signs.
    monitor.error( config, lineColumnInfo[0], lineColumnInfo[1], args.length == 0 ? message : String.format( message, args ) );
  }

  private static int[] getLineColumnInfo( Throwable e )
  {
    if( e == null )
    {
      return new int[] {0, 0};
    }

    if( e instanceof SAXParseException )
    {
      SAXParseException spe = (SAXParseException)e;
      return new int[] {spe.getLineNumber(), spe.getColumnNumber()};
    }

    // Recurses down the cause chain until it finds a SAXParseException or reaches the end of the
    // chain.
    return getLineColumnInfo( e.getCause() );
  }

  private static int[] getLineColumnInfo( IXmlElement<?> node )
  {
    if( node == null )
    {
      return new int[] {0, 0};
    }

    ParseLocation location = node.getParseLocation();

    return new int[] {location.getLineNumber(), location.getColumnNumber()};
  }

  private static String getCombinedMessages( Throwable e )
  {
    String msg = e.getMessage();
    while( e.getCause() != null )
    {
      e = e.getCause();
      String newMsg = e.getMessage();
      if( newMsg != null )
      {
        if( msg != null && msg.trim().length() != 0 && !msg.endsWith( "." ) )
        {
          msg += ".";
        }
        msg = msg == null ? newMsg : msg + " " + newMsg;
      }
    }
    return (msg != null ? msg.trim() : "");
  }
}
