/*
 * Concrete encryption chunk entity, adding nothing to its generated stub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.gen.UpgradeEncryptChunkStub;

public class UpgradeEncryptChunkImpl  extends UpgradeEncryptChunkStub  implements UpgradeEncryptChunk

{
}
