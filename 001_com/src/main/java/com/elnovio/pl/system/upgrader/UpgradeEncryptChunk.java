package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.UpgradeEncryptChunkStubI;

import gw.lang.PublishInGosu;

/**
 * A chunk of data for the encryption upgrade.
 */
@PublishInGosu
public interface UpgradeEncryptChunk extends UpgradeEncryptChunkStubI {
}
