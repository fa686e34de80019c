package com.elnovio.pl.web.config;

/**
 * A section config that can be shared between pages; sections of one id differ by mode.
 */
public interface SharedSectionConfig {
  String getMode();

  /**
   * @return true for a section defined on its own, outside any page
   */
  boolean isTopLevel();
}
