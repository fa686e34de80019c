package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.upgrader.UpgradeVTDBMSDump;
import com.elnovio.pl.system.upgrader.gen.UpgradeVTDBMSDumpStub;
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

public class UpgradeVTDBMSDumpImpl extends UpgradeVTDBMSDumpStub
        implements UpgradeVTDBMSDump {
    /**
     * Return the unzipped contents as a directory file. The unzipped file must be deleted by the calling program.
     *
     * @return the unzipped file.
     */
    @Override
    public File getUnzippedContentsAsDirectoryFile() {

        // first, convert base64
        String base64Contents = getContents();
        // The stored contents are Base64 text of a zip archive, so decoding yields the raw zip
        // bytes that are unzipped below.
        byte[] bytes = Base64Util.decode(base64Contents);

        // create directory in the temp dir, named with the id and a timestamp
        String tempDir =  ServletProperties.getWebappContextTempDir().getAbsolutePath();
        String now = StringUtil.formatDate(DateUtil.currentDate(), "yyyyMMddkkmmss");
        String fileName = tempDir + File.separator + "UpgradeVTDBMSDump_" + this.getID() + "_" + now;
        // The zip file and the unzip directory share one base name,
        // UpgradeVTDBMSDump_<id>_<timestamp>, and only the zip adds ".zip".
        String zipFilePath = fileName + ".zip";
        File file = new File(zipFilePath);
        try {
           FileUtil.write(file, bytes);
        } catch (IOException e) {
           PLLoggerCategory.SERVER_DATABASE.error("Cannot write interim output zip file: " + file.getName() + " " + e.getMessage());
        }
        File srcFile = new File(zipFilePath);
        File unzipDir = new File(fileName);
        unzipDir.mkdirs();

        try
        {
            // If the zip was not written, opening it throws FileNotFoundException; that is logged
            // and the directory is still returned, left empty.
            ZipInputStream zis = new ZipInputStream(new FileInputStream(srcFile));
            // now unzip
            ZipUtil.unzip(zis, unzipDir);
            try {
               zis.close();
            } catch (IOException e) {
                PLLoggerCategory.SERVER_DATABASE.error("Cannot close input zip file: " + fileName + " " + e.getMessage());
            }
            // we don't need the interim zip file - just close and delete it
            srcFile.delete();
        }
        catch (FileNotFoundException e)
        {
            PLLoggerCategory.SERVER_DATABASE.error("Cannot write interim output zip file: " + fileName + " " + e.getMessage());
        }

        // The caller owns this directory and must delete it. The interim zip is deleted only when
        // unzip returns normally.
        return unzipDir;
    }
}
