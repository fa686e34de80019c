/*
 * Root of renderable HTML pieces; its package-private render can be implemented only inside this
 * package.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

/**
 * Html Printable Chunk
 */
public abstract class HtmlPrintableChunk  {

  abstract void render(Writer writer) throws IOException;
}
