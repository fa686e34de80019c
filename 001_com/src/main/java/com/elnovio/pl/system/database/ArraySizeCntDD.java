package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.ArraySizeCntDDStubI;

import gw.lang.PublishInGosu;

/**
 * Represents the number of values that have exactly this number of entries.
 */
@PublishInGosu
public interface ArraySizeCntDD  extends ArraySizeCntDDStubI {
}
