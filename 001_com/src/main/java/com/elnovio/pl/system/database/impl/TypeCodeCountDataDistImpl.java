/*
 * Concrete TypeCodeCountDataDist implementation that adds no members, inheriting everything from
 * TypeCodeCountDataDistStub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TypeCodeCountDataDist;
import com.elnovio.pl.system.database.gen.TypeCodeCountDataDistStub;

public class TypeCodeCountDataDistImpl extends TypeCodeCountDataDistStub implements TypeCodeCountDataDist {
}
