/*
 * Concrete PurgeHistory entity class that adds nothing to PurgeHistoryStub.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.purge.gen.PurgeHistoryStub;

public class PurgeHistoryImpl extends PurgeHistoryStub implements PurgeHistory {
}
