package com.elnovio.pl.web.panel;

/**
 * A widget laid out as a panel, which may have a border and may sit inline with its siblings.
 */
public interface Panel
{
  boolean hasBorder();

  boolean isInline();
}
