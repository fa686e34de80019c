package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.config.database.CallbackXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderTableXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderXMLNode;

import java.util.Objects;

import typekey.LoadStepType;

/**
 * Database loader configuration.
 */
public class LoaderConfiguration {

    private final LoaderXMLNode _loaderXMLNode;

    /**
     * These are unboxed to int by the getters below, so each must be non-null before its getter is
     * called.
     */
    private Integer _dopBeforeGenIdsCallback;
    private Integer _dopBeforeInsertSelectCallback;
    private Integer _dopAfterInsertSelectCallback;
    private Integer _dopInsertSelect;
    private Integer _dopFKEnable;
    private Integer _dopRowCounts;


    private LoaderCallbackSettingsSet _lcss;
    private LoaderTablesSettingSet _ltss;
    /**
     * Constructor receives the loader XML node
     */
    public LoaderConfiguration(LoaderXMLNode loaderXMLNode) {
        _loaderXMLNode = loaderXMLNode;

        _dopBeforeGenIdsCallback = loaderXMLNode.getDegreeOfParallelismForBeforeGenIdsCallback();
        _dopBeforeInsertSelectCallback = loaderXMLNode.getDegreeOfParallelismForBeforeInsertSelectCallback();
        _dopAfterInsertSelectCallback = loaderXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback();
        _dopInsertSelect = loaderXMLNode.getDegreeOfParallelismForInsertSelect();
        _dopFKEnable = loaderXMLNode.getDegreeOfParallelismForFKEnable();
        _dopRowCounts = loaderXMLNode.getDegreeOfParallelismForTableRowCounts();

        // Building the table set fills a static map shared by all instances, so a second
        // configuration naming the same tables throws unless
        // LoaderTablesSettingSet.resetCachedValues runs first.
        _lcss = new LoaderCallbackSettingsSet(loaderXMLNode.getCallbacksXMLNode());
        _ltss = new LoaderTablesSettingSet(loaderXMLNode.getLoaderTablesXMLNode());
    }

    /**
     * Return the XML node corresponding to the <loader> element.
     *
     * @return the XML node corresponding to the <loader> element
     */
    public LoaderXMLNode getLoaderXMLNode() {
        return _loaderXMLNode;
    }

    /**
     * get the DOP used for beforeGenIds run to staged bundle callbacks
     *
     * @return the DOP used for the beforeGenIds callback run
     */
    public int getDegreeOfParallelismForBeforeGenIdsCallback() {
        return _dopBeforeGenIdsCallback;
    }

    /**
     * get the DOP used for beforeInsertSelect run to staged bundle callbacks
     *
     * @return the DOP used for the beforeInsertSelect callback run
     */
    public int getDegreeOfParallelismForBeforeInsertSelectCallback() {
        return _dopBeforeInsertSelectCallback;
    }

    /**
     * get the DOP used for afterInsertSelect run to staged bundle callbacks
     *
     * @return the DOP used for the afterInsertSelect callback run
     */
    public int getDegreeOfParallelismForAfterInsertSelectCallback() {
        return _dopAfterInsertSelectCallback;
    }

    /**
     * Return the DOP used for enabling foreign keys.
     *
     * @return the DOP used for enabling foreign keys
     */
    public int getDegreeOfParallelismForFKEnable() {
        return _dopFKEnable;
    }

    /**
     * Return the DOP used for the before and after row counts.
     *
     * @return the DOP used for the before and after row counts
     */
    public int getDegreeOfParallelismForTableRowCounts() {
        return _dopRowCounts;
    }

    /**
     * Return the DOP used for the INSERT ... SELECT SQL statement.
     *
     * @return the DOP used for the INSERT .. SELECT SQL statement
     */
    public int getDegreeOfParallelismForInsertSelect() {
        return _dopInsertSelect;
    }

    /**
     * get callback specific dop overrides
     *
     * @param callback the callback name
     * @return the loader settings for the callback
     */
   public LoaderCallbackSettings getLoaderForCallback(String callback) {
        return _lcss.getLoaderForCallback(callback);
    }

    /**
     * get table specific settings
     *
     * @param table the table name
     * @return the loader settings for the table
     */
   public LoaderTableSettings getLoaderForTable(String table) {
        return _ltss.getLoaderForTable(table);
    }

   /**
    * Get Dop for Callback. Choose appropriate dop for loader for step type.
    * @param stepType the step type
    * @param loaderCallbackName the loader Callback Name
    * @param tableName the table name
    * @return the degree of parallelism
    */
    public int getDegreeOfParallelism(LoadStepType stepType, String loaderCallbackName, String tableName) {
        // The default of 1 is returned for non-Oracle databases, for a null step type, and for any
        // step type not listed below.
        int dop = 1;

        // Get dop for callback if we are running Oracle
        if(DBType.getCurrentType().isOracle()) {
            LoaderCallbackSettings lcs = getLoaderForCallback(loaderCallbackName);
            // Only these four step types read a callback-specific value, and each step type maps
            // to its own setting.
            if(stepType != null) {
                if(stepType.equals(LoadStepType.TC_LCBEFOREIDGENERATION.get())) {
                    dop  = lcs.getDegreeOfParallelismForBeforeGenIdsCallback();
                } else if(stepType.equals(LoadStepType.TC_LCBEFOREINSERTSELECT.get())) {
                    dop  = lcs.getDegreeOfParallelismForBeforeInsertSelectCallback();
                } else if(stepType.equals(LoadStepType.TC_INSERTSELECTS.get())) {
                    dop  = lcs.getDegreeOfParallelismForInsertSelect();
                } else if(stepType.equals(LoadStepType.TC_LCAFTERINSERTSELECT.get())) {
                    dop  = lcs.getDegreeOfParallelismForAfterInsertSelectCallback();
                }
            }
        }

        return dop;
    }

    /**
     *
     * @return true if some DOP is configured to run in parallel
     */
    public boolean isLoaderRunningInParallel() {
        // Only the insert-select, after-insert-select and FK-enable settings are checked, at
        // loader, callback and table level. Before-callback and row-count settings never make this
        // true. Values are read from the XML nodes rather than from the cached fields. Any single
        // value above 1 makes the result true.
        boolean canRunInParallel = _loaderXMLNode.getDegreeOfParallelismForInsertSelect() > 1;
        canRunInParallel     |=  _loaderXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback() > 1;
        canRunInParallel     |=  _loaderXMLNode.getDegreeOfParallelismForFKEnable() > 1;

        // Callback entries contribute only their insert-select and after-insert-select values.
        for (CallbackXMLNode callbackXMLNode : _loaderXMLNode.getCallbacksXMLNodeList()) {
            canRunInParallel |= Objects.requireNonNullElse(callbackXMLNode.getDegreeOfParallelismForInsertSelect(), 1) > 1;
            canRunInParallel |= Objects.requireNonNullElse(callbackXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback(), 1) > 1;
        }

        // Table entries contribute only their FK-enable value.
        for (LoaderTableXMLNode tableXMLNode : _loaderXMLNode.getLoaderTablesXMLNodeList()) {
            canRunInParallel |= Objects.requireNonNullElse(tableXMLNode.getDegreeOfParallelismForFKEnable(), 1) > 1;
        }

        return canRunInParallel;
    }


}
