package com.elnovio.pl.system.database.config;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.CallbackXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderDropIndexType;
import com.elnovio.pl.system.server.config.database.LoaderTableXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderXMLNode;

import gw.util.CiHashMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import typekey.LoadStepType;

/**
 * Util class that keeps track of LoaderConfiguration information stored within the
 * database.xml. It outputs preferences for a given callback step or table.
 */
public class LoaderConfiguration {

  /**
   * Kept so that isLoaderRunningInParallel can read the raw root, callback and table values
   * instead of the resolved settings.
   */
  private final LoaderXMLNode _loaderXMLNode;
  
  /**
   * Root-level defaults. The int getters below unbox them, so they must be non-null whenever they
   * are read.
   */
  private Integer _dopBeforeGenIdsCallback;
  private Integer _dopBeforeInsertSelectCallback;
  private Integer _dopAfterInsertSelectCallback;
  private Integer _dopInsertSelect;
  private Integer _dopFKEnable;
  private Integer _dopRowCounts;
  private Integer _numThreadsIntegrityChecking;
  /**
   * May be null. getDropDeferrableIndexesRawValue reads null as disable.
   */
  private LoaderDropIndexType _dropDeferrableIndexes;
  
  /**
   * Keyed by callback or table name and filled only in the constructor.
   */
  private final Map<String, LoaderCallbackSettings> _loaderCallbackSettingsMap = new CiHashMap<String, LoaderCallbackSettings>();
  private final Map<String, LoaderTableSettings> _loaderTableSettingsMap = new CiHashMap<String, LoaderTableSettings>();


  /**
   * If no specific callback or table contains important overriding variables, these
   * global value will be set. The values will be the original value and should not be null.
   * @param loaderXMLNode the database configuration.
   */
  public LoaderConfiguration(final LoaderXMLNode loaderXMLNode) {
    _loaderXMLNode = loaderXMLNode;
    _dopBeforeGenIdsCallback = loaderXMLNode.getDegreeOfParallelismForBeforeGenIdsCallback();
    _dopBeforeInsertSelectCallback = loaderXMLNode.getDegreeOfParallelismForBeforeInsertSelectCallback();
    _dopAfterInsertSelectCallback = loaderXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback();
    _dopInsertSelect = loaderXMLNode.getDegreeOfParallelismForInsertSelect();
    _dopFKEnable = loaderXMLNode.getDegreeOfParallelismForFKEnable();
    _dopRowCounts = loaderXMLNode.getDegreeOfParallelismForTableRowCounts();
    _dropDeferrableIndexes = loaderXMLNode.getDropDeferrableIndexes();
    _numThreadsIntegrityChecking = loaderXMLNode.getNumberOfThreadsForIntegrityChecking();
    final List<CallbackXMLNode> callbackXMLNodeList = loaderXMLNode.getCallbackXMLNodeList();
    // A missing callback or table list leaves the map empty, so every lookup falls back to the
    // root values.
    if (callbackXMLNodeList != null) {
      for (CallbackXMLNode cxm : callbackXMLNodeList) {
        // A later callback with the same name replaces the earlier entry.
        _loaderCallbackSettingsMap.put(cxm.getName(), new LoaderCallbackSettings(
                cxm.getName(),
                cxm.getDegreeOfParallelismForBeforeGenIdsCallback(),
                cxm.getDegreeOfParallelismForBeforeInsertSelectCallback(),
                cxm.getDegreeOfParallelismForAfterInsertSelectCallback(),
                cxm.getDegreeOfParallelismForInsertSelect()));
      }
    }
    final List<LoaderTableXMLNode> loaderTableXMLNodeList = loaderXMLNode.getLoaderTableXMLNodeList();
    if (loaderTableXMLNodeList != null) {
      for (LoaderTableXMLNode txm : loaderTableXMLNodeList) {
        // A later table with the same name replaces the earlier entry.
        _loaderTableSettingsMap.put(txm.getName(), new LoaderTableSettings(
                txm.getName(),
                txm.getDegreeOfParallelismForFKEnable(),
                txm.getDegreeOfParallelismForTableRowCount(),
                txm.getDropAllIndexes()));
      }
    }
  }


