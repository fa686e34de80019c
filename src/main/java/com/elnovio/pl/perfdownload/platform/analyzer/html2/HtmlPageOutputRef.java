package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

/**
 * Page Output Ref
 *
 * Carries the base name and containing module name of another page
 * so they can be referenced later; it cannot be rendered itself.
 */
public class HtmlPageOutputRef extends HtmlPageBase {

  /**
   * Copies prefix, page name, base name and containing module name from orig; the base name needs
   * its own setter call because the super constructor does not take it.
   */
  public HtmlPageOutputRef (HtmlPageBase orig) {
    super(orig._prefix, orig._pageName);
    setBaseName(orig.getBaseName());
    setContainingModuleName(orig._containingModuleName);
  }

  @Override
  void render(Writer writer) throws IOException {
    // A reference only carries names, so rendering it always throws.
    throw new UnsupportedOperationException();
  }

}
