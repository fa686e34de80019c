package com.elnovio.pl.system.database.upgrade.step;

/**
 * Called by {@link DefaultDataFileImporterImpl} once the default data has been imported into an
 * empty database. Set through {@link DefaultDataFileImporterImpl#setCallbackForTests}.
 */
public interface DefaultDataFileImportCallback {
  void defaultDataImported();
}
