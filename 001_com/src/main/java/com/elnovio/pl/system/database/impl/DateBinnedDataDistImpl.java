/*
 * Adds only a public no-argument constructor to the generated DateBinnedDataDistStub; all
 * behaviour comes from the stub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DateBinnedDataDist;
import com.elnovio.pl.system.database.gen.DateBinnedDataDistStub;

@SuppressWarnings({"SerializableClassWithUnconstructableAncestor"})
public class DateBinnedDataDistImpl extends DateBinnedDataDistStub implements DateBinnedDataDist
{
	public DateBinnedDataDistImpl()
	{
	}
}
