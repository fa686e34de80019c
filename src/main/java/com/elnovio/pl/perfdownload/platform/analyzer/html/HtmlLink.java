package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Models an Html &lt;a&gt; tag.
 * <p/>
 * An &lt;a&gt; tag has both a URL and display text. This class models this by breaking out the display text
 * into an {@link HtmlText} object. You can set the {@linkplain #getHtmlTextPortion() display text} via
 * a builder pattern.
 *
 */
public final class HtmlLink extends HtmlPrintableChunk {

    private String _linkURL;

    /**
     * Created lazily by getHtmlTextPortion; write requires it, so a link whose text was never
     * touched fails at write time.
     */
    private HtmlText _linkText;

    HtmlLink() {
        // no-op;
    }

    public HtmlLink withLinkURL(final String linkURL) {
        HtmlChunkUtil.validateAttributeIsNull(_linkURL, "URL for link");

        _linkURL = linkURL;
        return this;
    }

    /**
     * Makes this a link to the given {@link HtmlPage}.
     *
     * @param page
     *          The {@link HtmlPage} we want to link to.
     * @param text
     *          The text to display. This text is the display text not the URL.
     */
    public HtmlLink withLinkPage(final HtmlPage page, final String text) {
        // Shares the URL slot with withLinkURL, so only one of the two may be used.
        HtmlChunkUtil.validateAttributeIsNull(_linkURL, "URL for link");

        // The URL is the page's full URL, e.g. path "reports/" and name "summary" give
        // "reports/summary.html".
        _linkURL = page.getUrl();
        getHtmlTextPortion().withStringLiteral(text);

        return this;
    }

    public HtmlText getHtmlTextPortion() {
        // Repeated calls return the same HtmlText, so callers can keep adding to one display text.
        if (_linkText == null) {
            _linkText = new HtmlText();
        }

        return _linkText;
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        HtmlChunkUtil.validateAttributeIsNotNull(_linkURL, "URL for link");
        HtmlChunkUtil.validateChunkIsNotNull(_linkText, "Text for link");

        // In CSV the URL is dropped and only the display text remains.
        if (outputType == OutputType.HTML) {
            writer.write("<a href=\"");
            writer.write(_linkURL);
            writer.write("\">");

            _linkText.write(writer, outputType);

            writer.write("</a>");
        } else {
            // CSV link is just text.
            _linkText.write(writer, outputType);
        }
    }

}
