/*
 * Represents a separate HTML page built from child Printables and saved as a file in a directory.
 * print() writes the full page (header, children and footer) only when the file does not exist
 * yet, then copies sorttable.js beside it. print(Writer) writes just the children, so a page
 * nested in another page or table is saved to its own file and shown as a link.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.util.GwOutputProcessor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

public class HTMLPagePrinter
  implements Comparable<HTMLPagePrinter>, Printable
{
  private String _title;
  private String _fileName;
  private TDirectory _dir;
  private List<Printable> _children;

  public HTMLPagePrinter(String title, String fileName, TDirectory pageDestination)
  {
    _title = title;
    _fileName = fileName;
    _dir = pageDestination;
    _children = new ArrayList<Printable>();
  }

  public void addChild(Printable p)
  {
    _children.add(p);
  }

  public LinkPrinter getPageAsLink()
  {
    return new LinkPrinter(_fileName, _title);
  }

  public void print()
    throws TIoException
  {
    // An existing file is left untouched, so children added after the first write do not reach it.
    if (!_dir.file(_fileName).exists())
    {
      _dir.file(_fileName).write(new GwOutputProcessor()
      {
        public void write(Writer writer) throws IOException
        {
          HTMLSupport.writeHTMLHeader(writer, null, _title, true, null);
          HTMLPagePrinter.this.print(writer);
          HTMLSupport.writeHTMLFooter(writer);
        }
      });
    }

    // Runs on every call, even when the page was already written.
    HTMLSupport.copyJsFileToTarget(_dir);
  }

  public void print(Writer writer)
  {
    try
    {
      for (Printable p : _children)
      {
        if (p instanceof HTMLPagePrinter)
        {
          HTMLPagePrinter subPage = (HTMLPagePrinter) p;
          subPage.print();
          subPage.getPageAsLink().print(writer);
        }
        else
        {
          p.print(writer);
        }
        writer.append("\n");
      }
    }
    catch (IOException ioex)
    {
      //ignored
    }
  }

  public String getCSV()
  {
    return getPageAsLink().getCSV();
  }

  public int compareTo(HTMLPagePrinter o)
  {
    return _fileName.compareTo(o._fileName);
  }

  public String getFilename()
  {
    return _fileName;
  }
}
