/*
 * Concrete TableUpdateStats implementation that adds no members, inheriting everything from
 * TableUpdateStatsStub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TableUpdateStats;
import com.elnovio.pl.system.database.gen.TableUpdateStatsStub;

public class TableUpdateStatsImpl extends TableUpdateStatsStub implements TableUpdateStats {
}
