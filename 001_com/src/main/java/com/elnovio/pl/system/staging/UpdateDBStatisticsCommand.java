/*
 * Published entity interface with no members of its own; its whole contract comes from
 * UpdateDBStatisticsCommandStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UpdateDBStatisticsCommand extends com.elnovio.pl.system.staging.gen.UpdateDBStatisticsCommandStubI {
}
