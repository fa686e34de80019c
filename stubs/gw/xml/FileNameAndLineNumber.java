// Stand-in for the scripting-language runtime's gw.xml.FileNameAndLineNumber (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.config.CommonServices;
import gw.fs.IFile;

import java.io.File;
import java.io.Serializable;

/**
 * Where something was read: a file and a line in it.
 */
public class FileNameAndLineNumber implements Serializable, Comparable<FileNameAndLineNumber> {

  private final File _file;
  private final int _lineNumber;
  private final int _columnNumber;
  private final FileNameAndLineNumber _realLocation;

  public FileNameAndLineNumber(File file, int lineNumber) {
    this(file, lineNumber, 0, null);
  }

  public FileNameAndLineNumber(File file, int lineNumber, int columnNumber) {
    this(file, lineNumber, columnNumber, null);
  }

  public FileNameAndLineNumber(IFile file, int lineNumber, int columnNumber) {
    this(file == null ? null : file.toJavaFile(), lineNumber, columnNumber, null);
  }

  /** A place in a file whose content really comes from another place (a file it was made from). */
  public FileNameAndLineNumber(File file, int lineNumber, int columnNumber, FileNameAndLineNumber realLocation) {
    _file = file;
    _lineNumber = lineNumber;
    _columnNumber = columnNumber;
    _realLocation = realLocation;
  }

  /** The file as a resource of the file system, or null when there is no file. */
  public IFile getIFile() {
    return _file == null ? null : CommonServices.getFileSystem().getIFile(_file);
  }

  public int getColumnNumber() {
    return _columnNumber;
  }

  /** Where the content really comes from, or null when it comes from here. */
  public FileNameAndLineNumber getRealLocation() {
    return _realLocation;
  }

  /** By file name, then line, then column. */
  public int compareTo(FileNameAndLineNumber o) {
    String a = getFileName() == null ? "" : getFileName();
    String b = o.getFileName() == null ? "" : o.getFileName();
    int c = a.compareTo(b);
    if (c == 0) {
      c = Integer.compare(_lineNumber, o._lineNumber);
    }
    return c != 0 ? c : Integer.compare(_columnNumber, o._columnNumber);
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
    return _lineNumber == that._lineNumber && _columnNumber == that._columnNumber
           && (_file == null ? that._file == null : _file.equals(that._file));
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
