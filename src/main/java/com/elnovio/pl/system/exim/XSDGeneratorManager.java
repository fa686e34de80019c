package com.elnovio.pl.system.exim;

/**
 * Writes the XSD files of the admin data import format (typelists, entities and the import root)
 * of an application into an output directory.
 *
 * @see com.elnovio.pl.system.exim.XSDGeneratorManagerFactory
 */
public interface XSDGeneratorManager {
  void generateXSDFiles() throws Exception;
}
