package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadErrorRow;
import com.elnovio.pl.system.staging.gen.LoadErrorRowStub;

/**
 * Represents a row that had an error during insert / select from staging
 * to ASTERIX
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        LoadError.getLoadErrorRows
 */

public class LoadErrorRowImpl extends LoadErrorRowStub implements LoadErrorRow {

}
