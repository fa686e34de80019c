package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeVTStatementStubI;

import gw.lang.PublishInGosu;

/**
 * Denotes a statement run by an upgrade version trigger.
 * 
 * 
 */
@PublishInGosu
public interface UpgradeVTStatement extends UpgradeVTStatementStubI {

}
