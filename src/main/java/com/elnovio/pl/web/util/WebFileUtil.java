/*
 * Builds temporary directory paths under the servlet context temp dir, one for the whole webapp
 * and one per session, and deletes a session's directory when its session binding goes away. It
 * also streams files, WebFiles or input streams to the client as downloads, and sends redirects.
 * Every copy method delegates to WebResponse's builder and always turns on success marking for
 * download status. sendRedirect turns off normal rendering the same way WebResponse.send does and
 * applies the same no-cache headers. A session directory is tied to its HttpSession through an
 * attribute named by the directory path, so its removal depends on the container unbinding that
 * attribute.
 */
package com.elnovio.pl.web.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebController;

import gw.api.web.WebFile;
import gw.document.ContentDisposition;
import gw.pl.util.ServletProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class WebFileUtil
{
  public static final String TEMP_DIR_NAME = "temp_wcc";

  @SuppressWarnings("SpellCheckingInspection")
  public static String getServletTempDir() {

    // Any "%2f" in the absolute path becomes a real separator before the fixed subdirectory name
    // is added, e.g. with a "/" separator ".../ctx%2Fapp" ends up as ".../ctx/app/temp_wcc".
    String strTempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    strTempDir = replaceEncodedSeparatorChars(strTempDir);

    strTempDir += File.separator + TEMP_DIR_NAME;

    return strTempDir;
  }

  @SuppressWarnings("SpellCheckingInspection")
  public static String getSessionTempDir()
  {
    // The session comes from the request the web controller holds, so this must run while a
    // request is being handled; getSession() creates a session if none exists.
    HttpSession session = PLDependencies.getWebController().getRequest().getRequest().getSession();

    // The session id makes the temp dir unique per session.
    final String strTempDir = getServletTempDir() + File.separator + session.getId();

    //  If the dir is already registered with the session, return the dir path.
    //  Otherwise, create the dir and register this session for clean up.

    if (session.getAttribute(strTempDir) == null) {
      try {
        //  Make sure the subdir exists.
        File dir = new File(strTempDir);
        if (!dir.isDirectory()) {
          // mkdirs also creates the temp_wcc parent and any other missing ancestors.
          dir.mkdirs();
        }

        //  Session removal will trigger removal of the subdir.
        final String strTempDirBound = strTempDir;
        // The listener is the attribute value. The container calls valueUnbound when the attribute
        // is removed or the session is invalidated or expires, which deletes the whole directory
        // tree. The attribute's presence is also what lets later calls skip creation.
        session.setAttribute(strTempDir, new HttpSessionBindingListener() {
          public void valueBound(HttpSessionBindingEvent e) {
          }

          public void valueUnbound(HttpSessionBindingEvent e) {
            WebFileUtil.removeTempDir(strTempDirBound);
          }
        });
      } catch (Exception e) {
        // Failures are only printed and the path is still returned; if the attribute was not set,
        // a later call tries again.
        e.printStackTrace();
      }
    }
    return strTempDir;
  }

  // Recursively deletes the given directory and its contents.
  static void removeTempDir (String strTempDir)
  {
    try {
      File    dir = new File (strTempDir);
      // Missing paths and plain files are ignored, so a second call on an already removed
      // directory does nothing.
      if (!dir.isDirectory()) return;

      //  Delete subdirs

      String[] astrFileList = dir.list();
      // list() returns null on an I/O error.
      if (astrFileList == null) return;

      for (int i = 0; i < astrFileList.length; i++) {
        File  listing = new File (strTempDir, astrFileList[i]);
        if (listing.isDirectory()) {
          // Subdirectories are emptied by recursion before their own delete, because File.delete
          // only removes empty directories.
          removeTempDir (strTempDir + File.separator + astrFileList[i]);
        } else {
          listing.delete();
        }
        listing = null;
      }
      // This succeeds only if every entry above was deleted.
      dir.delete();
      dir = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //  Replaces every encoded separator ("%2f", any case) with File.separator.
  private static String replaceEncodedSeparatorChars (String strDir)
  {
    final String strEncodedSeparatorChar = "%2f";
    int 				 iIndex;
    // The search runs on a lowercased copy so "%2F" also matches. Each pass replaces the first
    // match and rescans, e.g. "a%2Fb%2fc" becomes "a/b/c" after two passes with a "/" separator.
    while ((iIndex = strDir.toLowerCase().indexOf(strEncodedSeparatorChar)) >= 0) {
      StringBuilder strbDir = new StringBuilder (strDir);
      strbDir.replace (iIndex, iIndex + strEncodedSeparatorChar.length(),
					 File.separator);
      strDir = strbDir.toString();
    }
    return strDir;
  }

  public static void copyFileToClient( File file, String fileName, String contentType )
    throws IOException
  {
    // The file is opened only when send() runs, and its current length becomes the Content-Length.
    WebResponse.withFile(file)
      .fileName(fileName)
      .contentType(contentType)
      .size((int) file.length())
      .markRequestAsSuccessful()
      .send();
  }

  public static void copyFileToClient( WebFile file )
    throws IOException
  {
    // Name, MIME type and size all come from the WebFile itself.
    WebResponse.withWebFile(file)
      .fileName(file.getName())
      .contentType(file.getMIMEType())
      .size((int) file.getSize())
      .markRequestAsSuccessful()
      .send();
  }

  public static void copyStreamToClient( String contentType, String baseFileName, InputStream is, int length )
    throws IOException
  {
    copyStreamToClient(contentType, baseFileName, is, length,
        ContentDisposition.getDefaultContentDisposition());
  }

  public static void copyStreamToClient( String contentType, String baseFileName, InputStream is, int length, ContentDisposition contentDisposition )
    throws IOException
  {
    // The supplier hands back this same stream, and send closes it after copying, so the caller's
    // stream is used up and closed by this call.
    WebResponse.withInputStreamSupplier(() -> is)
      .contentType(contentType)
      .fileName(baseFileName)
      .size(length)
      .markRequestAsSuccessful()
      .contentDisposition(contentDisposition)
      .send();
  }

  // This supports sending a redirect downstream.  This bypasses the normal
  // rendering flow, so the dynamic headers have to be set explicitly here.
  public static void sendRedirect(String url) throws IOException {
    final WebController webController = PLDependencies.getWebController();
    webController.disableNormalRendering();
    final HttpServletResponse pResponse = webController.getResponse();
    // Headers must be set before sendRedirect, which commits the response.
    webController.setRequiredDynamicHeaders(pResponse);
    setRequiredHeaders(pResponse);
    // encodeRedirectURL may add the session id when URL rewriting is needed.
    pResponse.sendRedirect(pResponse.encodeRedirectURL(url));
  }

  private static void setRequiredHeaders( HttpServletResponse response )
  {
    // Headers to keep the browser from caching the response.
    response.setHeader("Expires", "0");
    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "public");
  }
}
