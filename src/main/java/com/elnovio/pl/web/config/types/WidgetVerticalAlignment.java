package com.elnovio.pl.web.config.types;

/**
 * Vertical alignment of a widget in its cell.
 */
public enum WidgetVerticalAlignment {
  TOP,
  MIDDLE,
  BOTTOM
}
