/*
 * Reads localization resources as byte arrays, either from a path relative to a virtual directory
 * or from a single keyed file, and turns IO failures into unchecked exceptions.
 */
package com.elnovio.pl.system.service;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class LocalizationResourceAccessImpl implements LocalizationResourceAccess {

  public byte[] loadResource(VDirKey dirKey, String strRelativePath) {
    final VirtualDirectory rootFile = dirKey.getDir();
    // The relative path is resolved against the key's virtual directory before reading.
    final File leafFile = rootFile.getFile(strRelativePath);
    try {
      return FileUtil.readBytes(leafFile);
    } catch( IOException ioe ) {
      throw new RuntimeException(ioe);
    }


  }

  public byte[] loadResource(SingleFileKey fileKey) {
    final File leafFile = fileKey.getFile();
    try {
      return FileUtil.readBytes(leafFile);
    } catch( IOException ioe ) {
      throw new RuntimeException(ioe);
    }

  }
}
