/*
 * Renders a named panel whose content is a list of printable chunks, by passing the writer to an
 * HtmlChunkContainer built from that list.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Html chunk for html file analyzer output.
 */
public class HtmlTextPanel extends HtmlPanel
{
  private final HtmlChunkContainer _delegate;

  HtmlTextPanel(String name, List<HtmlPrintableChunk> chunks)
  {
    super(name);

    _delegate = new HtmlChunkContainer(chunks);
  }

  @Override
  void render(Writer writer) throws IOException
  {
    _delegate.render(writer);
  }
}
