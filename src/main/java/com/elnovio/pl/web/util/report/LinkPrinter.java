/*
 * Writes content as an anchor, either a link to a location or a named target, or as plain escaped
 * text when there is no location.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.pl.web.render.html.HTMLRenderUtil;

import java.io.IOException;
import java.io.Writer;

public class LinkPrinter
        extends HTMLContentPrinter {
    private String _location, _contents;
    private boolean _isInternal = false;

    public LinkPrinter(String linkLocation, String contents) {
        super(contents);
        _location = linkLocation;
        // Escaped once here; the parent keeps the raw text, which getCSV and
        // compareTo(HTMLContentPrinter) use.
        _contents = HTMLRenderUtil.escape(contents);
    }


    public LinkPrinter asName() {
        _isInternal = true;
        return this;
    }

    @Override
    protected void doWrite(Writer writer)
            throws IOException {
        String contents = getContents();
        // The location is written into the attribute as given, without escaping.
        if (_location != null) {
            if (_isInternal) {
                writer.write("<a name=\"" + _location + "\">" + contents + "</a>");
            } else {
                writer.write("<a href=\"" + _location + "\">" + contents + "</a>");
            }
        } else {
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
        } else {
            return super.getCSV();
        }
    }

    /**
     * An overload, not an override of compareTo(HTMLContentPrinter), so sorting through Comparable
     * still orders by raw content.
     */
    public int compareTo(LinkPrinter o) {
        return _location.compareTo(o._location);
    }

    @Override
    protected String getContents() {
        return _contents;
    }
}
