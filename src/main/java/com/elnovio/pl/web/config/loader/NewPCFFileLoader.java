/*
 * Loader that checks the PCF directory exists when made through create(), and lazily makes one
 * CompiledPCFMap that every later getCompiledPCFMap call reuses.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.commons.util.FileTimestamps;

public class NewPCFFileLoader extends PebblesFileLoader implements PCFFileLoader {
  private FileTimestamps _timestamps;
  private CompiledPCFMap _compiledPCFMap;

  public static NewPCFFileLoader create() {
    NewPCFFileLoader loader = new NewPCFFileLoader();
    loader.verifyDirsExist();
    return loader;
  }

  protected NewPCFFileLoader() {
  }

  @Override
  public CompiledPCFMap getCompiledPCFMap() {
    if (_compiledPCFMap == null) {
      _compiledPCFMap = new CompiledPCFMap();
    }
    return _compiledPCFMap;
  }
}
