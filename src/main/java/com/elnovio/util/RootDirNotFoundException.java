/*
 * Unchecked exception thrown when BuildProperties cannot locate a root directory.
 */
package com.elnovio.util;

public class RootDirNotFoundException extends RuntimeException {

  public RootDirNotFoundException() {
    super("Cannot configure initRootDir");
  }

}
