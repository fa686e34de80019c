/*
 * Holds one table's statistics settings (sampling percentage, degree and action type) together
 * with registries of per-histogram and per-index settings. Histograms are keyed by name without
 * regard to case. Index settings are grouped under their lowercased first key column and matched
 * on the full column list, ignoring case. Lookups that take a default create and register a new
 * config when nothing matches, so repeated calls return the same object.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.server.config.TablestatisticsActionConfigType;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The TableStatisticsConfig contains the static statistics generation configuration information for 
 * a table.  
 */
public class TableStatisticsConfig {
  private String _name;
  private int _samplingPercentage;
  private int _degree;
  private TablestatisticsActionConfigType _actionConfigType;

  /**
   * Because the map is case-insensitive, adding a histogram whose name differs only in case
   * replaces the earlier entry.
   */
  private Map<String,HistogramStatisticsConfig> _histogramsByName = new CaseInsensitiveHashMap<String,HistogramStatisticsConfig>();
  
  /**
   * Several indexes can share a first column, so each key holds a list. Both adding and lookup
   * lowercase the key, which keeps grouping case-insensitive.
   */
  private ArrayListMultimap<String,IndexStatisticsConfig> _indexesByFirstKeyName = ArrayListMultimap.create();
  
  private DatabaseStatisticsConfig _databaseStatisticsConfig;

  
  public TableStatisticsConfig(String name, int samplingPercentage, int degree, TablestatisticsActionConfigType actionConfigType) {
    _name = name;
    _samplingPercentage = samplingPercentage;
    _degree = degree;
    _actionConfigType = actionConfigType;
  }

  
  public String getName() {
    return _name;
  }


  public int getSamplingPercentage() {
    return _samplingPercentage;
  }


  public int getDegree() {
    return _degree;
  }
  
  
  public TablestatisticsActionConfigType getActionConfigType() {
    return _actionConfigType;
  }

  
  /**
   * The multimap's values span every first-column group, so this covers all registered index
   * configs.
   */
  public Collection<IndexStatisticsConfig> getIndexStatisticsConfigs() {
    return _indexesByFirstKeyName.values();
  }
  
  
  public Collection<HistogramStatisticsConfig> getHistogramStatisticsConfigs() {
    return _histogramsByName.values();
  }

  
  protected void setDatabaseStatisticsConfig(DatabaseStatisticsConfig databaseStatisticsConfig) {
    _databaseStatisticsConfig = databaseStatisticsConfig;
  }
  
  
  public void addHistogramStatisticsConfig(HistogramStatisticsConfig histogramStatisticsConfig) {
    _histogramsByName.put(histogramStatisticsConfig.getName(), histogramStatisticsConfig);
  }
  
  
  /**
   * Clients of this call want to not create a new, default config in the case that one is not present.
   */
  public HistogramStatisticsConfig getDeclaredHistogramStatisticsConfig(String histogramName, int defaultNumBuckets) {
    // Returns null when no histogram of that name was added; defaultNumBuckets is not read here.
    return _histogramsByName.get(histogramName);
  }

  
  public HistogramStatisticsConfig getHistogramStatisticsConfig(String histogramName, int defaultNumBuckets) {
    HistogramStatisticsConfig histogramStatisticsConfig = _histogramsByName.get(histogramName);
    if (histogramStatisticsConfig == null) {
      // The new histogram takes this table's sampling percentage and degree. Index defaults
      // instead take the caller's sampling percentage.
      histogramStatisticsConfig = new HistogramStatisticsConfig(histogramName, _samplingPercentage, _degree, defaultNumBuckets);
      addHistogramStatisticsConfig(histogramStatisticsConfig);
    }
    return histogramStatisticsConfig;
  }
  
  
  public void addIndexStatisticsConfig(IndexStatisticsConfig indexStatisticsConfig) {
    // Assumes at least one key column; an empty array throws ArrayIndexOutOfBoundsException.
    String firstKeyColumn = indexStatisticsConfig.getKeyColumnNames()[0];
    _indexesByFirstKeyName.put(firstKeyColumn.toLowerCase(), indexStatisticsConfig);
  }

  
  public IndexStatisticsConfig getIndexStatisticsConfig(DBColumnBasedIndex columnBasedIndex, int defaultSamplingPercentage) {
    DBKeyColumn[] keyColumns = columnBasedIndex.getKeyColumns();
    String[] keyColumnNames = new String[keyColumns.length];
    for (int ctr = 0; ctr < keyColumns.length; ctr++) {
      DBKeyColumn keyColumn = keyColumns[ctr];
      keyColumnNames[ctr] = keyColumn.getName();
    }
    
    return getIndexStatisticsConfig(keyColumnNames, defaultSamplingPercentage);
  }

  
  public IndexStatisticsConfig getIndexStatisticsConfig(DBPrimaryKey primaryKey, int defaultSamplingPercentage) {
    // Only the column from getKeyColumn is used, so the lookup is made with a one-column key.
    String[] keyColumnNames = new String[]{primaryKey.getKeyColumn().getName()};    
    return getIndexStatisticsConfig(keyColumnNames, defaultSamplingPercentage);
  }
  
  
  private IndexStatisticsConfig getIndexStatisticsConfig(String[] keyColumnNames, int defaultSamplingPercentage) {
    String firstKeyColumn = keyColumnNames[0];
    // ArrayListMultimap.get returns an empty list rather than null for an unknown key, so the size
    // test is what detects the absent case.
    List<IndexStatisticsConfig> indexes = _indexesByFirstKeyName.get(firstKeyColumn.toLowerCase());

    if (indexes == null || indexes.size() == 0) {
      IndexStatisticsConfig indexStatisticsConfig = new IndexStatisticsConfig(keyColumnNames, defaultSamplingPercentage, _degree);
      // Stores under the same lowercased key that addIndexStatisticsConfig would use.
      _indexesByFirstKeyName.put(firstKeyColumn.toLowerCase(), indexStatisticsConfig);
      return indexStatisticsConfig;
    }
    
    indexloop:
    for (IndexStatisticsConfig indexConfig : indexes) {
      String[] configKeyColumnNames = indexConfig.getKeyColumnNames();
      // Column counts must be equal, so a stored (A,B) never matches a requested (a,b,c).
      if (configKeyColumnNames.length != keyColumnNames.length)
        continue;
      
      for (int keyCtr = 0; keyCtr < configKeyColumnNames.length; keyCtr++) {
        String configKeyColumnName = configKeyColumnNames[keyCtr];
        String keyColumnname = keyColumnNames[keyCtr];
        // For example, stored (Acct,Date) matches requested (acct,date). A request for (acct,type)
        // fails at the second position and moves on to the next config.
        if (!configKeyColumnName.equalsIgnoreCase(keyColumnname))
          continue indexloop;
        
        // a full match 
        if (keyCtr == configKeyColumnNames.length - 1)
          return indexConfig;
      }
    }
    
    // Reached when no config under that first column has the same columns. For example, a stored
    // (acct) and a requested (acct,date) leave a second entry under "acct".
    IndexStatisticsConfig indexStatisticsConfig = new IndexStatisticsConfig(keyColumnNames, defaultSamplingPercentage, _degree);
    addIndexStatisticsConfig(indexStatisticsConfig);
    return indexStatisticsConfig;
  }
}
