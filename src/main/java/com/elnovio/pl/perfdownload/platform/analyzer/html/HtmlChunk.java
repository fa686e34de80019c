/*
 * An HtmlText whose inherited _chunks list can also hold ordered and unordered lists; each adder
 * appends a new empty list and returns it for the caller to fill. write prints all chunks in
 * insertion order and fails if none were added.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

class HtmlChunk extends HtmlText
{
  public HtmlOrderedList addOrderedList()
  {
    HtmlOrderedList listPrinter = new HtmlOrderedList();
    _chunks.add( listPrinter );
    return listPrinter;
  }

  public HtmlUnorderedList addUnorderedList()
  {
    HtmlUnorderedList listPrinter = new HtmlUnorderedList();
    _chunks.add( listPrinter );
    return listPrinter;
  }

  void write( final Writer writer, final OutputType outputType ) throws IOException
  {
    HtmlChunkUtil.writeChunks( _chunks, writer, outputType );
  }

}
