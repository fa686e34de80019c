// Stand-in for the open-source file library Cotta's net.sf.cotta.io.OutputProcessor (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.io;

import java.io.IOException;

/**
 * Writes through the streams an OutputManager opens; they are closed after process returns.
 */
public interface OutputProcessor {

  void process(OutputManager outputManager) throws IOException;
}
