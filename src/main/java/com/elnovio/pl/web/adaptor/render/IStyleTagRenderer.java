package com.elnovio.pl.web.adaptor.render;

/**
 * Supplies a styling tag for the rendered element.
 * <p>This is rendered as a class like <code>gw-styleTag--value</code> eg, <code>gw-styleTag--block</code>
 */
public interface IStyleTagRenderer {
  String getContentStylingTag();

  /**
   * @return an HTML class that identifies the styling tag
   */
  default String getCssClassFromStylingTag() {
    // For example, tag "block" gives "gw-styleTag--block", and a null tag gives
    // "gw-styleTag--null".
    return "gw-styleTag--" + getContentStylingTag();
  }
}
