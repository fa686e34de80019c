/*
 * Performs the code generation file operations directly on java.io.File, handing reads and writes
 * to a file utility class.
 */
package com.elnovio.pl.json.codegen;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class CodegenFileSystemImpl implements CodegenFileSystem
{
  @Override
  public boolean exists(File file)
  {
    return file.exists();
  }

  @Override
  public String readFile(File file) throws IOException
  {
    return FileUtil.readFile(file);
  }

  @Override
  public void writeFile(File file, String contents) throws IOException
  {
    FileUtil.write(file, contents);
  }

  @Override
  public File[] listFiles(File dir)
  {
    return dir.listFiles();
  }

  @Override
  public boolean deleteFile(File file)
  {
    return file.delete();
  }

  @Override
  public boolean isEmpty(File dir) {
    // Missing paths and plain files give false; isDirectory runs first, so list(), which returns
    // null for them, is never dereferenced in those cases.
    return dir.isDirectory() && dir.list().length == 0;
  }
}
