package com.elnovio.codegen;

/**
 * Options for writing generated sources.
 */
public class CGOptions {
  private boolean _useImports = false;

  /**
   * Whether types may be written by simple name with imports. Types are written fully qualified
   * either way, which is always valid.
   */
  public CGOptions withUseImports(boolean useImports) {
    _useImports = useImports;
    return this;
  }

  public boolean isUseImports() {
    return _useImports;
  }
}
