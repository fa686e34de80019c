/*
 * Each constant carries a readable label, returned unchanged by getName; the debug Internet
 * Explorer variant has its own label.
 */
package com.elnovio.commons.system.smoketest.browser.type;

/**
 * The browsers a browser automator can drive.
 */
public enum BrowserType {
  FIREFOX("Firefox"),
  CHROME("Chrome"),
  INTERNET_EXPLORER("Internet Explorer"),
  INTERNET_EXPLORER_DEBUG("Internet Explorer (debug)");

  private final String _name;

  BrowserType(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
