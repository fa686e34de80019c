package com.elnovio.pl.web.util;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.web.util.report.HTMLSupport;
import com.elnovio.util.ServletProperties;

import gw.api.util.DateUtil;
import gw.api.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import net.sf.cotta.FileSystem;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.physical.PhysicalFileSystem;

/**
 * A Java utility for downloading a dynamically-generated directory of files as a single archive file.
 */
public class ZipFileDownloadAction {

  private final String _rootName;
  private FileSystem _fileSystem;

  /**
   * Create a new instance, using a PhysicalFileSystem.
   *
   * @param rootName the name of the root directory for the directory structure
   */
  public ZipFileDownloadAction(String rootName) {
    _rootName = rootName;
    _fileSystem = new PhysicalFileSystem();
  }

  /**
   * Create a new instance, with a specific FileSystem instance
   *
   * @param rootName    the name of the root directory for the directory structure
   * @param fileSystem  the specific file system implementation to use to facilitate reading/writing files
   */
  public ZipFileDownloadAction(String rootName, FileSystem fileSystem) {
    _rootName = rootName;
    _fileSystem = fileSystem;
  }

  /**
   * Create a temp directory, generate files into it (through the provided directory populator), zip the
   * directory, and return it to the client.
   *
   * @param directoryPopulator implementation of behavior to generate an expanded or unexpanded directory structure.
   */
  public void perform(DirectoryPopulator directoryPopulator) {
    // The working directory and the zip file are removed in the finally block whether or not
    // sending succeeds.
    String tempDirPath;
    TDirectory targetDirectory;

    // Uses the webapp context temp directory directly, not the per-session directory from
    // WebFileUtil.
    tempDirPath = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    try {
      targetDirectory = locateTargetDirectory(tempDirPath, _rootName);
      HTMLSupport.copyJsFileToTarget(targetDirectory);
      directoryPopulator.populate(targetDirectory);
    } catch (IOException e) {
      throw new RuntimeException("Error generating files", e);
    }

    // The zip name is the root name followed by a 14-character timestamp.
    String now = StringUtil.formatDate(DateUtil.currentDate(), "yyyyMMddkkmmss");
    String zipFilePath = tempDirPath + File.separator + _rootName + now + ".zip";
    ZipUtil.zipDirectory(targetDirectory.path(), zipFilePath, true);

    File zipFile = new File(zipFilePath);
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      try {
        // Failure to delete the working directory is ignored so it does not hide the send result.
        targetDirectory.deleteAll();
      } catch (TIoException ignored) {
      }
      zipFile.delete();
    }
  }

  /**
   * Unlike perform, the zip file is left on disk; the caller owns it and must delete it. Only the
   * generated directory is removed.
   */
  public File getZipFile(DirectoryPopulator directoryPopulator) {
    String tempDirPath;
    TDirectory targetDirectory;

    tempDirPath = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    try {
      targetDirectory = locateTargetDirectory(tempDirPath, _rootName);
      HTMLSupport.copyJsFileToTarget(targetDirectory);
      directoryPopulator.populate(targetDirectory);
    } catch (IOException e) {
      throw new RuntimeException("Error generating files", e);
    }

    String now = StringUtil.formatDate(DateUtil.currentDate(), "yyyyMMddkkmmss");
    String zipFilePath = tempDirPath + File.separator + _rootName + now + ".zip";
    ZipUtil.zipDirectory(targetDirectory.path(), zipFilePath, true);

    try {
      targetDirectory.deleteAll();
    } catch (TIoException ignored) {
    }
    return new File(zipFilePath);
  }

  /**
   * Builds the archive in memory through the configured file system and returns its bytes; only
   * the working directory is written and then removed.
   */
  public byte[] getZipBytes(DirectoryPopulator directoryPopulator) {
    String tempDirPath;
    TDirectory targetDirectory;

    tempDirPath = ServletProperties.getWebappContextTempDir().getAbsolutePath();

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(bos);

    try {
      targetDirectory = locateTargetDirectory(tempDirPath, _rootName);
      TFileFactory fileFactory = new TFileFactory(_fileSystem);
      TDirectory jsDestTDir = new TDirectory(fileFactory, targetDirectory.toPath());
      HTMLSupport.copyJsFileToTarget(jsDestTDir);
      directoryPopulator.populate(targetDirectory);

      ZipUtil.zipDirectory(targetDirectory.path(), true, _fileSystem, zos);
      bos.close();
    } catch (IOException e) {
      throw new RuntimeException("Error generating files", e);
    }
    try {
      targetDirectory.deleteAll();
    } catch (TIoException ignored) {
    }

    return bos.toByteArray();
  }

  /**
   * Picks the first free name, rootName, then rootName.1, rootName.2, and so on, so an existing
   * directory is never reused. If "docs" and "docs.1" exist, "docs.2" is created.
   */
  private TDirectory locateTargetDirectory(String directoryPath, String rootName) throws TIoException {
    TFileFactory fileFactory = new TFileFactory(_fileSystem);
    TDirectory parentOfRoot = fileFactory.dir(directoryPath);

    TDirectory directory = parentOfRoot.dir(rootName);
    for (int incrementer = 1; directory.exists(); incrementer++) {
      directory = parentOfRoot.dir(rootName + "." + incrementer);
    }
    directory.ensureExists();

    return directory;
  }

}
