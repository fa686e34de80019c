/*
 * Builds read-only views over the table data distributions that getTableDataDists() returns: one
 * array sorted by table name, several filtered subsets of it, and two lookup maps. Each view is
 * built lazily on its first call and stored in a field. Later calls return that stored view as is,
 * so changes to the underlying distributions after that point are not seen. The filtered arrays
 * are all derived from the sorted array, so they keep table-name order. The two maps are filled
 * straight from getTableDataDists() instead. No call order is required, because each getter first
 * builds whatever view it depends on.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.gen.DatabaseDataDistStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"SerializableClassWithUnconstructableAncestor"})
public class DatabaseDataDistImpl extends DatabaseDataDistStub implements DatabaseDataDist
{
	// Maps table name to distribution, holding only distributions that are not subtypes; it is
	// filled on the first getTableDataDistByName call.
	private Map _dataDistsByName = null;
	// Keyed by table name joined directly to entity name, with no separator; unlike the map above,
	// it includes subtypes.
	private Map _dataDistsByNameAndEntity = null;
	// Sorted cache that every filtered array below is built from.
	private TableDataDist[] _dataDistsOrderedByName = null;
	private TableDataDist[] _typeListDataDistsOrderedByName = null;
	private TableDataDist[] _stagingTableDataDistsOrderedByName = null;
	private TableDataDist[] _userTableDataDistsOrderedByName = null;
	private TableDataDist[] _adminPlatformTableDataDistsOrderedByName = null;
	private TableDataDist[] _parentDataDistsByName = null;

	public TableDataDist[] getTableDataDistsOrderedByName()
	{
		if (_dataDistsOrderedByName == null)
		{
			_dataDistsOrderedByName = getTableDataDists();
			// Sorts by table name with String.compareTo, which is case-sensitive, so "Zeta" comes
			// before "alpha". The sort is applied to the array that getTableDataDists() returned,
			// and that same array is cached and handed to every caller.
			Arrays.sort(_dataDistsOrderedByName, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					return ((TableDataDist) o1).getTableName().compareTo(((TableDataDist) o2).getTableName());
				}
			});
		}
		return _dataDistsOrderedByName;
	}


	public TableDataDist[] getParentDataDistsOrderedByName()
	{
		if (_parentDataDistsByName == null)
		{
			List parentTables = new ArrayList();
			TableDataDist[] dataDistsOrderedByName = getTableDataDistsOrderedByName();
			for (int i = 0; i < dataDistsOrderedByName.length; ++i)
			{
				TableDataDist tableDataDist = dataDistsOrderedByName[i];
				if (!tableDataDist.isSubType())
					parentTables.add(tableDataDist);
			}
			_parentDataDistsByName = (TableDataDist[]) (TableDataDist[]) parentTables.toArray(new TableDataDist[parentTables.size()]);
		}
		return _parentDataDistsByName;
	}

	public TableDataDist[] getUserTableDataDistsOrderedByName()
	{
		if (_userTableDataDistsOrderedByName == null)
		{
			List userTables = new ArrayList();
			TableDataDist[] dataDistsOrderedByName = getTableDataDistsOrderedByName();
			for (int i = 0; i < dataDistsOrderedByName.length; ++i)
			{
				TableDataDist tableDataDist = dataDistsOrderedByName[i];
				// User tables are those that are neither admin nor platform tables.
				// getAdminPlatformTableDataDistsOrderedByName takes exactly the complement, so
				// each distribution lands in exactly one of the two arrays.
				if (!tableDataDist.isAdminTable() && !tableDataDist.isPlatformTable())
					userTables.add(tableDataDist);
			}

			_userTableDataDistsOrderedByName = (TableDataDist[])(TableDataDist[]) userTables.toArray(
							new TableDataDist[userTables.size()]);
		}

		return _userTableDataDistsOrderedByName;
	}

	public TableDataDist[] getAdminPlatformTableDataDistsOrderedByName()
	{
		if (_adminPlatformTableDataDistsOrderedByName == null)
		{
			List adminPlatformTables = new ArrayList();
			TableDataDist[] dataDistsOrderedByName = getTableDataDistsOrderedByName();
			for (int i = 0; i < dataDistsOrderedByName.length; ++i)
			{
				TableDataDist tableDataDist = dataDistsOrderedByName[i];

				if (tableDataDist.isAdminTable() || tableDataDist.isPlatformTable())
					adminPlatformTables.add(tableDataDist);
			}
			_adminPlatformTableDataDistsOrderedByName = (TableDataDist[]) (TableDataDist[]) adminPlatformTables.toArray(new TableDataDist[adminPlatformTables.size()]);
		}
		return _adminPlatformTableDataDistsOrderedByName;
	}


	public TableDataDist getTableDataDistByName(String tableName)
	{
		if (null == _dataDistsByName)
		{
			_dataDistsByName = new HashMap();
			TableDataDist[] tableDataDists = getTableDataDists();
			for (int i = 0; i < tableDataDists.length; ++i)
			{
				TableDataDist tableDataDist = tableDataDists[i];

				// Subtypes are skipped, so a name carried only by subtypes returns null. When two
				// non-subtypes share a name, the one later in getTableDataDists() order replaces
				// the earlier one.
				if (!tableDataDist.isSubType())
					_dataDistsByName.put(tableDataDist.getTableName(), tableDataDist);
			}
		}

		return (TableDataDist) _dataDistsByName.get(tableName);
	}

	public TableDataDist getTableDataDistByNameAndEntity(String tableName, String entityName)
	{
		if (null == _dataDistsByNameAndEntity)
		{
			_dataDistsByNameAndEntity = new HashMap();
			TableDataDist[] tableDataDists = getTableDataDists();

			for (int i = 0; i < tableDataDists.length; ++i)
			{
				TableDataDist tableDataDist = tableDataDists[i];

				// For example, table "Foo" with entity "Bar" is stored under "FooBar", and the
				// lookup below builds its key the same way from its two arguments. A null entity
				// name is joined as the text "null".
				_dataDistsByNameAndEntity.put(tableDataDist.getTableName() + tableDataDist.getEntityName(), tableDataDist);
			}
		}

		return (TableDataDist) _dataDistsByNameAndEntity.get(tableName + entityName);
	}


	public TableDataDist[] getTypeListDataDistsOrderedByName()
	{
		if (_typeListDataDistsOrderedByName == null)
		{
			TableDataDist[] tableDataDists = getTableDataDistsOrderedByName();
			List typeListTables = new ArrayList();
			for (int i = 0; i < tableDataDists.length; ++i)
			{
				TableDataDist tableDataDist = tableDataDists[i];

				if (tableDataDist.isTypeListTableDist())
					typeListTables.add(tableDataDist);
			}

			_typeListDataDistsOrderedByName = (TableDataDist[])(TableDataDist[])
			typeListTables.toArray(new TableDataDist[typeListTables.size()]);
		}

		return _typeListDataDistsOrderedByName;
	}


	public TableDataDist[] getStagingTableDataDistsOrderedByName()
	{
		if (_stagingTableDataDistsOrderedByName == null)
		{
			TableDataDist[] tableDataDists = getTableDataDistsOrderedByName();
			List stagingTables = new ArrayList();
			for (int i = 0; i < tableDataDists.length; ++i)
			{
				TableDataDist tableDataDist = tableDataDists[i];

				if (tableDataDist.isStagingTableDist())
					stagingTables.add(tableDataDist);
			}

			_stagingTableDataDistsOrderedByName = (TableDataDist[])
			(TableDataDist[]) stagingTables.toArray(new TableDataDist[stagingTables.size()]);
		}

		return _stagingTableDataDistsOrderedByName;
	}

}
