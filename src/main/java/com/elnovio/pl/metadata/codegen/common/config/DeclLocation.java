/*
 * Immutable value naming a source position as a path plus line and column, with one shared
 * sentinel for generated declarations. Equality and hashing use all three fields, while the
 * sentinel is recognized by identity.
 */
package com.elnovio.pl.metadata.codegen.common.config;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DeclLocation {
  @NotNull
  private final String _path;
  private final int _lineNumber;
  private final int _columnNumber;

  /**
   * Sentinel for declarations with no source file; the one-argument constructor gives it line and
   * column -1.
   */
  public static final DeclLocation GENERATED = new DeclLocation("### Generated ###");

  public DeclLocation(@NotNull String path) {
    // -1 marks an unknown line and column.
    this(path, -1, -1);
  }

  public DeclLocation(@NotNull String path, int lineNumber, int columnNumber) {
    _path = path;
    _lineNumber = lineNumber;
    _columnNumber = columnNumber;
  }

  @NotNull
  public String path() {
    return _path;
  }

  public int lineNumber() {
    return _lineNumber;
  }

  public int columnNumber() {
    return _columnNumber;
  }

  /**
   * Identity check: a new DeclLocation built with the same path string equals GENERATED but is not
   * reported as generated.
   */
  public boolean isGenerated() {
    return this == GENERATED;
  }

  @NotNull
  @Override
  public String toString() {
    // Generated locations print only the path; others print "path:line", e.g. "a.eti:12", and the
    // column is never printed.
    if (isGenerated()) {
      return _path;
    } else {
      return _path + ":" + _lineNumber;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DeclLocation)) {
      return false;
    }

    DeclLocation otherDeclLocation = (DeclLocation) o;

    return _path.equals(otherDeclLocation._path) &&
        _lineNumber == otherDeclLocation._lineNumber &&
        _columnNumber == otherDeclLocation._columnNumber;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_path, _lineNumber, _columnNumber);
  }
}
