/*
 * Writes a single HTML table cell whose body is produced through LinkPrinter's writing, with
 * fluent options for width, title, column span, alignment, escaping, abbreviation and shrinking.
 * print opens the cell with top vertical alignment, writes pre-content, content and post-content,
 * then closes the cell. writeContent prepares the final string, stores it in _writeString, which
 * getContents returns, and then calls the superclass doWrite.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.render.html.TableRenderUtil;

import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * This class builds a <td> cell in an HTML table.  This allows us to put more
 * complicated HTML inside table cells using the other printers.
 */
public class CellPrinter extends LinkPrinter {

  /**
   * Shared instance; any with... or ...Contents call on it changes the same object for every
   * caller.
   */
  public static CellPrinter EMPTY = new CellPrinter("");
  
  /**
   * Package-visible raw text; TablePrinter reads it directly to build CSV headers.
   */
  String content;
  String width;

  private int     _numCharactersForSmallifying;
  private int     _numCharactersForAbbreviating;
  private boolean _escapingContents = true;
  private boolean _smallifyingContents = false;
  private boolean _abbreviatingContents = false;
  private String  _writeString = "";
  private int     _columns = 1;
  private Alignment _alignment;
  private String title;

  public CellPrinter(String content) {
    // No location is passed, only the content.
    super(null, content);    // so get all the nice link printing methods as well
    this.content = content;
    _alignment = Alignment.LEFT;
  }

  public CellPrinter(Date date) {
    // A null date gives null content, which writeContent writes as an empty cell.
    this(date != null ? new Timestamp(date.getTime()).toString() : null);
  }
  
  public CellPrinter(String location, String content) {
  	super(location, content);
  	this.content = content;
    _alignment = Alignment.LEFT;
  }

  public CellPrinter withWidth(int width) {
    this.width = Integer.toString(width);
    return this;
  }
  
  public CellPrinter withTitle(String title) {
    this.title = title;
    return this;
  }
  
  public CellPrinter withColSpan(int colSpan) {
    _columns = colSpan;
    return this;
  }

  public CellPrinter withoutEscapingContents() {
    _escapingContents = false;
    return this;
  }

  public CellPrinter abbreviatingContents(int numCharacters) {
    _abbreviatingContents = true;
    _numCharactersForAbbreviating = numCharacters;
    return this;
  }

  public CellPrinter smallifyingContents(int numCharacters) {
    _smallifyingContents = true;
    _numCharactersForSmallifying = numCharacters;
    return this;
  }

  public CellPrinter withAlignment(Alignment alignment) {
    _alignment = alignment;
    return this;
  }

  @Override
  public void print(Writer writer) {
    TableRenderUtil.printTableCellStart(writer, _columns, null, null, null, width, "top", _alignment, null, title);
    // An IOException here is swallowed, and the closing cell tag is still written afterwards.
    try {
      doPreWrite(writer);
      writeContent(writer);
      doPostWrite(writer);
    } catch (IOException e) {
      // Ignore, since we're writing to a (string) writer
    }
    TableRenderUtil.printTableCellEnd(writer);
  }

  private void writeContent(Writer writer) throws IOException {
    // Null content is treated as the empty string, so the length checks and escaping never see
    // null.
    String writeString = content != null ? content: ""; 
    if (_abbreviatingContents && writeString.length() > _numCharactersForAbbreviating) {
      // abbreviate keeps the total within the limit including its ellipsis; a 20-character text
      // with limit 10 becomes 7 characters plus "...".
      writeString = StringUtils.abbreviate(content, _numCharactersForAbbreviating);
    }
    // Text longer than the smallify threshold is wrapped in two nested small tags; the matching
    // close tags are written after the content.
    if (_smallifyingContents && writeString.length() > _numCharactersForSmallifying) {
      writer.write("<small><small>");
    }
    // Escaping happens after abbreviation, so the cut is made on the plain text and cannot split
    // an HTML entity.
    if (_escapingContents) {
        writeString = HTMLEscapeUtil.escape(writeString);
    }
    _writeString = writeString;
    super.doWrite(writer);
    if (_smallifyingContents && writeString.length() > _numCharactersForSmallifying) {
      writer.write("</small></small>");
    }
  }

  @Override
  public CellPrinter withTag(String tag) {
    return (CellPrinter) super.withTag(tag);
  }

  protected String getContents() {
    return _writeString;
  }
}
