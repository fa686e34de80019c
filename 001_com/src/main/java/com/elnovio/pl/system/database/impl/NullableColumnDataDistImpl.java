/*
 * Concrete NullableColumnDataDist type with an empty body, inheriting everything from
 * NullableColumnDataDistStub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.NullableColumnDataDist;
import com.elnovio.pl.system.database.gen.NullableColumnDataDistStub;

public class NullableColumnDataDistImpl extends NullableColumnDataDistStub implements NullableColumnDataDist {
}
