/*
 * Builds an image element in which the URL and the alt text can each be set once. write requires
 * the URL. HTML output emits an img tag with an optional alt attribute, while CSV output emits
 * only the alt text, or nothing when none is set.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Models an html &lt;img&gt; tag.
 *
 */
public final class HtmlImage extends HtmlPrintableChunk {

    private String _imageURL;

    private String _altText;

    HtmlImage() {
        // no-op
    }

    public HtmlImage withImageURL(final String imageURL) {
        // The null check guards against setting the URL a second time on the same image.
        HtmlChunkUtil.validateAttributeIsNull(_imageURL, "URL of image");

        _imageURL = imageURL;
        return this;
    }

    public HtmlImage withAltText(final String altText) {
        HtmlChunkUtil.validateAttributeIsNull(_altText, "Alt text of image");

        _altText = altText;
        return this;
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        HtmlChunkUtil.validateAttributeIsNotNull(_imageURL, "URL of image");

        if (outputType == OutputType.HTML) {
            writer.write("<img src=\"");
            writer.write(_imageURL);

            // Without alt text the tag closes right after the src value, for example <img
            // src="a.png" />.
            if (_altText != null) {
                writer.write("\" alt=\"");
                writer.write(_altText);
            }

            writer.write("\" />");
        } else {
            // CSV is just ALT text
            if (_altText != null) {
                writer.write(_altText);
            }
        }
    }

}
