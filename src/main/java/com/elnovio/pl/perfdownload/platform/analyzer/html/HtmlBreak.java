/*
 * Writes "<br>" and a newline in HTML output and nothing for any other output type.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

class HtmlBreak extends HtmlPrintableChunk
{
  void write( final Writer writer, final OutputType outputType ) throws IOException
  {
    if( outputType == OutputType.HTML )
    {
      writer.write( "<br>\n" );
    }
  }
}
