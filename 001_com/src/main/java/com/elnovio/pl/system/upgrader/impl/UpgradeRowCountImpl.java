/*
 * Adds no members, so all UpgradeRowCount behavior comes from the inherited UpgradeRowCountStub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeRowCount;
import com.elnovio.pl.system.upgrader.gen.UpgradeRowCountStub;

public class UpgradeRowCountImpl extends UpgradeRowCountStub
    implements UpgradeRowCount {

}
