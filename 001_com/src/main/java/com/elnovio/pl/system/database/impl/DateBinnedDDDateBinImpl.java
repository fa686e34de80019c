/*
 * Turns a date bin's start and end day offsets into a readable column label; all other state comes
 * from the generated stub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DateBinnedDDDateBin;
import com.elnovio.pl.system.database.gen.DateBinnedDDDateBinStub;

@SuppressWarnings({"SerializableClassWithUnconstructableAncestor"})
public class DateBinnedDDDateBinImpl extends DateBinnedDDDateBinStub implements DateBinnedDDDateBin
{
	public DateBinnedDDDateBinImpl()
	{
	}

	// For example, end 7 and start 0 gives "Last 7 days"; start 30 and end 60 gives "Last 30 to 60
	// days"; start -1 and end -30 gives "Coming 1 to 30 days".
	public String getColumnName()
	{
		int endDays = getEndDays();
		int startDays = getStartDays();

		if (endDays > 0) //Into the Past...Today is 0
		{
			if (startDays == 0)
				return "Last " + endDays + " days";
			else
				return "Last " + startDays + " to " + endDays + " days";
		}
		else if (endDays == Integer.MIN_VALUE) //Open-ended into the future
			return "Greater than " + (-startDays) + " in the future";
		else //Into the Future
			return "Coming " + (-startDays) + " to " + (-endDays) + " days";
	}
}
