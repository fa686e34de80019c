/*
 * Streams a zip of generated files to the HTTP client. downloadFiles creates a temp directory,
 * lets the subclass fill it through createDownloadFilesInDirectory, zips it, sends the zip and
 * then deletes both.
 */
package gw.api.tools;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import java.io.File;
import java.io.IOException;

public abstract class DownloadFilesHelper {
  protected void downloadFiles(String zipFileName) {
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String infoDir = tempDir + File.separator + zipFileName;
    // The directory is created before the subclass hook runs, so implementations can write into it
    // directly.
    DatabaseHTMLSupport.createDirectory(infoDir);
    createDownloadFilesInDirectory(infoDir);

    String zipFilePath = tempDir + File.separator + zipFileName + ".zip";
    ZipUtil.zipDirectory(infoDir, zipFilePath, true);

    File zipFile = new File(zipFilePath);
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      FileUtil.deleteDirectoryRecursively(infoDir);
      zipFile.delete();
    }
  }

  /**
   * Implementations write their files into dir; anything placed there is zipped and then deleted.
   */
  protected abstract void createDownloadFilesInDirectory(String dir);
}
