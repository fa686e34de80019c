/*
 * Adds no members, so every UpgradeSchemaVersion operation resolves to the inherited
 * UpgradeSchemaVersionStub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeSchemaVersion;
import com.elnovio.pl.system.upgrader.gen.UpgradeSchemaVersionStub;

public class UpgradeSchemaVersionImpl extends UpgradeSchemaVersionStub
    implements UpgradeSchemaVersion {

}
