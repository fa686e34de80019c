/*
 * A page that collects child Printables and writes them into its own HTML file in a cotta
 * directory, between a header with table sorting enabled and a footer. Child pages are printed
 * recursively into their own files and appear as links. The page is itself a Printable, so it can
 * be embedded in another page or a CSV as a link.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import gw.pl.util.GwOutputProcessor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

public class HTMLPagePrinter implements Comparable<HTMLPagePrinter>, Printable
{
  private String _title;
  private String _fileName;
  private TDirectory _dir;
  private List<Printable> _children;

  public HTMLPagePrinter( String title, String fileName, TDirectory pageDestination )
  {
    _title = title;
    _fileName = fileName;
    _dir = pageDestination;
    _children = new ArrayList<>();
  }

  public void addChild( Printable p )
  {
    _children.add( p );
  }

  public LinkPrinter getPageAsLink()
  {
    return new LinkPrinter( _fileName, _title );
  }

  public void print() throws TIoException
  {
    // A page whose file already exists is not rewritten, so of two pages sharing a file name only
    // the first one's content is kept.
    if( !_dir.file( _fileName ).exists() )
    {
      _dir.file( _fileName ).write( new GwOutputProcessor() {
        public void write( Writer writer ) throws IOException
        {
          HTMLSupport.writeHTMLHeader( writer, null, _title, true, null );
          // The qualified this calls the outer class's print(Writer), not a method of the
          // anonymous processor.
          HTMLPagePrinter.this.print( writer );
          HTMLSupport.writeHTMLFooter( writer );
        }
      } );
    }

    // The header is written with no sorttable path, so the page loads sorttable.js from its own
    // directory; the script is copied there on every call, including when the page file already
    // existed.
    SortTableJavaScriptUtil.copyJsFileToTarget( _dir );
  }

  /**
   * Writes only the body content, one child per line; IOExceptions are swallowed.
   */
  public void print( Writer writer )
  {
    try
    {
      for( Printable p: _children )
      {
        if( p instanceof HTMLPagePrinter )
        {
          HTMLPagePrinter subPage = (HTMLPagePrinter)p;
          subPage.print();
          subPage.getPageAsLink().print( writer );
        }
        else
        {
          p.print( writer );
        }
        writer.append( "\n" );
      }
    }
    catch( IOException ignore )
    {
    }
  }

  @Override
  public String getCSV()
  {
    // In CSV a page is represented by its link's CSV.
    return getPageAsLink().getCSV();
  }

  public int compareTo( HTMLPagePrinter o )
  {
    // Pages sort by file name.
    return _fileName.compareTo( o._fileName );
  }

  public String getFilename()
  {
    return _fileName;
  }
}
