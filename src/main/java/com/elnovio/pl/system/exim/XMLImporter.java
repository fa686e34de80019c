package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

import java.io.Reader;

/**
 * Imports beans from XML into a bundle, held in PLDependencies.
 */
public interface XMLImporter {
  ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder);
}
