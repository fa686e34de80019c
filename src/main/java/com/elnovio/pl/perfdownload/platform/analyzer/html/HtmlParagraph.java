/*
 * Writes an opening p tag only for HTML output, then hands off to HtmlText for the content.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Models an Html &lt;p&gt; tag
 *
 */
public final class HtmlParagraph extends HtmlText {

    HtmlParagraph() {
        // no-op
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        if (outputType == OutputType.HTML) {
            writer.write("<p>");
        }

        super.write(writer, outputType);
    }

}
