package com.elnovio.pl.web.widget;

/**
 * A widget that stands for another widget, which it resolves when asked.
 */
public interface RefWidget {
  Widget getReferencedWidget();
}
