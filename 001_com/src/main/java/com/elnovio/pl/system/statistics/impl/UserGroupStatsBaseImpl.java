/*
 * Concrete UserGroupStatsBase implementation that adds nothing and inherits all behaviour from
 * UserGroupStatsBaseStub.
 */
package com.elnovio.pl.system.statistics.impl;

import com.elnovio.pl.system.statistics.UserGroupStatsBase;
import com.elnovio.pl.system.statistics.gen.UserGroupStatsBaseStub;

public class UserGroupStatsBaseImpl extends UserGroupStatsBaseStub implements UserGroupStatsBase {
}
