// Stand-in for the open-source file library Cotta's net.sf.cotta.io.IoProcessor (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.io;

import java.io.IOException;

/**
 * Reads or writes through the streams an IoManager opens; they are closed after process returns.
 */
public interface IoProcessor {

  void process(IoManager io) throws IOException;
}
