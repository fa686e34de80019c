/*
 * Adds only a public no-argument constructor to the generated DateSpanDataDistStub; all behaviour
 * comes from the stub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DateSpanDataDist;
import com.elnovio.pl.system.database.gen.DateSpanDataDistStub;

@SuppressWarnings({"SerializableClassWithUnconstructableAncestor"})
public class DateSpanDataDistImpl extends DateSpanDataDistStub implements DateSpanDataDist
{
	public DateSpanDataDistImpl()
	{
	}
}
