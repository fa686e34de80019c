/*
 * Holds headers, breaks and paragraphs for a page's navigation menu. It writes them inside a div
 * whose class comes from the current thread's HtmlStyler.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a navigation menu for {@link HtmlPage}
 *
 */
public class HtmlNavigationMenu extends HtmlChunk {

    private final String _id;

    public HtmlNavigationMenu(String id) {
        assert id != null;
        _id = id;
    }

    public HtmlHeader addHeader() {
        final HtmlHeader header = new HtmlHeader();
        _chunks.add(header);
        return header;
    }

    public void addBreak() {
        _chunks.add(new HtmlBreak());
    }

    public HtmlParagraph addParagraph() {
        final HtmlParagraph paragraph = new HtmlParagraph();
        _chunks.add(paragraph);
        return paragraph;
    }

    @Override
    void write(Writer writer, OutputType outputType) throws IOException {
        writer.write("<div ");
        // With default styles this yields "navigation". If an overall class "site" is set,
        // getClassValue joins the two into "site navigation".
        String styleClass = HtmlStyler.getHtmlStyler().getNavigationMenuStyleClass();
        assert styleClass != null;
        writer.write( "class=\"" );
        writer.write(styleClass);
        writer.write( "\" >\n" );
        super.write(writer, outputType);
        writer.write("</div>\n");
    }

}
