package gw.pl.util;

import java.io.IOException;
import java.io.Writer;

import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

/**
 * Writes content to the writer it is given, e.g. the contents of a file being created.
 */
public interface GwOutputProcessor extends OutputProcessor {
  void write(Writer writer) throws IOException;

  /**
   * As a Cotta output processor (TFile.write), it writes through the file's writer.
   */
  default void process(OutputManager outputManager) throws IOException {
    write(outputManager.writer());
  }
}