  /**
   * Degree of parallelism for a before gen ids callback that doesn't contain its own DOP value.
   * @return The DOP for a before gen ids callback.
   */
  public int getDegreeOfParallelismForBeforeGenIdsCallback() {
    return _dopBeforeGenIdsCallback;
  }

  /**
   * Degree of parallelism for a before insert select callback that doesn't contain its own DOP value.
   * @return The DOP for a before insert select callback.
   */
  public int getDegreeOfParallelismForBeforeInsertSelectCallback() {
    return _dopBeforeInsertSelectCallback;
  }

  /**
   * Degree of parallelism for a after insert select callback that doesn't contain its own DOP value.
   * @return The DOP for a after insert select callback.
   */
  public int getDegreeOfParallelismForAfterInsertSelectCallback() {
    return _dopAfterInsertSelectCallback;
  }

  /**
   * Degree of parallelism for foreign key enabling step of tables that don't contain their own DOP value.
   * @return The DOP to enable the foreign keys.
   */
  public int getDegreeOfParallelismForFKEnable() {
    return _dopFKEnable;
  }

  /**
   * Degree of parallelism for collecting the number of rows step of tables that don't contain their own DOP value.
   * @return The DOP to collect the number of rows.
   */
  public int getDegreeOfParallelismForTableRowCounts() {
    return _dopRowCounts;
  }

  /**
   * Degree of parallelism for insert selects of callbacks that don't contain their own DOP value.
   * @return The DOP for insert selects.
   */
  public int getDegreeOfParallelismForInsertSelect() {
    return _dopInsertSelect;
  }

  /**
   * Number of threads for integrity checking.
   * @return The number of threads for integrity checking.
   */
  public int getNumberOfThreadsForIntegrityChecking() {
    return _numThreadsIntegrityChecking;
  }

  /**
   * Whether the deferrable indexes should be dropped.
   * @return The raw value of LoaderDropIndexType as defined in the XSD.
   */
  public LoaderDropIndexType getDropDeferrableIndexesRawValue() {
    // Set default value to disable, if null
    if (_dropDeferrableIndexes == null) {
      // A missing root value therefore disables index dropping entirely, whatever the table or
      // index settings say.
      return LoaderDropIndexType.disable;
    }
    return _dropDeferrableIndexes;
  }

  /**
   * Gets a Loader callback step that contains specific parameter values.
   * If the callback is not found, it will get
   * the setting that was defined in the root Loader node.
   * @param callback the name of the loader callback.
   * @return A LoaderCallbackSettings object that can be used to get values for a given Loader Callback step.
   */
  @VisibleForTesting
  public LoaderCallbackSettings getLoaderForCallback(final String callback) {
    // A hit returns the single instance built in the constructor.
    final LoaderCallbackSettings lcs = _loaderCallbackSettingsMap.get(callback);
    if (lcs != null) {
      return lcs;
    }

    // A miss builds a new settings object on every call, taken from the root loader node of the
    // current global database configuration and never cached. Its null DOPs resolve again through
    // the global configuration.
    final LoaderXMLNode loaderXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode();
    return new LoaderCallbackSettings(callback,
            loaderXMLNode.getDegreeOfParallelismForBeforeGenIdsCallback(),
            loaderXMLNode.getDegreeOfParallelismForBeforeInsertSelectCallback(),
            loaderXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback(),
            loaderXMLNode.getDegreeOfParallelismForInsertSelect());
  }

