package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadUpdateStatisticsSelect;
import com.elnovio.pl.system.staging.gen.LoadUpdateStatisticsSelectStub;

/*
 * Represents an admin load update statistics select, for both
 * data and admin loaders.
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        <LoadDetails>.getUpdateStatistics()
 */

public class LoadUpdateStatisticsSelectImpl extends LoadUpdateStatisticsSelectStub implements LoadUpdateStatisticsSelect {


}
