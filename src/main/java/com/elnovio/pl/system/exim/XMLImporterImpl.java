/*
 * Registers an XMLImporter in PLDependencies that hands each import to the static
 * XMLImport.importXML and keeps no state of its own.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.io.Reader;

/**
 * Imports through XMLImport.
 */
public class XMLImporterImpl implements XMLImporter {

  public static void init() {
    PLDependencies.setXmlImporter(new XMLImporterImpl());
  }

  @Override
  public ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder) {
    // The bundle, reader and public id finder pass through unchanged, and the results are whatever
    // XMLImport returns.
    return XMLImport.importXML(bundle, reader, publicIdFinder);
  }
}