  /**
   * Gets a Loader table that contains specific parameter values. If the table is not found,
   * it will get the setting that was defined in the root Loader node.
   * @param tableName the name of the table to search specific instructions for.
   * @return A LoaderTableSettings object that can be used to get values for a given LoaderTableSettings.
   */
  public LoaderTableSettings getLoaderForTable(final String tableName) {
    final LoaderTableSettings lts = _loaderTableSettingsMap.get(tableName);
    if (lts != null) {
      return lts;
    }

    final LoaderXMLNode loaderXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode();
    // A name match ignoring case against the current configuration's table list. This list must be
    // non-null here.
    for (LoaderTableXMLNode loaderTable : loaderXMLNode.getLoaderTableXMLNodeList()) {
      if (loaderTable.getName().equalsIgnoreCase(tableName)) {
        return new LoaderTableSettings(loaderTable.getName(),
                loaderTable.getDegreeOfParallelismForFKEnable(),
                loaderTable.getDegreeOfParallelismForTableRowCount(),
                loaderTable.getDropAllIndexes());
      }
    }

    // When no table matches, root values apply, and the root drop-deferrable setting is used as
    // the table's drop-all value.
    return new LoaderTableSettings(tableName,
            loaderXMLNode.getDegreeOfParallelismForFKEnable(),
            loaderXMLNode.getDegreeOfParallelismForTableRowCounts(),
            loaderXMLNode.getDropDeferrableIndexes());
  }

  /**
   * Gets the degree of parallelism setting of the current loader step.
   * If the current database is not Oracle, 1 will be returned.
   * If LoadStepType is null or not a callback or insert select step, 1 will be returned.
   * If there are no DOP settings for the loader callback, the root Loader settings are used.
   * @param stepType the type of step you would like to parallelize.
   * @param loaderCallbackName the callback that is going to be run.
   * @return integer to specify the degree of parallelism of a step.
   */
  public int getDegreeOfParallelism(
      final LoadStepType stepType,
      final String loaderCallbackName) {

    // Stays 1 for non-Oracle databases, for a null step type and for every step type other than
    // the four below.
    int dop = 1;

    if( DBType.getCurrentType().isOracle() ) {

      // Looked up even when stepType is null, in which case the result is not used.
      final LoaderCallbackSettings lcs = getLoaderForCallback(loaderCallbackName);

      if( stepType != null ) {
        if( stepType.equals(LoadStepType.TC_LCBEFOREIDGENERATION) ) {
          dop = lcs.getDegreeOfParallelismForBeforeGenIdsCallback();
        }
        else if( stepType.equals(LoadStepType.TC_LCBEFOREINSERTSELECT) ) {
          dop = lcs.getDegreeOfParallelismForBeforeInsertSelectCallback() ;
        }
        else if( stepType.equals(LoadStepType.TC_INSERTSELECTS) ) {
          dop = lcs.getDegreeOfParallelismForInsertSelect();
        }
        else if( stepType.equals(LoadStepType.TC_LCAFTERINSERTSELECT) ) {
          dop = lcs.getDegreeOfParallelismForAfterInsertSelectCallback();
        }
      }
    }

    return dop;
  }

  /**
   * Check if Loader is running in parallel.
   *
   * @return boolean : whether the Bulk Loader can run in parallel
   */
  public boolean isLoaderRunningInParallel() {
    // True if any checked DOP is above 1. Example: root insert-select 1 and one callback with
    // insert-select 4 gives true. The before-gen-ids, before-insert-select and row-count DOPs are
    // not considered.
    boolean canRunInParallel = false;

    // verify the root-level dops
    canRunInParallel |= _loaderXMLNode.getDegreeOfParallelismForInsertSelect() > 1;
    canRunInParallel |= _loaderXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback() > 1;
    canRunInParallel |= _loaderXMLNode.getDegreeOfParallelismForFKEnable() > 1;

    // verify the callback-level dops
    for (CallbackXMLNode callbackXMLNode : _loaderXMLNode.getCallbackXMLNodeList()) {
      // Each callback's own values are checked as written in the XML. An absent value counts as 1,
      // as the root value it falls back to is checked above.
      canRunInParallel |= Objects.requireNonNullElse(callbackXMLNode.getDegreeOfParallelismForInsertSelect(), 1) > 1;
      canRunInParallel |= Objects.requireNonNullElse(callbackXMLNode.getDegreeOfParallelismForAfterInsertSelectCallback(), 1) > 1;
    }

    // verify the table-level dops
    for (LoaderTableXMLNode tableXMLNode : _loaderXMLNode.getLoaderTableXMLNodeList()) {
      canRunInParallel |= Objects.requireNonNullElse(tableXMLNode.getDegreeOfParallelismForFKEnable(), 1) > 1;
    }

    return canRunInParallel;
  }
}
