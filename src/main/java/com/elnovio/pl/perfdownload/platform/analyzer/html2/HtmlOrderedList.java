/*
 * A list rendered with the "ol" tag.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.List;

class HtmlOrderedList extends HtmlList {

    HtmlOrderedList(List<HtmlPrintableChunk> chunks) {
        super("ol", chunks);
    }
}
