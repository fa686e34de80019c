/*
 * Callback run against a TFile; fromFileBlock adapts a java.io FileBlock by handing it the TFile's
 * java.io.File.
 */
package com.elnovio.commons.file;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public abstract class TFileBlock {

  public abstract void run(TFile f) throws TIoException;

  /**
   * Creates a TFileBlock from a java.io FileBlock
   */
  public static TFileBlock fromFileBlock(final FileBlock block) {
    return new TFileBlock() {
      public void run(final TFile f) {
        block.run(f.toJavaFile());
      }

    };
  }

}
