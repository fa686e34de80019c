/*
 * Concrete UpdateDBStatisticsCommand that adds nothing, so every member it has comes from
 * UpdateDBStatisticsCommandStub.
 */
package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.UpdateDBStatisticsCommand;
import com.elnovio.pl.system.staging.gen.UpdateDBStatisticsCommandStub;

public class UpdateDBStatisticsCommandImpl extends UpdateDBStatisticsCommandStub implements UpdateDBStatisticsCommand {
}
