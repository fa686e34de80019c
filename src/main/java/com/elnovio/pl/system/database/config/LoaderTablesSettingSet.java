package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.LoaderTableXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderTablesXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderXMLNode;

import org.apache.commons.collections.map.CaseInsensitiveMap;

import java.util.Map;

/**
 * Collection containing the table degree of parallelism settings.
 */
public class LoaderTablesSettingSet
{
    /**
     * a map containing all the tables and their loader degree of parallelism settings
     */
    private static Map<String, LoaderTableSettings> _settingsMap = new CaseInsensitiveMap();

    /**
     * a singleton reference to this settings object
     */
    private static LoaderTablesSettingSet _singleton = null;

    /**
     * Constructor receives the loader tables XML node
     */
    public LoaderTablesSettingSet(LoaderTablesXMLNode txns)
    {
        // A null tables node leaves the map unchanged.
        if (txns != null)
        {
            for (LoaderTableXMLNode txm : txns.getLoaderTablesXMLNodeList())
            {
                // The LoaderTableSettings constructor has already registered this instance, so
                // this put stores the same object again. A table listed twice, even in a different
                // letter case, throws ExceptionInInitializerError from that constructor.
                _settingsMap.put( txm.getName(),
                                  new LoaderTableSettings
                                      (
                                          txm.getName(),
                                          txm.getDegreeOfParallelismForFKEnable(),
                                          txm.getDegreeOfParallelismForTableRowCount(),
                                          txm.getDropAllIndexes()
                                      )

                );
            }
        }

    }

    /**
     * Adds a table settings instance to this table settings set.
     * This method is invoked when a loader table settings object
     * is instantiated.
     *
     * @param lts the table settings object to add
     * @throw ExceptionInInitializerError if settings for the specified table
     *        have been added already
     */
    public static void addTableSettings(LoaderTableSettings lts) {
        // Keys compare without regard to case, so "Foo" and "FOO" count as duplicates.
        if(_settingsMap.get(lts.getName()) != null) {
            throw new ExceptionInInitializerError
                    ("Duplicate setting configured for " + lts.getName());
        }
        _settingsMap.put(lts.getName(), lts);
    }

    /**
     * Gets settings for a particular Loader Table
     *
     * @param tableName the Loader Table name
     * @return the LoaderTableSettings object associated with the specified
     *         table, or the default settings if none are available
     */
    public static LoaderTableSettings getLoaderForTable(String tableName) {

        // Attempt to lookup the table
        LoaderTableSettings lts = _settingsMap.get(tableName);
        if(lts != null) {
            return lts;
        }

        // Fall back to the loader settings from database.xml
        LoaderXMLNode loaderXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode();
        // The fallback instance registers itself in the static map, so later lookups of this name
        // return it instead of building a new one. Its values are read from database.xml at that
        // first lookup.
        return new LoaderTableSettings(
                tableName,
                loaderXMLNode.getDegreeOfParallelismForFKEnable(),
                loaderXMLNode.getDegreeOfParallelismForTableRowCounts(),
                loaderXMLNode.getDropDeferrableIndexes()
        );
    }

    /**
     * Clear the cached values.
     */
    public static void resetCachedValues() {
        // The map is replaced rather than cleared. Every table registered so far, including
        // fallback entries, is forgotten.
        _settingsMap = new CaseInsensitiveMap();
    }

}
