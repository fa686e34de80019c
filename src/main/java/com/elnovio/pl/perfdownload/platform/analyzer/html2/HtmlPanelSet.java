/*
 * Base for panels that group other panels under a title; after the HtmlChunkUtil check, the
 * constructor throws IllegalStateException for an empty list.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.List;

public abstract class HtmlPanelSet extends HtmlPanel {

  protected final List<HtmlPanel> _panels;

  HtmlPanelSet(String title, List<HtmlPanel> panels) {
    super(title);
    HtmlChunkUtil.validateAttributeIsNotNull(panels, "List of panels");
    if (panels.isEmpty()) throw new IllegalStateException("There are no panels for this panel set");
    _panels = panels;
  }

}
