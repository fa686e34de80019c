package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeRowCountStubI;

import gw.lang.PublishInGosu;

/**
 * Used during an upgrade to compare the row counts in the default and upgrade versions of the database.
 * 
 */
@PublishInGosu
public interface UpgradeRowCount extends UpgradeRowCountStubI {
}
