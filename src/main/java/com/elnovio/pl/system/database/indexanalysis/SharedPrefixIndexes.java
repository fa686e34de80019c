/*
 * Groups one column with the indexes whose key columns begin with it, as built by the
 * shared-prefix analysis; the indexes can be supplied at construction or added later.
 */
package com.elnovio.pl.system.database.indexanalysis;

import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean to model a group of indexes sharing a given source column as the first in their list of columns
 *
 */
public class SharedPrefixIndexes {
    
    private DBColumn _dbColumn;
    /**
     * Starts empty for the one-argument constructor; the two-argument constructor replaces it.
     */
    private List<DBColumnBasedIndex> _indexes = new ArrayList<DBColumnBasedIndex>();
    
    public SharedPrefixIndexes(DBColumn dbColumn) {
        _dbColumn = dbColumn;
    }
    
    /**
     * Keeps the given list itself rather than a copy, so later addIndex or addIndexes calls also
     * change the caller's list.
     */
    public SharedPrefixIndexes(DBColumn dbColumn, List<DBColumnBasedIndex> indexes) {
        _dbColumn = dbColumn;
        _indexes = indexes;
    }
    
    public DBColumn getDbColumn() {
        return _dbColumn;
    }
    
    public List<DBColumnBasedIndex> getIndexes() {
        return _indexes;
    }
    
    public void addIndex(DBColumnBasedIndex index) {
        _indexes.add(index);
    }
    
    public void addIndexes(List<DBColumnBasedIndex> indexes) {
        _indexes.addAll(indexes);
    }
}
