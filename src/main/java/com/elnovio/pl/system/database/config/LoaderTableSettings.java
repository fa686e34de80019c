/*
 * Holds the loader settings for one table: degrees of parallelism for foreign-key enabling and row
 * counts, an index-drop mode, and per-index settings. The per-index settings are read from the
 * loader XML configuration when the object is constructed. A null per-table value is not resolved
 * at construction; the database-wide loader configuration is read again on every getter call.
 * Index lookups build a "table:columns" key, and a lookup that matches no configured entry gets a
 * new default LoaderIndexSettings. Both construction and the getters read DatabaseDependencies, so
 * that configuration must be available first.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.LoaderDropIndexType;
import com.elnovio.pl.system.server.config.database.LoaderIndexXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderTableXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderXMLNode;

import gw.util.CiHashMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;

//Holds the Loader Table settings for the particular table
public class LoaderTableSettings {

  private final String _name;
  
  /**
   * A null here or in _dopRowCounts means the value comes from the global loader configuration
   * each time it is asked for.
   */
  private final Integer _dopFKEnable;
  private final Integer _dopRowCounts;
  private final LoaderDropIndexType _dropIndexes;
  /**
   * Filled only by buildConfiguration, keyed by the name each LoaderIndexSettings reports for
   * itself.
   */
  private final Map<String,LoaderIndexSettings> _loaderIndexSettingsMap  = new CiHashMap<String, LoaderIndexSettings>();
  
  public LoaderTableSettings(String tableName, Integer dopFKEnable, Integer dopRowCounts, LoaderDropIndexType dropIndexes)
    throws ExceptionInInitializerError {
    _name = tableName ;
    _dopFKEnable = dopFKEnable;
    _dropIndexes = dropIndexes;
    _dopRowCounts = dopRowCounts;
    // Must run last, because buildConfiguration matches XML nodes by getName(), which reads _name.
    buildConfiguration();
  }

  public String getName() {
    return _name;
  }

  public int getDegreeOfParallelismForFKEnable(){
    if( _dopFKEnable == null){
      LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForFKEnable();
    }
    return _dopFKEnable ;
  }
  public int getDegreeOfParallelismForTableRowCounts(){
    if( _dopRowCounts == null){
      LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForTableRowCounts();
    }
    return _dopRowCounts ;
  }
  public LoaderDropIndexType getDropAllIndexesRawValue(){     
    return _dropIndexes;
  }
  /**
   * The global setting decides first: disable gives false and enable_all gives true. Any other
   * global value defers to this table, which drops indexes only if its own value is enable_all; a
   * null table value gives false.
   */
  public boolean getDropAllIndexes() {
    LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
    switch( lc.getDropDeferrableIndexesRawValue()){
      case disable:
        return false;
      case enable_all:
        return true;
      default:
        return _dropIndexes != null && _dropIndexes == LoaderDropIndexType.enable_all;
    }
  }
  
  /**
   * The key must match the name LoaderIndexSettings stores under for a hit. A miss returns a new
   * object with a null third argument, which is not cached, so repeated misses give distinct
   * instances.
   */
  public LoaderIndexSettings getLoaderSettingsForIndex(String tableName, String columnNames){
    String indexName = tableName + ':' + LoaderIndexSettings.parseColumnNamesForIndex(columnNames);
    LoaderIndexSettings lis = _loaderIndexSettingsMap.get(indexName);
    if( lis != null ){
      return lis;
    }
    return new LoaderIndexSettings(tableName, columnNames, null);
  }
  
  /**
   * Joins the columns with commas, for example {"A","B"} becomes "A,B". An empty array throws
   * ArrayIndexOutOfBoundsException at the final append.
   */
  public LoaderIndexSettings getLoaderSettingsForIndex(String tableName, String[] indexColumns){
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i< indexColumns.length - 1 ; i++){
      sb.append(indexColumns[i]);
      sb.append(",");
    }
    sb.append(indexColumns[indexColumns.length - 1]);
    return getLoaderSettingsForIndex(tableName, sb.toString());
  }
   
  /**
   * Uses the first table node whose name is exactly equal to this table's name and then stops, so
   * later nodes with the same name are ignored. Every configured index is created with true as its
   * third argument.
   */
  private void buildConfiguration(){
    LoaderXMLNode loaderXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode();
    for( LoaderTableXMLNode tableXMLNode : loaderXMLNode.getLoaderTableXMLNodeList() ){
      if( Objects.equals(tableXMLNode.getName(), getName()) ) {
        PLLoggerCategory.SERVER_DATABASE_STAGING.warn("Adding configuration for indexes for table for " + getName() );
        List<LoaderIndexXMLNode> loaderIndexXMLNodeList = tableXMLNode.getLoaderIndexXMLNodeList();
        if( loaderIndexXMLNodeList != null ) {
          for (LoaderIndexXMLNode txm : loaderIndexXMLNodeList) {
             LoaderIndexSettings lis = new LoaderIndexSettings( getName(), txm.getColumns(), true);
            // Two index nodes that yield the same name leave only the later one in the map.
            _loaderIndexSettingsMap.put(lis.getName(), lis);
          }
        }
        return;
      }
    }
  }

}
