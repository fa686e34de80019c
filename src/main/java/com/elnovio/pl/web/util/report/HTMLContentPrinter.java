/*
 * Writes content wrapped in a stack of tags, either as one raw string or as a list of Printables.
 * print runs doPreWrite, doWrite and doPostWrite in that order, and subclasses override doWrite
 * and getContents to change the middle part while keeping the tag wrapping. Nothing here escapes
 * text.
 */
package com.elnovio.pl.web.util.report;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTMLContentPrinter
  implements Comparable<HTMLContentPrinter>, Printable
{
  private String _content;
  private List<String> _tags;
  private boolean _break;
  private List<Printable> _html_content = null;

  public HTMLContentPrinter(String content)
  {
    _content = content;
    _tags = new ArrayList<String>();
    _break = false;
  }

  public HTMLContentPrinter(List<Printable> contents)
  {
    // List content leaves the string empty, so getCSV and compareTo see an empty string.
    this("");
    _html_content = new ArrayList<Printable>();
    _html_content.addAll(contents);
  }

  public HTMLContentPrinter withTag(String tag)
  {
    // Tags are stored upper-cased, so withTag("b") writes <B>.
    _tags.add(tag.toUpperCase());
    return this;
  }

  public HTMLContentPrinter withBreak()
  {
    _break = true;
    return this;
  }

  public int compareTo(HTMLContentPrinter o)
  {
    return _content.compareTo(o._content);
  }

  public void print(Writer writer)
  {
    try
    {
      doPreWrite(writer);
      doWrite(writer);
      doPostWrite(writer);
    }
    catch (IOException ioex)
    {
      //ignored
    }
  }

  public String getCSV()
  {
    return _content;
  }

  protected void doWrite(Writer writer)
    throws IOException
  {
    if (_html_content != null)
    {
      for (Printable content : _html_content)
      {
        if (content instanceof HTMLPagePrinter)
        {
          HTMLPagePrinter subPage = (HTMLPagePrinter) content;
          subPage.print();
          // Sub-pages are written to their own files, if absent, and replaced here by a link.
          subPage.getPageAsLink().print(writer);
        }
        else
        {
          content.print(writer);
        }
        writer.append("\n");
      }
    }
    else
    {
      writer.write(getContents());
    }
  }

  protected void doPreWrite(Writer writer)
    throws IOException
  {
    for (String tag : _tags)
    {
      writer.write('<');
      writer.write(tag);
      writer.write('>');
    }
  }

  protected void doPostWrite(Writer writer)
    throws IOException
  {
    // Closing runs on a reversed copy, so withTag("b").withTag("i") around x gives <B><I>x</I></B>
    // and _tags keeps its order.
    List<String> tags = new ArrayList<String>(_tags);
    Collections.reverse(tags);
    for (String tag : tags)
    {
      writer.write("</");
      writer.write(tag);
      writer.write('>');
    }
    if (_break) writer.write("<br />");
  }

  protected String getContents()
  {
    return _content;
  }
}
