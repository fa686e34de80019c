package com.elnovio.pl.system.database.indexanalysis;

import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Bean to model a group of indexes sharing the exact same key columns, in any order
 *
 */
public class SharedKeyColumnIndexes extends SharedIndexes {

    private Set<DBColumn> _keyColumns;

    public SharedKeyColumnIndexes(Set<DBColumn> keyColumns, List<DBColumnBasedIndex> indexes) {
        super(indexes);
        _keyColumns = keyColumns;
    }

    public Set<DBColumn> getKeyColumns() {
        return _keyColumns;
    }

    /**
     * The shared key column names, sorted and separated by ", ".
     */
    public String getKeyColumnNames() {
        List<String> names = new ArrayList<String>();
        for (DBColumn keyColumn : _keyColumns) {
            names.add(keyColumn.getName());
        }
        Collections.sort(names);
        return String.join(", ", names);
    }
}
