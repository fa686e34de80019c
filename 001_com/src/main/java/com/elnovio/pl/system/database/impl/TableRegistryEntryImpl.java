/*
 * Concrete TableRegistryEntry implementation that adds no members, inheriting everything from
 * TableRegistryEntryStub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TableRegistryEntry;
import com.elnovio.pl.system.database.gen.TableRegistryEntryStub;

public class TableRegistryEntryImpl extends TableRegistryEntryStub implements TableRegistryEntry {
}
