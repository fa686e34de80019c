package com.elnovio.simplexml;

import java.nio.file.Path;

/**
 * Where an element starts in its source: the file (null when the XML came from a string), and the
 * line and column the parser reported for the start tag.
 */
public class ParseLocation {
  private final Path _path;
  private final int _lineNumber;
  private final int _columnNumber;

  public ParseLocation(Path path, int lineNumber, int columnNumber) {
    _path = path;
    _lineNumber = lineNumber;
    _columnNumber = columnNumber;
  }

  public Path getPath() {
    return _path;
  }

  public int getLineNumber() {
    return _lineNumber;
  }

  public int getColumnNumber() {
    return _columnNumber;
  }

  @Override
  public String toString() {
    return (_path == null ? "" : _path + ":") + _lineNumber + ":" + _columnNumber;
  }
}
