package gw.api.tools;

import java.io.IOException;

/**
 * Prints an info page: writes the page, and the pages it links to, as HTML files into the
 * directory the printer was made with.
 */
public interface PagePrinter {
  void print() throws IOException;
}
