package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeCustomStatementStubI;

import gw.lang.PublishInGosu;

/**
 * Denotes a statement that is a set of customer instructions.
 */
@PublishInGosu
public interface UpgradeCustomStatement extends UpgradeCustomStatementStubI
{
}
