// Stand-in for the scripting-language runtime's file-system files on disk (gw.fs over java.io.File) (not in the repo, no registry serves it): only the members this code calls.
package gw.fs.physical;

import gw.fs.IFile;
import gw.fs.IFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file on disk.
 */
public class PhysicalFileImpl extends PhysicalResourceImpl implements IFile {

  public PhysicalFileImpl(File file) {
    super(file);
  }

  public boolean exists() {
    return _file.isFile();
  }

  /** Creates the file, empty, with any missing parent directories. */
  public boolean create() {
    try {
      File parent = _file.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      return _file.createNewFile();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public InputStream openInputStream() throws IOException {
    return new FileInputStream(_file);
  }

  public OutputStream openOutputStream() throws IOException {
    return new FileOutputStream(_file);
  }

  public OutputStream openOutputStreamForAppend() throws IOException {
    return new FileOutputStream(_file, true);
  }

  public String getExtension() {
    return IFileUtil.getExtension(this);
  }

  public String getBaseName() {
    return IFileUtil.getBaseName(this);
  }
}
