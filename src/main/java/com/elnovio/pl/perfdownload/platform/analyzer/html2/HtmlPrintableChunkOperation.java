/*
 * Defers building a chunk until rendering: each render call asks the supplier for a fresh chunk
 * and renders it, so the output reflects state at render time.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Supplier;

/**
 * Html Printable Chunk Operation
 */
public class HtmlPrintableChunkOperation extends HtmlPrintableChunk {

  private final Supplier<? extends HtmlPrintableChunk> _operation;

  HtmlPrintableChunkOperation(Supplier<? extends HtmlPrintableChunk> operation) {
    this._operation = operation;
  }

  @Override
  void render(Writer writer) throws IOException {
    _operation.get().render(writer);
  }

}
