package com.elnovio.pl.system.database.indexanalysis;

import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;

import java.util.List;

/**
 * Bean to model a group of indexes of one table that are reported together
 *
 */
public class SharedIndexes {

    private List<DBColumnBasedIndex> _indexes;

    /**
     * Keeps the given list itself rather than a copy.
     */
    public SharedIndexes(List<DBColumnBasedIndex> indexes) {
        _indexes = indexes;
    }

    public List<DBColumnBasedIndex> getIndexes() {
        return _indexes;
    }
}
