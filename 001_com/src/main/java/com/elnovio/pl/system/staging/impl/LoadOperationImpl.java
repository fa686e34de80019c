package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.gen.LoadOperationStub;

/*
 * Represents an admin load operation, be it for a step or
 * an operation, for both data and admin loaders.  It contains
 * the data file to be used by the loader when doing a insert-select
 * plus some basic statistics.
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        <LoadStep>.getOps()
 */

public class LoadOperationImpl extends LoadOperationStub implements LoadOperation {


}
