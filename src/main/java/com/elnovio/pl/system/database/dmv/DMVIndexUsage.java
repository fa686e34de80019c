/*
 * Holds usage data for one index, registered with the superclass under its table's name and object
 * id plus the index id. Key columns come two ways: addKeyColumn builds a comma-joined string for
 * toString. An optional column-based index or primary key, set after construction, drives
 * getKeyColumnNames, the display string, the description and getIndid.
 */
package com.elnovio.pl.system.database.dmv;

import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Encapsulates index usage
 */
public class DMVIndexUsage extends DMVObjectUsage {

    private DMVTableUsage _tableUsage;
    private String _indexName;
    private StringBuilder _keyColumnsString = new StringBuilder();
    private Date _statsDate;
    private DBColumnBasedIndex _dbColumnBasedIndex;
    private DBPrimaryKey _dbPrimaryKey;

    public DMVIndexUsage(DMVTableUsage tableUsage, int indexID, String indexName, Date statsDate) {
        super(tableUsage.getTableName(), tableUsage.getTableObjectId(), indexID);
        _tableUsage = tableUsage;
        _indexName = indexName;
        _statsDate = statsDate;
    }

    @Override
    public DMVTableUsage getTableUsage() {
        return _tableUsage;
    }

    @Override
    public Date getStatsDate() {
        return _statsDate;
    }

    public String getIndexName() {
        return _indexName;
    }

    /**
     * A primary key takes precedence and reports only "ID". With neither attached the list is
     * empty.
     */
    public List<String> getKeyColumnNames() {
        List<String> keyColumnNames = new ArrayList<String>();
        if(_dbPrimaryKey != null) {
            keyColumnNames.add("ID");
        } else if(_dbColumnBasedIndex != null) {
            for(String columnName : _dbColumnBasedIndex.getKeyColumnNames()) {
                keyColumnNames.add(columnName);
            }
        }
        return keyColumnNames;
    }

    /**
     * Checks the column-based index first, unlike getKeyColumnNames. Example: name IX_A with only
     * a primary key gives "IX_A(ID)"; with nothing attached, just "IX_A".
     */
    public String getIndexNameAndKeyColumnDisplayString() {
        String keyColumnDisplay = null;
        if(_dbColumnBasedIndex != null) {
            keyColumnDisplay = _dbColumnBasedIndex.getKeyColumnDisplayString();
        } else if(_dbPrimaryKey != null) {
            keyColumnDisplay = "(ID)";
        }

        if(keyColumnDisplay != null) {
            return _indexName + keyColumnDisplay;    
        } else {
            return _indexName;
        }
    }

    public String getIndexDescription() {
        if(_dbColumnBasedIndex != null) {
            return _dbColumnBasedIndex.getDescription();
        } else if(_dbPrimaryKey != null) {
            return "Primary Key";
        } else {
            return null;
        }
    }

    /**
     * Adding "A" then "B" yields "A,B"; a comma goes before every column but the first.
     */
    public void addKeyColumn(String keyColumn) {
        if(_keyColumnsString.length() != 0) {
            _keyColumnsString.append(",");
        }
        _keyColumnsString.append(keyColumn);
    }

    public String getKeyColumnsString() {
        return _keyColumnsString.toString();
    }

    /**
     * Null until a column-based index or primary key is attached.
     */
    public Integer getIndid() {
        // The index id is the on-disk one this usage was built with.
        if(_dbColumnBasedIndex != null || _dbPrimaryKey != null) {
            return getIndexId();
        } else {
            return null;
        }
    }

    /**
     * Keeps the plans from getAllPlans whose query hints this index by _indexName; the set drops
     * repeats.
     */
    @Override
    public Collection<DMVPlan> getHintedIndexPlans() {
        Set<DMVPlan> plans = getAllPlans();
        Set<DMVPlan> hintedPlans = new HashSet<DMVPlan>();
        for(DMVPlan plan : plans) {
            if(plan.getDMVQuery().hasIndexHint(_indexName)) {
                hintedPlans.add(plan);
            }
        }

        return hintedPlans;
    }

    /**
     * Shows the columns from addKeyColumn, not the attached index, e.g. "T.IX_A()" when none were
     * added.
     */
    @Override
    public String toString() {
        return super.getTableName()+ "." + _indexName + "("+_keyColumnsString +")";
    }

    public void setDBColumnBasedIndex(DBColumnBasedIndex dbColumnBasedIndex) {
        _dbColumnBasedIndex = dbColumnBasedIndex;
    }

    public void setDBPrimaryKey(DBPrimaryKey primaryKey) {
        _dbPrimaryKey = primaryKey;
    }
}
