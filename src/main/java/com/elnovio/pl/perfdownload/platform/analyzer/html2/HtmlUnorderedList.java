/*
 * Passes the ul tag name to HtmlList together with the given chunks.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.List;

class HtmlUnorderedList extends HtmlList {

  HtmlUnorderedList(List<HtmlPrintableChunk> chunks) {
    super("ul", chunks);
  }

}
