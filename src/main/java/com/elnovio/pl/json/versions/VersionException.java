package com.elnovio.pl.json.versions;

/**
 * Unchecked failure while reading, computing or checking JSON versions.
 */
public class VersionException extends RuntimeException {

  public VersionException(String message) {
    super(message);
  }

  public VersionException(Throwable cause) {
    super(cause);
  }
}
