/*
 * Concrete parameter pair entity, adding nothing to its generated stub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeDBParameterPair;
import com.elnovio.pl.system.upgrader.gen.UpgradeDBParameterPairStub;

public class UpgradeDBParameterPairImpl  extends UpgradeDBParameterPairStub  implements UpgradeDBParameterPair

{
}
