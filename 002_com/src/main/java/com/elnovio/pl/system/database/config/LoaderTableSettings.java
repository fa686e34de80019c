package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;

/**
 * Loader degree of parallelism settings for a table.
 */
public class LoaderTableSettings {

    private final String _name;
    private final Integer _dopFKEnable;
    private final Integer _dopRowCounts;
    /**
     * Constructor receives loader table name and the parallel settings for this table
     */
    public LoaderTableSettings(String tableName, Integer dopFKEnable, Integer dopRowCounts) throws ExceptionInInitializerError {

        _name = tableName;
        _dopFKEnable = dopFKEnable;
        _dopRowCounts = dopRowCounts;

        // The instance registers itself in the shared static map, so constructing a second
        // instance for the same table name throws ExceptionInInitializerError.
        LoaderTablesSettingSet.addTableSettings(this);
    }

    /**
     * returns the table name
     *
     * @return the table name
     */
    public String getName() {
        return _name;
    }

    /**
     *
     * get the DOP used for table enables
     *
     * @return the DOP used for enable table foreign keys
     */
    public int getDegreeOfParallelismForFKEnable() {
        // A null per-table value means none was configured, and the loader-wide value from the
        // current database configuration is used instead.
        if( _dopFKEnable==null) {
            LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
            return lc.getDegreeOfParallelismForFKEnable();
        }
        return _dopFKEnable;
    }

    /**
     * returns the DOP used for table row counts
     *
     * @return the DOP used for table row counts
     */
    public int getDegreeOfParallelismForTableRowCounts() {
        // This uses the same fallback as FK enable, with the loader-wide row-count value.
        if( _dopRowCounts==null) {
            LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
            return lc.getDegreeOfParallelismForTableRowCounts();
        }
        return _dopRowCounts;
    }

}
