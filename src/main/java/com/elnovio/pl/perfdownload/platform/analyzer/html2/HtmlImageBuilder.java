/*
 * Each setter may be called only once. build leaves the check that a URL was given to the
 * HtmlImage constructor, and the alt text may stay unset.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public class HtmlImageBuilder implements HtmlPrintableChunkBuilder<HtmlImage> {

    private String _imageURL;
    private String _altText;

    public HtmlImageBuilder withImageURL(String imageURL) {
        HtmlChunkUtil.validateAttributeIsNull(_imageURL, "URL of image");
        _imageURL = imageURL;
        return this;
    }

    public HtmlImageBuilder withAltText(String altText) {
        HtmlChunkUtil.validateAttributeIsNull(_altText, "Alt text of image");
        _altText = altText;
        return this;
    }

    @Override
    public HtmlImage build() {
        return new HtmlImage(_imageURL, _altText);
    }
}
