/*
 * Defines a callback that runs against a Cotta TFile. fromFileBlock adapts an existing FileBlock
 * by running it on the file's java.io.File form.
 */
package com.elnovio.commons.file;

import gw.pl.file.FileBlock;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public abstract class TFileBlock {

  public abstract void run(TFile file) throws TIoException;

  public static TFileBlock fromFileBlock(final FileBlock block) {
    return new TFileBlock() {
      public void run(TFile tFile) {
        block.run(tFile.toJavaFile());
      }
    };
  }
}
