/*
 * Empty class that joins the generated DatabaseUpdateStatsStub to the DatabaseUpdateStats
 * interface and adds no behaviour.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DatabaseUpdateStats;
import com.elnovio.pl.system.database.gen.DatabaseUpdateStatsStub;

public class DatabaseUpdateStatsImpl extends DatabaseUpdateStatsStub implements DatabaseUpdateStats
{
}
