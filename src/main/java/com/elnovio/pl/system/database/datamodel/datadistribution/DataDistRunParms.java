/*
 * Holds the settings of one data-distribution run: a description, one on/off flag per kind of
 * distribution, whether every table is analyzed or a named set, a thread count, and per-table maps
 * of the columns chosen for several distribution kinds. Defaults come from field initializers:
 * every collect flag starts true except assignable-by-date, analyzeAllTables is true, the thread
 * count is 16 and the table set is empty. The six MultiValueMap fields are transient, so they are
 * not serialized and come back null after deserialization; only addToDateBinnedDistsMap recreates
 * its map. Getters return the live set and maps and setters store the given references, so changes
 * made through either side are shared.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * Holds the parameters for a data distribution job.  Gets initialized with default values only
 * when it is created.
 */
public class DataDistRunParms implements Serializable {

  /**
   * The constructor fills this with prompt text rather than a real description; it stays that way
   * until setDescription is called.
   */
  private String _description;

  private boolean _collectArrayDistributions = true;
  private boolean _collectBlobColumnDistributions = true;
  private boolean _collectClobColumnDistributions = true;
  private boolean _collectForeignKeyDistributions = true;
  private boolean _collectTypeKeyDistributions = true;
  private boolean _collectAssignableForeignKeyDistributions = true;
  private boolean _collectBeanVersionDistributions = true;
  private boolean _collectStagingTableDistributions = true;
  private boolean _collectTypeListTableDistribution = true;
  /**
   * The only collect flag whose default is false.
   */
  private boolean _collectAssignableDistributionsByDate = false;
  private boolean _collectAdHocDistributions = true;
  private boolean _collectMinAndMaxDates = true;
  private boolean _collectAppSpecificDistributions = true;
  private boolean _collectBooleanDistributions = true;
  private boolean _collectValueGroupDistributions = true;
  private boolean _collectDateBinnedDistributions = true;
  private boolean _collectNullableColumnDistributions = true;
  private boolean _collectDateAnalysisDistributions = true;

  private boolean _analyzeAllTables = true;

  /**
   * Boxed, so setNumThreads can store null; starts at 16.
   */
  private Integer _numThreads = 16;

  /**
   * Not transient, so unlike the maps below it survives serialization; starts empty.
   */
  private Set<String> _tablesToAnalyze = new HashSet<String>();

  //maps table names to a list of the boolean column names that were configured to be collected
  private transient MultiValueMap _booleanColDistsMap = new MultiValueMap();

  //maps table names to a list of the columns/groups that were configured to be collected
  private transient MultiValueMap _valueGroupDistsMap = new MultiValueMap();

  //maps  table names to a list of the nullable column names that were configured to be collected
  private transient MultiValueMap _nullableColDistsMap = new MultiValueMap();

  //maps table names to the column names configured for day-based and for hour-based row analysis
  private transient MultiValueMap _dateAnalysisColDistsMap = new MultiValueMap();
  /**
   * Kept apart from the day-based map so a table's hour-based columns are listed separately.
   */
  private transient MultiValueMap _hourAnalysisColDistsMap = new MultiValueMap();

  //maps table names to their date binned distribution requests
  private transient MultiValueMap _dateBinnedDistsMap = new MultiValueMap();

