/*
 * Imports one default data file into a caller-supplied bundle without committing it. It sets the
 * bundle's commit options first and turns any failure into an UpgradeException.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.DefaultDataFile;
import com.elnovio.pl.system.server.InitTab;

final class DefaultDataFileImporterUtil {

  private DefaultDataFileImporterUtil() {
  }

  static void importDataFile(final DefaultDataFile datafile, final EntityBundleImpl bundle) {
    try {
      // Bundles for non-extendable files skip validation at commit time.
      if (!datafile.isExtendable()) {
        bundle.getCommitOptions().setValidationOption(BundleValidationOption.DONT_VALIDATE);
      }
      // Under the config tool, message generation is also suppressed and validation is skipped
      // whatever the file's extendability.
      if (InitTab.getInstance().isConfigToolMain()) {
        bundle.getCommitOptions().setIgnoreMessageGeneration(true);
        bundle.getCommitOptions().setValidationOption(BundleValidationOption.DONT_VALIDATE);
      }

      final DefaultDataFile.ImportResults importResults = datafile.importFile(bundle);
      // Each reported error is logged on its own line before one exception naming the file is
      // thrown.
      if (importResults.hasErrors()) {
        for (final String error : importResults.getErrors()) {
          final String msg = "Error importing: " + datafile + ": " + error;
          PLLoggerCategory.SERVER_DATABASE.error(msg);
        }
        throw new UpgradeException("Unable to import: " + datafile);
      }
    } catch (Exception e) {
      // Rethrows the UpgradeException from above unchanged so it is not wrapped twice; any other
      // exception is wrapped with the file in the message.
      if (e instanceof UpgradeException) {
        throw (UpgradeException) e;
      } else {
        throw new UpgradeException("Unable to import: " + datafile, e);
      }
    }
  }

}
