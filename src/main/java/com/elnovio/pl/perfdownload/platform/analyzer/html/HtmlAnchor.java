/*
 * A named-anchor chunk that writes <a name="..."> around optional text in HTML output and nothing
 * in any other output type. The name must be set exactly once, before the anchor is written.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

public final class HtmlAnchor extends HtmlPrintableChunk
{

  private String _anchorName;
  private HtmlText _anchorText;


  public HtmlAnchor withAnchorName( final String anchorName )
  {
    // Set-once: a second call throws IllegalStateException because the name is already non-null.
    HtmlChunkUtil.validateAttributeIsNull( _anchorName, "Name for anchor" );
    _anchorName = anchorName;
    return this;
  }

  /**
   * The text part is created on first request so callers can fill it; an anchor without one writes
   * an empty <a name="..."></a>.
   */
  public HtmlText getHtmlTextPortion()
  {
    if ( _anchorText == null )
    {
      _anchorText = new HtmlText();
    }
    return _anchorText;
  }

  String getAnchorName()
  {
    return _anchorName;
  }

  void write( final Writer writer, final OutputType outputType ) throws IOException
  {
    // Writing without a name throws IllegalStateException, even for non-HTML output.
    HtmlChunkUtil.validateAttributeIsNotNull( _anchorName, "Name for anchor" );
    if( outputType == OutputType.HTML )
    {
      writer.write( "<a name=\"" );
      writer.write( _anchorName );
      writer.write( "\">" );
      if( _anchorText != null )
      {
        _anchorText.write( writer, outputType );
      }
      writer.write( "</a>\n" );
    }
  }
}
