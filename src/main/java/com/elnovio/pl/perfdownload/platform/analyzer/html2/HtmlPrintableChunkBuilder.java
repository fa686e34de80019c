package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * Builder for {@link HtmlPrintableChunk}
 *
 */
interface HtmlPrintableChunkBuilder<C extends HtmlPrintableChunk> {
  /**
   * Returns a chunk built from the attributes set so far.
   */
  C build();
}