  /**
   * The field initializers have already set every default by the time this body runs.
   */
  public DataDistRunParms() {
    // default description
    _description = "Enter company name, production or test, etc.";
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public boolean isCollectArrayDistributions() {
    return _collectArrayDistributions;
  }

  public void setCollectArrayDistributions(boolean collectArrayDistributions) {
    _collectArrayDistributions = collectArrayDistributions;
  }

  public boolean isCollectBlobColumnDistributions() {
    return _collectBlobColumnDistributions;
  }

  public void setCollectBlobColumnDistributions(boolean collectBlobColumnDistributions) {
    _collectBlobColumnDistributions = collectBlobColumnDistributions;
  }

  public boolean isCollectClobColumnDistributions() {
    return _collectClobColumnDistributions;
  }

  public void setCollectClobColumnDistributions(boolean collectClobColumnDistributions) {
    _collectClobColumnDistributions = collectClobColumnDistributions;
  }

  public boolean isCollectForeignKeyDistributions() {
    return _collectForeignKeyDistributions;
  }

  public void setCollectForeignKeyDistributions(boolean collectForeignKeyDistributions) {
    _collectForeignKeyDistributions = collectForeignKeyDistributions;
  }

  public boolean isCollectTypeKeyDistributions() {
    return _collectTypeKeyDistributions;
  }

  public void setCollectTypeKeyDistributions(boolean collectTypeKeyDistributions) {
    _collectTypeKeyDistributions = collectTypeKeyDistributions;
  }

  public boolean isCollectAssignableForeignKeyDistributions() {
    return _collectAssignableForeignKeyDistributions;
  }

  public void setCollectAssignableForeignKeyDistributions(boolean collectAssignableForeignKeyDistributions) {
    _collectAssignableForeignKeyDistributions = collectAssignableForeignKeyDistributions;
  }

  public boolean isCollectBeanVersionDistributions() {
    return _collectBeanVersionDistributions;
  }

  public void setCollectBeanVersionDistributions(boolean collectBeanVersionDistributions) {
    _collectBeanVersionDistributions = collectBeanVersionDistributions;
  }

  public boolean isCollectAdHocDistributions() {
    return _collectAdHocDistributions;
  }

  public void setCollectAdHocDistributions(boolean collectAdHocDistributions) {
    _collectAdHocDistributions = collectAdHocDistributions;
  }

  public boolean isCollectStagingTableDistributions() {
    return _collectStagingTableDistributions;
  }

  public void setCollectStagingTableDistributions(boolean collectStagingTableDistributions) {
    _collectStagingTableDistributions = collectStagingTableDistributions;
  }

  public boolean isCollectTypeListTableDistribution() {
    return _collectTypeListTableDistribution;
  }

  public void setCollectTypeListTableDistribution(boolean collectTypeListTableDistribution) {
    _collectTypeListTableDistribution = collectTypeListTableDistribution;
  }

  public boolean isCollectMinAndMaxDates() {
    return _collectMinAndMaxDates;
  }

  public void setCollectMinAndMaxDates(boolean collectMinAndMaxDates) {
    _collectMinAndMaxDates = collectMinAndMaxDates;
  }

  public boolean isAnalyzeAllTables() {
    return _analyzeAllTables;
  }

  public void setAnalyzeAllTables(boolean analyzeAllTables) {
    _analyzeAllTables = analyzeAllTables;
  }

  public boolean isCollectAssignableDistributionsByDate() {
    return _collectAssignableDistributionsByDate;
  }

  public boolean isCollectAppSpecificDistributions() {
    return _collectAppSpecificDistributions;
  }

  public void setCollectAppSpecificDistributions(boolean collectAppSpecificDistributions) {
    _collectAppSpecificDistributions = collectAppSpecificDistributions;
  }

  public void setCollectAssignableDistributionsByDate(boolean collectAssignableDistributionsByDate) {
    _collectAssignableDistributionsByDate = collectAssignableDistributionsByDate;
  }

  public boolean isCollectBooleanDistributions()
  {
    return _collectBooleanDistributions;
  }

  public boolean isCollectValueGroupDistributions()
  {
    return _collectValueGroupDistributions;
  }

  public void setCollectBooleanDistributions(boolean collectBooleanDistributions)
  {
    _collectBooleanDistributions = collectBooleanDistributions;
  }

  public void setCollectValueGroupDistributions(boolean collectValueGroupDistributions)
  {
    _collectValueGroupDistributions = collectValueGroupDistributions;
  }

  public boolean isCollectDateBinnedDistributions()
  {
    return _collectDateBinnedDistributions;
  }

  public void setCollectDateBinnedDistributions(boolean collectDateBinnedDistributions)
  {
    _collectDateBinnedDistributions = collectDateBinnedDistributions;
  }
  
  public boolean isCollectNullableColumnDistributions()
  {
    return _collectNullableColumnDistributions;
  }

  public void setCollectNullableColumnDistributions(boolean collectNullableColumnDistributions)
  {
    _collectNullableColumnDistributions = collectNullableColumnDistributions;
  }

  public boolean isCollectDateAnalysisDistributions() {
    return _collectDateAnalysisDistributions;
  }

  public void setCollectDateAnalysisDistributions(boolean collectDateAnalysisDistributions) {
    _collectDateAnalysisDistributions = collectDateAnalysisDistributions;
  }

  /**
   * Returns the live map, which is null after deserialization because the field is transient.
   */
  public MultiValueMap getDateAnalysisColDistsMap() {
    return _dateAnalysisColDistsMap;
  }

  /**
   * Stores the reference as given, so a null argument leaves this map null and the getter then
   * returns null.
   */
  public void setDateAnalysisColDistsMap(MultiValueMap dateAnalysisColDistsMap) {
    _dateAnalysisColDistsMap = dateAnalysisColDistsMap;
  }

  public MultiValueMap getHourAnalysisColDistsMap() {
    return _hourAnalysisColDistsMap;
  }

  public void setHourAnalysisColDistsMap(MultiValueMap hourAnalysisColDistsMap) {
    _hourAnalysisColDistsMap = hourAnalysisColDistsMap;
  }

  public MultiValueMap getNullableColDistsMap()
  {
    return _nullableColDistsMap;
  }

  public void setNullableColDistsMap(MultiValueMap nullableColDistsMap)
  {
    _nullableColDistsMap = nullableColDistsMap;
  }

  public Set<String> getTablesToAnalyze() {
    return _tablesToAnalyze;
  }

  /**
   * Replaces the set with the caller's own instance; no copy is made.
   */
  public void setTablesToAnalyze(Set<String> tablesToAnalyze) {
    _tablesToAnalyze = tablesToAnalyze;
  }

  public MultiValueMap getValueGroupDistsMap()
  {
    return _valueGroupDistsMap;
  }

  public void setValueGroupDistsMap(MultiValueMap valueGroupDistsMap)
  {
    _valueGroupDistsMap = valueGroupDistsMap;
  }

  public MultiValueMap getBooleanColDistsMap()
  {
    return _booleanColDistsMap;
  }

  public void setBooleanColDistsMap(MultiValueMap booleanColDistsMap)
  {
    _booleanColDistsMap = booleanColDistsMap;
  }

  /**
   * Returns null if setNumThreads was given null.
   */
  public Integer getNumThreads() {
    return _numThreads;
  }

  public void setNumThreads(Integer numThreads) {
    _numThreads = numThreads;
  }

  public MultiValueMap getDateBinnedDistsMap()
  {
    // Returns the live map; after deserialization it is null until addToDateBinnedDistsMap
    // recreates it.
    return _dateBinnedDistsMap;
  }

  /**
   * Synchronized on this object, so concurrent adds do not interleave; it is the only method here
   * that takes that lock.
   */
  public synchronized void addToDateBinnedDistsMap(String table, DateBinnedDDRequest dbddr)
  {
    // transient field is null after deserialization
    if (_dateBinnedDistsMap == null)
      _dateBinnedDistsMap = new MultiValueMap();
    // MultiValueMap.put appends to the table's collection, so two requests added for table T both
    // remain under T.
    _dateBinnedDistsMap.put(table, dbddr);
  }
  
}
