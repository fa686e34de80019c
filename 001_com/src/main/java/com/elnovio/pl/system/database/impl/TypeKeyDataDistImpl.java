/*
 * Concrete TypeKeyDataDist implementation that adds no members, inheriting everything from
 * TypeKeyDataDistStub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TypeKeyDataDist;
import com.elnovio.pl.system.database.gen.TypeKeyDataDistStub;

public class TypeKeyDataDistImpl extends TypeKeyDataDistStub implements TypeKeyDataDist {
}
