package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the dictionary, in the order they were added.
 */
public class Pages {
  private final List<Page> _pages = new ArrayList<>();

  public List<Page> getPages() {
    return _pages;
  }

  public void addPage(final Page page) {
    _pages.add(page);
  }
}
