/*
 * Bundles the writer, string escaper and panel id used when rendering a template panel, and
 * rejects null for any of them at construction. printContent optionally escapes text, writes it,
 * and turns the writer's checked IOException into an unchecked exception.
 */
package gw.api.web.template;

import com.google.common.base.Preconditions;

import gw.lang.parser.template.StringEscaper;

import java.io.IOException;
import java.io.Writer;

/**
 * Helper used for rendering TemplatePanels.
 */
public class TemplatePanelHelper
{
  private final Writer _writer;
  private final StringEscaper _escaper;
  @SuppressWarnings("FieldCanBeLocal")
  private final String _templatePanelId;

  public TemplatePanelHelper( final Writer writer, final StringEscaper escaper, final String templatePanelId )
  {

    this._writer = Preconditions.checkNotNull( writer, "writer must not be null" );
    this._escaper = Preconditions.checkNotNull( escaper, "escaper must not be null" );
    this._templatePanelId = Preconditions.checkNotNull( templatePanelId, "templatePanelId must not be null" );
  }

  public Writer getWriter()
  {
    return _writer;
  }

  public StringEscaper getEscaper()
  {
    return _escaper;
  }

  public String getTemplatePanelId()
  {
    return _templatePanelId;
  }

  @SuppressWarnings("SameParameterValue")
  public void printContent( String content, boolean escape )
  {
    try
    {
      if( escape )
      {
        content = _escaper.escape( content );
      }
      // A null value, whether passed in or returned by the escaper, is written as the four
      // characters "null", as String.valueOf would print it.
      this._writer.write( content == null ? "null" : content );
    }
    catch( IOException e )
    {
      // The IOException is wrapped so that callers do not have to declare it.
      throw new RuntimeException( e );
    }
  }
}
