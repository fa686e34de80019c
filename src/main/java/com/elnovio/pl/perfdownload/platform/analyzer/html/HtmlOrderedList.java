package com.elnovio.pl.perfdownload.platform.analyzer.html;

/**
 * Models an Html &lt;ol&gt; tag.
 *
 */
public final class HtmlOrderedList extends HtmlList {

    HtmlOrderedList() {
        // HtmlList writes this as the tag name.
        super("ol");
    }

}
