package com.elnovio.pl.web.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.util.ServletProperties;

import gw.api.system.PLConfigParameters;
import gw.api.web.WebFile;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Helpers for per-session temp directories under the servlet temp directory, and for streaming
 * files to the HTTP response instead of rendering a page.
 */
public class WebFileUtil {

  //static fields

  public static final String TEMP_DIR_NAME = "temp_wcc";


  //static methods


  public static String getServletTempDir () {
    String strTempDir;

    File file = ServletProperties.getWebappContextTempDir();
    strTempDir = file.getAbsolutePath();
    // The context temp path can contain URL-encoded slashes; they become real separators before
    // the subdirectory is appended.
    strTempDir = replaceEncodedSeparatorChars(strTempDir);
    strTempDir += File.separator + TEMP_DIR_NAME;

    return strTempDir;
  }

  public static String getSessionTempDir () {
    // Requires a current web request. getSession() with no argument creates a session if none
    // exists.
    HttpSession session = PLDependencies.getWebController().getRequest().getRequest().getSession();

    String strTempDir = getServletTempDir();
    // Result is <servlet temp>/temp_wcc/<session id>.
    strTempDir += File.separator + session.getId();

    Object objectTempDir;

    // The directory path itself is the session attribute key. Its presence means the directory was
    // already prepared and its cleanup listener registered, so setup runs once per session.
    objectTempDir = session.getAttribute(strTempDir);

    if (objectTempDir != null) {
      return strTempDir;
    }

    try {
      File file = new File(strTempDir);
      boolean isDirectory = file.isDirectory();
      if (!isDirectory) {
        file.mkdirs();
      }

      final String strTempDirBound = strTempDir;

      // When the attribute is unbound, including on session invalidation, valueUnbound deletes the
      // whole directory tree.
      session.setAttribute(
          strTempDir,
          new HttpSessionBindingListener() {
            public void valueBound(HttpSessionBindingEvent e) {
            }

            public void valueUnbound(HttpSessionBindingEvent e) {
              removeTempDir(strTempDirBound);
            }
          });
    }
    catch (Exception e) {
      // Failures are only printed; the path is returned even if the directory could not be
      // created.
      e.printStackTrace();
    }

    return strTempDir;
  }

  /**
   * Deletes the tree depth-first, files before their directory. A missing path or a non-directory
   * is a no-op, and errors are printed, not thrown.
   */
  static void removeTempDir (String strTempDir) {
    try {
      File file = new File(strTempDir);
      boolean isDirectory = file.isDirectory();
      if (!isDirectory) {
        return;
      }

      String astrFileList[] = file.list();
      // list() returns null if the directory cannot be read.
      if (astrFileList == null) {
        return;
      }

      File fileListing;
      for (int i = 0; i < astrFileList.length; i++) {
        fileListing = new File(strTempDir, astrFileList[i]);
        if (fileListing.isDirectory()) {
          removeTempDir(strTempDir + File.separator + astrFileList[i]);
        }
        else {
          fileListing.delete();
        }
        fileListing = null;
      }

      file.delete();
      file = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String replaceEncodedSeparatorChars (String strDir) {
    String strEncodedSeparatorChar;
    StringBuffer strbDir;
    int iIndex;

    strEncodedSeparatorChar = "%2f";

    while (true) {
      // Matching is case-insensitive, so both %2f and %2F are replaced; the loop runs until none
      // remain, e.g. "a%2Fb" becomes "a/b" where the separator is '/'.
      iIndex = strDir.toLowerCase().indexOf(strEncodedSeparatorChar);
      if (iIndex < 0) {
        break;
      }
      strbDir = new StringBuffer(strDir);
      strbDir.replace(iIndex, iIndex + strEncodedSeparatorChar.length(), File.separator);
      strDir = strbDir.toString();
    }

    return strDir;
  }

  /**
   * Copies a file from the server-side file system to the client.
   * In the process of accomplishing this, it cancels normal rendering.
   *
   * @param file     The file upon the server to send to the client.
   * @param fileName The name that the file should have on the client side.
   * @throws IOException In case of file I/O errors.
   */
  public static void copyFileToClient(File file, String fileName, String mimeType) throws IOException {
    InputStream is = new FileInputStream(file);
    copyStreamToClient(mimeType, fileName, is, (int) file.length());
    is.close();
  }

  /**
   * Copies a file contained within a {@literal WebFile} from the server-side file system to the client.
   * In the process of accomplishing this, it cancels normal rendering.
   *
   * @param file The file upon the server to send to the client.
   * @throws IOException In case of file I/O errors.
   */
  public static void copyFileToClient(WebFile file) throws IOException {
    InputStream is = file.getInputStream();
    copyStreamToClient(file.getMIMEType(), file.getName(), is, (int) file.getSize());
    is.close();
  }

  /**
   * Copies the contents of an InputStream from the server-side file system to the client.
   * In the process of accomplishing this, it cancels normal rendering.
   *
   * @param mimeType the MIME type of the input stream
   * @param fileName The name that the file should have on the client side
   * @param is       the InputStream that should be written out
   * @param length   the length of the data stream, if known, or -1 if not known
   * @throws IOException on I/O errors
   */
  public static void copyStreamToClient(String mimeType, String fileName, InputStream is, int length) throws IOException {
    WebController controller = PLDependencies.getWebController();
    // Disabled before writing so page output is not mixed into the file body.
    controller.disableNormalRendering();
    HttpServletResponse response = controller.getResponse();

    controller.setRequiredDynamicHeaders(response);
    response.setContentType(mimeType);
    // A negative length, meaning unknown, leaves Content-Length unset.
    if (length >= 0) {
      response.setContentLength(length);
    }
    // These headers make clients revalidate instead of reusing a cached copy.
    response.setHeader("Expires", "0");
    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "public");

    String cdDirective = PLConfigParameters.DefaultContentDispositionMode.getValue();

    // The disposition mode comes from configuration, e.g. a mode of attachment gives: attachment;
    // filename="name.zip".
    response.setHeader("Content-Disposition", cdDirective + "; filename=\"" + fileName + "\"");

    // The stream is not closed here; callers close it.
    StreamUtil.copy(is, response.getOutputStream());
  }
}
