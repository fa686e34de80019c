/*
 * Adds no members; the inherited UpgradeVTStatementStub supplies everything UpgradeVTStatement
 * requires.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.gen.UpgradeVTStatementStub;

public class UpgradeVTStatementImpl extends UpgradeVTStatementStub
    implements UpgradeVTStatement {

}
