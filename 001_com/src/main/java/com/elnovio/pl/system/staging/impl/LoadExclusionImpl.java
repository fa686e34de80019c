package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadExclusion;
import com.elnovio.pl.system.staging.gen.LoadExclusionStub;

/*
 * Represents an admin load exclusion that prevents a specific
 * obsolete row in staging from ever being loaded. These rows will
 * not be loaded into ASTERIX, but will remain sitting in staging.
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        None
 */

public class LoadExclusionImpl extends LoadExclusionStub implements LoadExclusion {

}
