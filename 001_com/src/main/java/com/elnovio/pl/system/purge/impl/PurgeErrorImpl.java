/*
 * Concrete PurgeError entity class that takes all its behavior from PurgeErrorStub.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.gen.PurgeErrorStub;

public class PurgeErrorImpl extends PurgeErrorStub implements PurgeError {
}
