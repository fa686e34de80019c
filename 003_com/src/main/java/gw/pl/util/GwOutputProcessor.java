package gw.pl.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes content to the writer it is given, e.g. the contents of a file being created.
 */
public interface GwOutputProcessor {
  void write(Writer writer) throws IOException;
}
