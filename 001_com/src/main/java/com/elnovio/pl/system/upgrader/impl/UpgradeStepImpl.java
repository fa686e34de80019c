/*
 * Adds no members; UpgradeStep behavior is entirely inherited from UpgradeStepStub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeStep;
import com.elnovio.pl.system.upgrader.gen.UpgradeStepStub;

public class UpgradeStepImpl extends UpgradeStepStub
    implements UpgradeStep {

}
