package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeStepStubI;

import gw.lang.PublishInGosu;

/**
 * Denotes a single step in an upgrade process.
 * 
 * 
 */
@PublishInGosu
public interface UpgradeStep extends UpgradeStepStubI
{
}
