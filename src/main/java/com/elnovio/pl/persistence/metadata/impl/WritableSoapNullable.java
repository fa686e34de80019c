/*
 * Read and write access to whether a SOAP null is accepted.
 */
package com.elnovio.pl.persistence.metadata.impl;

public interface WritableSoapNullable {
  boolean soapNullOk();
  void setSoapNullOk(boolean b);
}
