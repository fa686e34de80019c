/*
 * Concrete custom upgrade statement entity, adding nothing to its generated stub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeCustomStatement;
import com.elnovio.pl.system.upgrader.gen.UpgradeCustomStatementStub;

public class UpgradeCustomStatementImpl  extends UpgradeCustomStatementStub  implements UpgradeCustomStatement

{
}
