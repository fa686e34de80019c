/*
 * Unordered list: an HtmlList whose constructor passes the "ul" tag.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

public final class HtmlUnorderedList extends HtmlList {
  HtmlUnorderedList() {
    super("ul");
  }
}
