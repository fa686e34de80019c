/*
 * Writes an img element with the URL and, when present, an alt attribute, as in <img src="a.png"
 * alt="x" />; without alt text only the src attribute appears.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

public class HtmlImage extends HtmlPrintableChunk {

    private final String _imageURL;
    private final String _altText;

    HtmlImage(String imageURL, String altText) {
        // Only the URL is required; the alt text may be null.
        HtmlChunkUtil.validateAttributeIsNotNull(imageURL, "URL of image");
        _imageURL = imageURL;
        _altText = altText;
    }

    @Override
    void render(Writer writer) throws IOException {
        writer.write("<img src=\"");
        writer.write(_imageURL);
        if (_altText != null) {
            writer.write("\" alt=\"");
            writer.write(_altText);
        }
        writer.write("\" />");
    }
}
