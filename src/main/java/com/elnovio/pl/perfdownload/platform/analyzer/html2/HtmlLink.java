/*
 * An anchor element whose href comes from a supplier and whose body is the rendered link text.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.function.Supplier;

public class HtmlLink extends HtmlPrintableChunk {

    protected final HtmlStringLiteral _linkText;
    /**
     * Kept as a supplier so that a file's cross-reference URL is read each time the link renders,
     * not when it is built; a plain URL is captured once.
     */
    private final Supplier<String> _linkURL;

    HtmlLink(HtmlStringLiteral linkText, String linkURL) {
        HtmlChunkUtil.validateChunkIsNotNull(linkText, "Text for link");
        HtmlChunkUtil.validateAttributeIsNotNull(linkURL, "URL for link");
        _linkText = linkText;
        _linkURL = () -> linkURL;
    }

    HtmlLink(HtmlStringLiteral linkText, BaseFile linkFile) {
        HtmlChunkUtil.validateChunkIsNotNull(linkText, "Text for link");
        HtmlChunkUtil.validateAttributeIsNotNull(linkFile, "File for link");
        _linkText = linkText;
        _linkURL = () -> linkFile.getCrossReferenceUrl();
    }

    @Override
    void render(Writer writer) throws IOException {
        // The output has the form <a href="URL">text</a>.
        writer.write("<a href=\"");
        writer.write(_linkURL.get());
        writer.write("\">");
        _linkText.render(writer);
        writer.write("</a>");
    }
}
