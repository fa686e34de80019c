package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.TableUpdateStatsStatementStubI;

import gw.lang.PublishInGosu;

/**
 * The specific statement that is used to generate statistics on this table.
 */
@PublishInGosu
public interface TableUpdateStatsStatement extends TableUpdateStatsStatementStubI {

}
