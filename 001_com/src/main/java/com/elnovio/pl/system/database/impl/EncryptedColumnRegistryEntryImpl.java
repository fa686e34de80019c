package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.gen.EncryptedColumnRegistryEntryStub;

/**
 * Represents an entry in the encrypted column registry.
 */
public class EncryptedColumnRegistryEntryImpl extends EncryptedColumnRegistryEntryStub
  implements EncryptedColumnRegistryEntry
{
}
