/*
 * Contract for turning a DigestSource's content into a result byte array.
 */
package com.elnovio.pl.system.server.config.manager.digester;

public interface FileDigester {

  byte[] calculateFileDigest(DigestSource source);
}
