/*
 * Renders one HTML table cell around link-or-text content, set up through chained with-methods
 * before print. print opens the cell with the width and alignment, and the inherited tag hooks
 * wrap writeContent, which abbreviates, optionally shrinks and escapes the text. The prepared text
 * is kept in _writeString so that the inherited LinkPrinter.doWrite, which calls getContents,
 * outputs it instead of the text escaped at construction.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;

import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class CellPrinter
  extends LinkPrinter
{
  /**
   * Shared by all callers, so a with-method called on it changes every later print of EMPTY.
   */
  public static CellPrinter EMPTY = new CellPrinter("");
  String content, width;
  private int _numCharactersForSmallifying, _numCharactersForAbbreviating;
  private boolean _escapingContents = true;
  private boolean _smallifyingContents = false, _abbreviatingContents = false;
  private String _writeString = "";
  private int _columns = 1;
  private Alignment _alignment = Alignment.LEFT;

  public CellPrinter(String content)
  {
    super(null, content);
    this.content = content;
  }

  public CellPrinter(Date date)
  {
    // A null date passes null content through; otherwise the cell shows the Timestamp string form
    // of the date, with fractional seconds.
    this(date != null ? new Timestamp(date.getTime()).toString() : (String) null);
  }

  public CellPrinter(String location, String content)
  {
    super(location, content);
    this.content = content;
  }

  public CellPrinter withWidth(int width)
  {
    this.width = Integer.toString(width);
    return this;
  }

  public CellPrinter withoutEscapingContents()
  {
    _escapingContents = false;
    return this;
  }

  /**
   * StringUtils.abbreviate rejects a width below 4, so numCharacters should be at least 4 when the
   * content can be longer than it.
   */
  public CellPrinter abbreviatingContents(int numCharacters)
  {
    _abbreviatingContents = true;
    _numCharactersForAbbreviating = numCharacters;
    return this;
  }

  public CellPrinter smallifyingContents(int numCharacters)
  {
    _smallifyingContents = true;
    _numCharactersForSmallifying = numCharacters;
    return this;
  }

  public CellPrinter withAlignment(Alignment alignment)
  {
    _alignment = alignment;
    return this;
  }

  @Override
  public void print(Writer writer)
  {
    // The cell start is written before the try and the cell end after it, so an IOException from
    // the content still leaves a closed cell.
    TableRenderUtil.printTableCellStart(writer, _columns, null, null, width, "top", _alignment);
    try
    {
      doPreWrite(writer);
      writeContent(writer);
      doPostWrite(writer);
    }
    catch (IOException e)
    {
      //ignored
    }
    TableRenderUtil.printTableCellEnd(writer);
  }

  private void writeContent(Writer writer)
    throws IOException
  {
    String writeString = ((content != null) ? content : "");
    if (_abbreviatingContents
        && writeString.length() > _numCharactersForAbbreviating)
    {
      // Example: "Hello world" with a limit of 8 becomes "Hello...", and the smallify check below
      // then sees the shortened length of 8.
      writeString = StringUtils.abbreviate(content, _numCharactersForAbbreviating);
    }

    // decided before escaping so the opening and closing tags always match
    boolean smallify = _smallifyingContents
        && writeString.length() > _numCharactersForSmallifying;
    if (smallify)
    {
      writer.write("<small><small>");
    }
    if (_escapingContents)
    {
      // Escaping comes after abbreviation so the cut can never split an entity such as &amp;.
      writeString = HTMLRenderUtil.escape(writeString);
    }
    _writeString = writeString;
    super.doWrite(writer);
    if (smallify)
    {
      writer.write("</small></small>");
    }
  }

  @Override
    public CellPrinter withTag(String tag) {
        return (CellPrinter) super.withTag(tag);
    }

  @Override
  protected String getContents()
  {
    return _writeString;
  }
}
