/*
 * Published entity interface with no members of its own; its whole contract comes from
 * LoadUpdateStatisticsSelectStubI.
 */
package com.elnovio.pl.system.staging;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface LoadUpdateStatisticsSelect extends com.elnovio.pl.system.staging.gen.LoadUpdateStatisticsSelectStubI {
}
