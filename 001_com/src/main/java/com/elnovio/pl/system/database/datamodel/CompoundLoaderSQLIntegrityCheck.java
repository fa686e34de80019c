package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.typelist.tl.LoadErrorType;

import java.util.Collections;

/**
 * A loader SQL integrity check made of a compound select together with the
 * simple select bodies it is built from.
 */
public class CompoundLoaderSQLIntegrityCheck extends LoaderSQLIntegrityCheck {
  /**
   * The simple select bodies are the pieces the compound body is built from. The final argument is
   * always an empty set.
   */
  public CompoundLoaderSQLIntegrityCheck(DBStagingTable stagingTableBeingLoaded, String compoundSelectBody, String[] simpleSelectBodies, String description, LoadErrorType bundleContentsErrMsg) {
    super(stagingTableBeingLoaded, compoundSelectBody, simpleSelectBodies, description, bundleContentsErrMsg, Collections.EMPTY_SET);
  }
}
