/*
 * Renders a link as an HTML anchor: an href to the location, or, after asName, a named target
 * within the page. The display text is escaped once in the constructor and returned by
 * getContents, so doWrite prints it as is. With no location the superclass writes the contents,
 * and CSV output falls back to the superclass as well.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * A printable element that consists of a link to another page
 */
public class LinkPrinter extends HTMLContentPrinter {
  private String _location;
  private String _contents;
  private boolean _isInternal = false;

  public LinkPrinter(String linkLocation, String contents) {
    super(contents);
    _location = linkLocation;
    _contents = PDHTMLRenderUtil.escape(contents);
  }

  public LinkPrinter asName() {
    _isInternal = true;
    return this;
  }

  @Override
  protected void doWrite(Writer writer) throws IOException {
    String contents = getContents();
    if (_location != null) {
      if (_isInternal) {
        writer.write("<a name=\"" + _location + "\">" + contents + "</a>");
      }
      else {
        writer.write("<a href=\"" + _location + "\">" + contents + "</a>");
      }
    }
    else {
      super.doWrite(writer);
    }
  }

  @Override
  public LinkPrinter withTag(String tag) {
    return (LinkPrinter) super.withTag(tag);
  }

  @Override
  public String getCSV() {
    if (_location != null) {
      return _location;
    }
    return super.getCSV();
  }

  /**
   * Orders links by their location string alone.
   */
  public int compareTo(LinkPrinter o) {
    return _location.compareTo(o._location);
  }

  @Override
  protected String getContents() {
    return _contents;
  }
}
