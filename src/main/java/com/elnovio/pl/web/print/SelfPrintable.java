package com.elnovio.pl.web.print;

import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

/**
 * A widget printer that prints a widget on its own: it writes what comes before the widget's
 * children and what comes after them.
 */
public interface SelfPrintable
{
  /**
   * Prints the beginning of the widget, before its children.
   */
  void printSelfBegin( PrintContext context, Widget widget ) throws IOException;

  /**
   * Prints the end of the widget, after its children.
   */
  void printSelfEnd( PrintContext context, Widget widget ) throws IOException;
}
