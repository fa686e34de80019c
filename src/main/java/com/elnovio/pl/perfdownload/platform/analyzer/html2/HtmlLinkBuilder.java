/*
 * Builds an HtmlLink from link text and exactly one target: a URL, a page or a report file. Pages
 * and report files share _linkFile, and each target setter throws IllegalStateException once
 * either target field is set, so withLinkPage after withLinkURL throws.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public class HtmlLinkBuilder implements HtmlPrintableChunkBuilder<HtmlLink> {

    private HtmlStringLiteral _linkText;
    private String _linkURL;
    /**
     * Holds either a page or a report file; both are used only as a BaseFile.
     */
    private BaseFile _linkFile;

    public HtmlLinkBuilder withLinkText(String linkText) {
        HtmlChunkUtil.validateAttributeIsNull(_linkText, "Text for link");
        _linkText = new HtmlStringLiteral(linkText);
        return this;
    }

    public HtmlLinkBuilder withLinkURL(String linkURL) {
        HtmlChunkUtil.validateAttributeIsNull(_linkURL, "URL for link");
        HtmlChunkUtil.validateAttributeIsNull(_linkFile, "Target page for link");
        _linkURL = linkURL;
        return this;
    }

    public HtmlLinkBuilder withLinkPage(HtmlPageBase page) {
        HtmlChunkUtil.validateAttributeIsNull(_linkURL, "URL for link");
        HtmlChunkUtil.validateAttributeIsNull(_linkFile, "Target page for link");
        _linkFile = page;
        return this;
    }

    public HtmlLinkBuilder withLinkFile(ReportFile file) {
        HtmlChunkUtil.validateAttributeIsNull(_linkURL, "URL for link");
        HtmlChunkUtil.validateAttributeIsNull(_linkFile, "Target file for link");
        _linkFile = file;
        return this;
    }

    @Override
    public HtmlLink build() {
        // True when both targets or neither is set; with neither, this branch throws.
        if ((_linkURL != null) == (_linkFile != null)) {
            throw new IllegalStateException("Either provide a URL or a page to link to, but not both: " + "\"" + _linkURL + "\" or \"" + _linkFile + "\"");
        } else {
            if (_linkURL != null) {
                // A missing link text is rejected by the HtmlLink constructor.
                return new HtmlLink(_linkText, _linkURL);
            } else {
                return new HtmlLink(_linkText, _linkFile);
            }
        }
    }
}
