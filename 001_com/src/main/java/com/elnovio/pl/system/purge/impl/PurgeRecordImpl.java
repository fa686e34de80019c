/*
 * Concrete PurgeRecord entity class that takes all its behavior from PurgeRecordStub.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.pl.system.purge.PurgeRecord;
import com.elnovio.pl.system.purge.gen.PurgeRecordStub;

public class PurgeRecordImpl extends PurgeRecordStub implements PurgeRecord {
}
