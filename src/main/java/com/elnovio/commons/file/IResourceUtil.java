package com.elnovio.commons.file;

import gw.config.CommonServices;
import gw.fs.IDirectory;

import java.io.File;

/**
 * Converts between java.io files and the runtime's file system resources.
 */
public class IResourceUtil {

  protected IResourceUtil() {
  }

  public static IDirectory toIDirectory(File dir) {
    return CommonServices.getFileSystem().getIDirectory(dir);
  }
}
