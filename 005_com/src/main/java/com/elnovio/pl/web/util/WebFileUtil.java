package com.elnovio.pl.web.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.document.DownloadStatusHandler;

import gw.api.web.WebFile;
import gw.document.ContentDisposition;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.mime.MIME;

public class WebFileUtil
{
  /**
   *  The name of the web temporary directory. Appended to servlet temp dir.
   */
  public static final String TEMP_DIR_NAME = "temp_wcc";


  /**
   *  Get the servlet's temporary directory. It is represented in the servlet context.
   *
   *  @return Servlet's temporary directory. No separator char at end.
   */
  public static String getServletTempDir()
  {
    // get the temporary directory represented in servlet context
    String strTempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();

    // replace escaped file separator chars %2f if they are in the directory name
    strTempDir = replaceEncodedSeparatorChars( strTempDir );

    // add the web temp subdirectory
    strTempDir += (File.separator + TEMP_DIR_NAME);

    // return the complete temporary directory
    return strTempDir;
  }

  /**
   *  Get the servlet's temporary directory for the current session. If it doesn't
   *  exist then create it. The directory is removed when the session attribute is unbound.
   *
   *  @return Session temporary directory. No separator char at end.
   */
  public static String getSessionTempDir()
  {
    // Uses the current request's session, which getSession creates if there is none yet.
    HttpSession session = PLDependencies.getWebController().getRequest().getRequest().getSession();
    String strTempDir = getServletTempDir() + File.separator + session.getId();
    // The attribute key is the directory path itself. Its presence means this session already
    // created the directory and registered its cleanup.
    if( session.getAttribute( strTempDir ) != null )
    {
      return strTempDir;
    }
    try
    {
      File dir = new File( strTempDir );
      if( !dir.isDirectory() )
      {
        dir.mkdirs();
      }
      // A final copy is needed so the anonymous listener can capture the path.
      final String strTempDirBound = strTempDir;
      // The listener deletes the directory when the attribute is unbound, which also happens when
      // the session is invalidated or expires.
      session.setAttribute( strTempDir, new HttpSessionBindingListener()
      {
        @Override
        public void valueBound( HttpSessionBindingEvent e )
        {
        }

        @Override
        public void valueUnbound( HttpSessionBindingEvent e )
        {
          removeTempDir( strTempDirBound );
        }
      } );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    return strTempDir;

  }

  /**
   * Deletes the files and subdirectories depth first, then the directory itself. A path that is
   * not a directory, or an unreadable listing, returns without deleting anything. Failed deletes
   * are ignored.
   */
  static void removeTempDir( String strTempDir )
  {
    try
    {
      File dir = new File( strTempDir );
      if( !dir.isDirectory() )
      {
        return;
      }
      String[] astrFileList = dir.list();
      // File.list returns null on an I/O error.
      if( astrFileList == null )
      {
        return;
      }
      for( int i = 0; i < astrFileList.length; i++ )
      {
        File listing = new File( strTempDir, astrFileList[i] );
        if( listing.isDirectory() )
        {
          removeTempDir( strTempDir + File.separator + astrFileList[i] );
        }
        else
        {
          listing.delete();
        }
        listing = null;
      }
      dir.delete();
      dir = null;
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

  }



  /**
   *  If the directory name contains escaped file separator chars %2f, then this
   *  method replaces those escaped chars with the proper file separator char for
   *  the platform.
   *
   *  @param strDir Directory name that may contain escaped file separator chars.
   *
   *  @return Directory with the chars replaced.
   */
  private static String replaceEncodedSeparatorChars( String strDir )
  {
    String strEncodedSeparatorChar = "%2f";
    while( true )
    {
      // The match is case-insensitive and replaces one occurrence per pass. For example,
      // "a%2Fb%2fc" becomes "a/b/c" where the separator is '/'.
      int iIndex = strDir.toLowerCase().indexOf( strEncodedSeparatorChar );
      if( iIndex < 0 )
      {
        break;
      }
      StringBuilder strbDir = new StringBuilder( strDir );
      strbDir.replace( iIndex, iIndex + strEncodedSeparatorChar.length(), File.separator );
      strDir = strbDir.toString();
    }

    return strDir;
  }

  public static void copyFileToClient( final File file, final String fileName, final String contentType ) throws IOException
  {
    try( InputStream is = new FileInputStream( file ) )
    {
      // The size is narrowed to int. Above Integer.MAX_VALUE it wraps, and a negative result
      // leaves Content-Length unset.
      copyStreamToClient( contentType, fileName, is, (int)file.length() );
    }
  }

  public static void copyFileToClient( final WebFile file ) throws IOException
  {
    try( InputStream is = file.getInputStream() )
    {
      copyStreamToClient( file.getMIMEType(), file.getName(), is, (int)file.getSize() );
    }
  }

  public static void copyStreamToClient( final String contentType, final String baseFileName, final InputStream is, final int length )
    throws IOException
  {
    copyStreamToClient(contentType, baseFileName, is, length, ContentDisposition.getDefaultContentDisposition());
  }

  public static void copyStreamToClient( final String contentType, final String baseFileName, final InputStream is, final int length, ContentDisposition contentDisposition )
    throws IOException
  {
    //Suppress normal rendering so this content can be sent back to the browser

    WebController webController = PLDependencies.getWebController();
    // Stops the normal page render so only this stream is written to the response.
    webController.disableNormalRendering();
    HttpServletResponse response = webController.getResponse();
    webController.setRequiredDynamicHeaders(response);
    if( contentType != null )
    {
      response.setContentType( contentType );
    }
    if( length >= 0 )
    {
      response.setContentLength( length );
    }

    String fileName = baseFileName;
    String fileExtension = PLDependencies.getMimeTypeManager().getFileExtension(contentType);
    // Adds the extension for the content type only when the name lacks it. For example, "report"
    // with ".pdf" becomes "report.pdf". baseFileName must not be null when an extension is found.
    if(StringUtils.isNotBlank(fileExtension) && !fileName.endsWith(fileExtension)){
      fileName += fileExtension;
    }
    setRequiredHeaders(response);

    DownloadStatusHandler.markRequestAsSuccessful(webController.getRequest());

    // encode filename according to RFC5987 and send it in both the filename* and filename fields
    String encodedFilename = FileUtil.RFC5987EncodeFileName(fileName);
    // The same encoded name goes into filename* (UTF-8, RFC 5987 form) and into filename.
    response.setHeader( "Content-Disposition",  contentDisposition.toString() + "; filename*=" + MIME.UTF8_CHARSET + "''" + encodedFilename + "; filename=" + encodedFilename );
    // The stream is not closed here. The copyFileToClient overloads close theirs with
    // try-with-resources.
    StreamUtil.copy( is, response.getOutputStream() );
  }

  public static void sendRedirect( final String url ) throws IOException
  {
    WebController webController = PLDependencies.getWebController();
    webController.disableNormalRendering();
    HttpServletResponse response = webController.getResponse();
    webController.setRequiredDynamicHeaders(response);
    setRequiredHeaders(response);
    // encodeRedirectURL may add the session id to the URL when cookies are not in use.
    response.sendRedirect( response.encodeRedirectURL( url ) );
  }

  private static void setRequiredHeaders(HttpServletResponse response)
  {
    response.setHeader( "Expires", "0" );  //Stops caching of downloaded files
    response.setHeader( "Cache-Control", "must-revalidate, post-check=0, pre-check=0" );
    response.setHeader( "Pragma", "public" );

  }

}
