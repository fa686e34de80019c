package com.elnovio.pl.system.purge;

import com.elnovio.pl.system.purge.gen.PurgeHistoryStubI;

import gw.lang.PublishInGosu;

/**
 * Stores the history of a purge request.
 */
@PublishInGosu
public interface PurgeHistory
  extends PurgeHistoryStubI {
}
