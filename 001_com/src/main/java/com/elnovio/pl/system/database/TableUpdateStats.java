/*
 * Publishes to Gosu an interface that adds nothing to its generated stub.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.TableUpdateStatsStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TableUpdateStats extends TableUpdateStatsStubI
{
}
