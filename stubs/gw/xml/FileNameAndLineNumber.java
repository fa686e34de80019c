// Stand-in for the scripting-language runtime's gw.xml.FileNameAndLineNumber (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.File;
import java.io.Serializable;

/**
 * Where something was read: a file and a line in it.
 */
public class FileNameAndLineNumber implements Serializable {

  private final File _file;
  private final int _lineNumber;

  public FileNameAndLineNumber(File file, int lineNumber) {
    _file = file;
    _lineNumber = lineNumber;
  }

  public File getFile() {
    return _file;
  }

  public String getFileName() {
    return _file == null ? null : _file.getPath();
  }

  public int getLineNumber() {
    return _lineNumber;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FileNameAndLineNumber)) {
      return false;
    }
    FileNameAndLineNumber that = (FileNameAndLineNumber) o;
    return _lineNumber == that._lineNumber && (_file == null ? that._file == null : _file.equals(that._file));
  }

  @Override
  public int hashCode() {
    return (_file == null ? 0 : _file.hashCode()) * 31 + _lineNumber;
  }

  @Override
  public String toString() {
    return getFileName() + ":" + _lineNumber;
  }
}
