/*
 * A Printable that writes either a text string or a list of nested Printables, wrapped in opening
 * tags, the matching closing tags in reverse order, and an optional trailing <br />. print runs
 * the pre-write, write and post-write steps in order, and subclasses can override each protected
 * step. When a nested child is an HTMLPagePrinter, that page is written to its own file and only a
 * link to it appears inline.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTMLContentPrinter implements Comparable<HTMLContentPrinter>, Printable
{
  /**
   * Serves as the text output, the CSV value and the sort key.
   */
  private String _content;
  private List<String> _tags;
  private boolean _break;
  private List<Printable> _html_content = null;

  public HTMLContentPrinter( String content )
  {
    _content = content;
    _tags = new ArrayList<>();
    _break = false;
  }

  /**
   * The children are copied into a new list, so later changes to the caller's list do not change
   * what is printed.
   */
  public HTMLContentPrinter( List<Printable> contents )
  {
    this( "" );
    _html_content = new ArrayList<>();
    _html_content.addAll( contents );
  }

  public HTMLContentPrinter withTag( String tag )
  {
    // Tags are stored upper-cased; for example, withTag("b").withTag("i") around "x" prints
    // <B><I>x</I></B>.
    _tags.add( tag.toUpperCase() );
    return this;
  }

  public HTMLContentPrinter withBreak()
  {
    _break = true;
    return this;
  }

  /**
   * Sorts by the raw content using case-sensitive String.compareTo.
   */
  public int compareTo( HTMLContentPrinter o )
  {
    return _content.compareTo( o._content );
  }

  public void print( Writer writer )
  {
    // IOExceptions are swallowed, so a failure silently stops the remaining steps and print never
    // throws.
    try
    {
      doPreWrite( writer );
      doWrite( writer );
      doPostWrite( writer );
    }
    catch( IOException ignore )
    {
    }
  }

  @Override
  public String getCSV()
  {
    return _content;
  }

  protected void doWrite( Writer writer ) throws IOException
  {
    if( _html_content != null )
    {
      for( Printable content : _html_content )
      {
        // The sub-page's file is written by its own print(), and only a link to it is placed in
        // this output.
        if( content instanceof HTMLPagePrinter )
        {
          HTMLPagePrinter subPage = (HTMLPagePrinter)content;
          subPage.print();
          subPage.getPageAsLink().print( writer );
        }
        else
        {
          content.print( writer );
        }
        writer.append( "\n" );
      }
    }
    else
    {
      writer.write( getContents() );
    }
  }

  protected void doPreWrite( Writer writer ) throws IOException
  {
    for( String tag: _tags )
    {
      writer.write( '<');
      writer.write( tag );
      writer.write( '>');
    }
  }

  protected void doPostWrite( Writer writer ) throws IOException
  {
    // A reversed copy is used so _tags keeps its order for later prints while the closing tags
    // still nest correctly.
    List<String> tags = new ArrayList<>( _tags );
    Collections.reverse( tags );
    for( String tag: tags )
    {
      writer.write( "</" );
      writer.write( tag );
      writer.write( '>');
    }
    if( _break )
    {
      // The break goes after all closing tags.
      writer.write( "<br />" );
    }
  }

  /**
   * doWrite uses this hook for text output, but getCSV reads _content directly, so overriding it
   * changes the HTML and not the CSV.
   */
  protected String getContents()
  {
    return _content;
  }
}
