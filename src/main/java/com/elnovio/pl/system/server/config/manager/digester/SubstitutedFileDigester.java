/*
 * Contract for producing a result byte array from already-substituted content.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import java.io.InputStream;

public interface SubstitutedFileDigester {

  byte[] calculateFileDigest(InputStream substitutedInputStream);

}
