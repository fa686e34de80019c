package com.elnovio.pl.system.purge;

import com.elnovio.pl.system.purge.gen.PurgeRecordStubI;

import gw.lang.PublishInGosu;

/**
 * Stores details of a record that is part of a purge request.
 */
@PublishInGosu
public interface PurgeRecord
  extends PurgeRecordStubI {
}
