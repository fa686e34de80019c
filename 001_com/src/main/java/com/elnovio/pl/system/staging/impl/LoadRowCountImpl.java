package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadRowCount;
import com.elnovio.pl.system.staging.gen.LoadRowCountStub;

/**
 * Represents an admin load rowcount entity that contains row rater information
 * for both sides of load.  The intent is that these row counts will be handled
 * and verified so that abovementioned movement of data is verified.
 *
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        none
 */

public class LoadRowCountImpl extends LoadRowCountStub implements LoadRowCount {

}
