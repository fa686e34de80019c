/*
 * Exposes to Gosu an interface adding no members to its generated stub.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.TableRegistryEntryStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TableRegistryEntry extends TableRegistryEntryStubI {
}
