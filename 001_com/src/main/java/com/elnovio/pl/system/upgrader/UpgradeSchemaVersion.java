package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeSchemaVersionStubI;

import gw.lang.PublishInGosu;

/**
 * Used to identify what the default version of the database has been.
 */
@PublishInGosu
public interface UpgradeSchemaVersion extends UpgradeSchemaVersionStubI
{
}
