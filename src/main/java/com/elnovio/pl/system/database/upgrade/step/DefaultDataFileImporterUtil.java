/*
 * Imports one default data file into a bundle supplied by the caller without committing it. The
 * bundle's commit options are set first, and import errors become UpgradeException. The class also
 * reads a file into an in-memory XML reader ahead of import.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.exception.CsvToXmlException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.DefaultDataFile;
import com.elnovio.pl.system.server.InitTab;

import java.io.Reader;

final class DefaultDataFileImporterUtil {


  private DefaultDataFileImporterUtil() {
  }

  /* package */
  static void importDataFile(DefaultDataFile datafile, EntityBundleImpl bundle) throws Exception {
    importDataFile(datafile, null, bundle);
  }

  /* package */
  static void importDataFile(DefaultDataFile datafile, Reader reader, EntityBundleImpl bundle) throws Exception {
    try {
      // Non-extendable files, and any import run from the config tool, commit with validation
      // switched off; the config tool also skips message generation.
      bundle.getCommitOptions().setIgnoreBeanChangeEvents(true);
      if (!datafile.isExtendable()) {
        bundle.getCommitOptions().setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
      }

      /* When run from the config tool, skip message generation and validation. */
      if (InitTab.getInstance().isConfigToolMain()) {
        bundle.getCommitOptions().setIgnoreMessageGeneration(true);
        bundle.getCommitOptions().setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
      }

      DefaultDataFile.ImportResults iresults = datafile.importFile(reader, bundle);

      // Each error is logged on its own line before a single UpgradeException naming the file is
      // thrown.
      if (iresults.hasErrors()) {
        String[] messages = iresults.getErrors();
        for (String message : messages) {
          String msg = "Error importing: " + datafile + ": " + message;
          PLLoggerCategory.SERVER_DATABASE.error(msg);
        }


        throw new UpgradeException("Unable to import: " + datafile);

      }
    } catch (Exception d) {
      if (d instanceof UpgradeException) {
        throw ((UpgradeException) d);
      } else {
        throw new UpgradeException("Unable to import: " + datafile, d);
      }
    }
  }

  /* package */
  static Reader readDataFile(DefaultDataFile datafile) throws Exception {
    try {
      return datafile.readFileAsXml();
    } catch (Exception d) {
      // CsvToXmlException passes through as is; other failures are wrapped the same way as in
      // importDataFile.
      if (d instanceof CsvToXmlException) {
        // If it's already a CsvToXmlException, then we have enough extra information, 
        // rethrow as is
        throw d;
      }
      if (d instanceof UpgradeException) {
        throw ((UpgradeException) d);
      } else {
        throw new UpgradeException("Unable to import: " + datafile, d);
      }
    }
  }
}
