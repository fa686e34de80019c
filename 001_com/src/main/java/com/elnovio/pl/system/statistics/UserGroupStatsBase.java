/*
 * Gosu-published entity interface that adds nothing to the generated UserGroupStatsBaseStubI.
 */
package com.elnovio.pl.system.statistics;

import com.elnovio.pl.system.statistics.gen.UserGroupStatsBaseStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UserGroupStatsBase extends UserGroupStatsBaseStubI {

}
