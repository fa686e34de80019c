package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.upgrader.UpgradePhaseDBMSDump;
import com.elnovio.pl.system.upgrader.gen.UpgradePhaseDBMSDumpStub;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.api.util.DateUtil;
import gw.api.util.StringUtil;
import gw.util.Base64Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class UpgradePhaseDBMSDumpImpl extends UpgradePhaseDBMSDumpStub implements UpgradePhaseDBMSDump
{
  /**
   * Decode the base 64 zipped contents and unzip them into a temporary directory, which is returned.
   */
  @Override
  public File getUnzippedContentsAsDirectoryFile()
  {
    // first read the base 64 data into a byte array
    String base64Contents = getContents();
    // The stored contents are base-64 text of a zip archive.
    byte[] bytes = Base64Util.decode(base64Contents);

    // create a temp base name and write the byte array to disk as a zip file
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    String now = StringUtil.formatDate(DateUtil.currentDate(), "yyyyMMddkkmmss");
    // The base name combines the record ID with a timestamp to the second. The zip file and the
    // unzip directory share this base name.
    String fileName = tempDir + File.separator + "UpgradePhaseDBMSDump_" + getID() + "_" + now;
    String zipFilePath = fileName + ".zip";
    File file = new File(zipFilePath);
    try
    {
      FileUtil.write(file, bytes);
    }
    catch (IOException e)
    {
      // A write failure is only logged. Processing goes on, and the directory is still returned.
      PLLoggerCategory.SERVER_DATABASE.error("Cannot write interim output zip file: " + file.getName() + " " + e.getMessage());
    }

    // unzip the contents in a temp directory
    File srcFile = new File(zipFilePath);
    File unzipDir = new File(fileName);
    unzipDir.mkdirs();
    try
    {
      ZipInputStream zis = new ZipInputStream(new FileInputStream(srcFile));
      ZipUtil.unzip(zis, unzipDir);
      try
      {
        zis.close();
      }
      catch (IOException e)
      {
        PLLoggerCategory.SERVER_DATABASE.error("Cannot close input zip file: " + fileName + " " + e.getMessage());
      }
      // The zip file is deleted only after unzipping succeeds. The unzipped directory is left for
      // the caller.
      srcFile.delete();
    }
    catch (FileNotFoundException e)
    {
      PLLoggerCategory.SERVER_DATABASE.error("Cannot write interim output zip file: " + fileName + " " + e.getMessage());
    }

    // This directory may be empty if writing or unzipping failed.
    return unzipDir;
  }
}
