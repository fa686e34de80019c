/*
 * Loads comma-separated zone data for a country into the zone and zone-link tables, and empties
 * those tables, in either staging or production form. The public entry points check the country
 * code against the Country typelist and the zone configuration. They then pass each data line to
 * InsertZoneTransaction and InsertZoneLinkTransaction, which gather rows; a batch is committed
 * whenever it reaches COMMIT_SIZE and once more at the end. The staging path reads the data twice:
 * first all zones plus one country zone, then all links, pruning duplicates after each pass.
 * Commits and deletes run in the current session when one is open, otherwise through the
 * transaction manager.
 */
package gw.api.webservice.zone;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.util.FileUtil;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.tableImport.TableImportImpl;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The ZoneImportHelper imports zones into the OOTB zone tables from zone data.
 */
public class ZoneImportHelper {
  /**
   * Row count at which a pending batch is committed; it is also passed to each insert transaction
   * as its commit size.
   */
  public static final int COMMIT_SIZE = 1000;

  /**
   * Rejects an unknown country code before any table is touched, then always uses the two-phase
   * loader rather than the single-pass importZoneData.
   */
  public static int importToStaging(String countryCode, String zoneData, boolean clearStaging) throws SOAPException {  
    Country country = Country.getTypeKey(countryCode);
    if (country == null) {
      throw new SOAPException("The specified country is not defined.");
    }
    return importZoneDataToStagingTwoPhase(country, zoneData, clearStaging);
  }

  /**
   * False when the Zone entity type is absent; importDefaultDataToProduction then returns without
   * touching any table.
   */
  public static boolean appSupportsZoneData() {
    return Zone.TYPE.get() != null;
  }

  /**
   * A non-null code must name a known country that also has a zone configuration, or a
   * SOAPException is thrown before anything is deleted; with a null country, clearTables deletes
   * rows for all countries.
   */
  public static void clearProductionTables(String countryCode) throws SOAPException {
    Country country = Country.getTypeKey(countryCode);
    if (countryCode!= null && country==null) {
      throw new SOAPException("The specified country is not defined.");
    }
    if (country!=null && !PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined().contains(country)){
      throw new SOAPException("The country does not have a zone configuration defined: "+country);
    }
    clearTables(country, false);
  }

  /**
   * Unlike clearProductionTables, this only checks that a non-null code names a known country; it
   * does not require a zone configuration.
   */
  public static void clearStagingTables(String countryCode) throws SOAPException {
    if (countryCode!=null && Country.getTypeKey(countryCode)==null){
      throw new SOAPException("The specified country is not defined.");
    }
    clearTables(Country.getTypeKey(countryCode), true);
  }

  /**
   * Loads the configured zone data files directly into the production zone tables.
   * @deprecated Please check documentation for loading zone data through staging table
   * @throws IOException the exception
   */
  @Deprecated
  @gw.lang.Deprecated("Please check documentation for loading zone data through staging table")
  public static void importDefaultDataToProduction() throws IOException{
    if (!appSupportsZoneData()) {
      return;
    }          

    try {
      // Production zones for every country are deleted first, so each configured country is loaded
      // from scratch.
      clearTables(null, false);
      for (Country country : PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined()) {
        CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
        String fileName = definition.getDataFileName();

        if (fileName!=null){
          File file = PLConfigResourceKeys.GEODATA_DIR.getDir().getFile(fileName);
          if ( file.exists() ) {
            getLogger().info("Importing zone data for "+country.getCode()
                +" country from file named "+fileName);
            String data = FileUtil.readFile(file);
            importZoneData(country, data, false, false);
          } else {
            getLogger().warn("Could not import zone data for "+country.getCode()
                +" country from file named "+fileName
                + " as the file does not exist.");
          }
        } else if (definition.getAllZoneTypes().isEmpty()) {
          importZoneData(country, "", false, false);
        }
      }
    } catch (IOException e) {
      // The failure is logged here and then passed on to the caller unchanged.
      getLogger().warn("Failed to load zone data", e);
      throw e;
    }
  }

  /**
   * This should only be used internally for elnovio testing because it bypasses
   * all integrity checking.
   * 
   * @param country the country the zone data belongs to
   * @param zoneData a string of lines of .CSV data.
   * @param isStaging true to import into the staging tables
   * @param clearStaging true to clear the staging tables first
   * @return the number of lines of data imported
   * @deprecated Please check documentation for loading zone data through staging table
   */
  @Deprecated
  @gw.lang.Deprecated("This should only be used internally for elnovio testing because it bypasses all integrity checking. Please check documentation for loading zone data through staging table")
  public static int importZoneData(Country country, String zoneData, boolean isStaging, boolean clearStaging) throws SOAPException {

    BufferedReader reader = null;     
    getLogger().debug("Begin zone data import...");
    // Checked before any clearing, so a country without zone configuration leaves the tables
    // untouched.
    checkCountryHasZoneConfigThrows(country);

    // Clearing applies only to staging; production tables are never cleared here, even when
    // clearStaging is true.
    if (isStaging && clearStaging) {
      clearTables(country, true);
    }   

    try{

      reader = new BufferedReader(new StringReader(zoneData));        
      int lineCount = 0;    

      // Single-pass mode gathers zones and links together; each link uses the zone ids that
      // transaction records as the line's zones are added.
      InsertZoneTransaction transaction = new InsertZoneTransaction(isStaging, country, COMMIT_SIZE);
      InsertZoneLinkTransaction linkTransaction = new InsertZoneLinkTransaction(isStaging, country, COMMIT_SIZE);

      long time = System.currentTimeMillis();
      String line; 

      while ((line = reader.readLine()) != null){                    
        if (skipline(line)) {
          continue;
        }
        insertZoneLine(transaction, linkTransaction, line, lineCount);                
        lineCount++;             
        // Batch size is measured by zone rows only; once reached, the zone batch is committed
        // before the link batch.
        if (transaction._rows.size()>=COMMIT_SIZE) {
          getLogger().debug("It took " + timeCheckPoint(time) + "ms to process " + transaction._rows.size());
          time = System.currentTimeMillis();
          commit (transaction);
          commit(linkTransaction, lineCount);            
          getLogger().debug("Stored " + lineCount + " lines (" + line + ")." );
        }                
      }   

      // The country zone is added when at least one data line was read, or when no zone types are
      // configured. For example, empty data with two zone types configured adds nothing and
      // returns 0, while three data lines return 4 because insertCountryZone adds one.
      if (    (lineCount > 0) 
          ||  (PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country).getAllZoneTypes().isEmpty() )) {
        lineCount = insertCountryZone(country, lineCount, transaction);        
      }   

      // Flushes whatever is left below COMMIT_SIZE, including the country zone.
      commit(transaction);
      commit(linkTransaction, lineCount);

      return lineCount;
    } catch (Exception e) {
      e.printStackTrace();
      throw new SOAPException(e.getMessage());
    } finally {
      // Runs whether or not the import succeeded; a failure to close replaces any earlier
      // exception with a SOAPException.
      closeReader(reader);
      getLogger().debug("End zone data import...");        
    }      
  }
  
  /**
   * True for blank lines and lines starting with '#'. A line with an escaped prefix is never
   * skipped; callers parse the line as read.
   */
  private static boolean skipline(String line) {
    if (line.startsWith("\\#") || line.startsWith("\\\\")) {
      return false;
    }
    // For example, "   " and "#A,B" are skipped, while "\#A,B" is passed on as data.
    return StringUtils.isBlank(line) || line.startsWith("#"); 
  }
  
  /**
   * Phase one adds every zone plus the country zone, commits, refreshes statistics and deletes
   * duplicate zones. Phase two re-reads the same string and adds links, then prunes duplicate
   * links. The returned value is the phase-two count of non-skipped lines, so it excludes the
   * country zone.
   */
  private static int importZoneDataToStagingTwoPhase(Country country, String zoneData, boolean clearStaging) throws SOAPException {
    BufferedReader reader = null;     
    getLogger().debug("Begin zone data import...");
    checkCountryHasZoneConfigThrows(country);

    if (clearStaging) {
      clearTables(country, true);
    }   

    long totalTime = System.currentTimeMillis();
    try{
      reader = new BufferedReader(new StringReader(zoneData));        
      int lineCount = 0;    

      //phase 1, insert the zones (including country zone), but not the links.
      InsertZoneTransaction transaction = new InsertZoneTransaction(true, country, COMMIT_SIZE);
      long time = 0;
      String line;     

      while ((line = reader.readLine()) != null){                    
        if (skipline(line)) {
          continue;
        }
        if (time==0) {
          time = System.currentTimeMillis();
        }
        // In staging, zones of a type the configuration marks unique are added on every line, even
        // when the code repeats; removeDuplicateZones deletes the repeats afterwards.
        insertZonesForLine(transaction, line, lineCount);
        lineCount++;             
        if (transaction._rows.size()>=COMMIT_SIZE) {
          time = 0;
          commit (transaction, lineCount);
          getLogger().debug("Stored " + lineCount + " lines (" + line + ")." );
        }                
      }   

      if (    (lineCount > 0) 
          ||  (PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country).getAllZoneTypes().isEmpty() )) {
        lineCount = insertCountryZone(country, lineCount, transaction);        
      }   

      commit(transaction, lineCount);
      updateStagingTableStats("inserting zones");
      // Runs only after the final zone commit, so the delete sees every zone row from this import.
      transaction.removeDuplicateZones();

      //phase 2, insert the links.
      InsertZoneLinkTransaction linkTransaction = new InsertZoneLinkTransaction(true, country, COMMIT_SIZE);
      // The first reader is fully consumed, so a new reader over the same string restarts at the
      // first line; lineCount restarts at 0 so that phase-two line numbers match phase-one data
      // lines.
      closeReader(reader);
      reader = new BufferedReader(new StringReader(zoneData));
      time = 0;
      lineCount = 0;
      while ((line = reader.readLine()) != null){                    
        if (skipline(line)) {
          continue;
        }
        if (time==0) {
          time = System.currentTimeMillis();
        }
        // Links are built from zone types and the line's column values, which are set on
        // linkTransaction for each line.
        insertZoneLinksForLine(linkTransaction, line, lineCount);
        lineCount++;             
        if (linkTransaction._rows.size()>=COMMIT_SIZE) {
          time = 0;
          commit (linkTransaction, lineCount);
          getLogger().debug("Stored " + lineCount + " lines (" + line + ")." );
        }                
      }  

      commit(linkTransaction, lineCount);
      updateStagingTableStats("inserting zone links");
      // Duplicate links are pruned only after the last link commit and the statistics update.
      linkTransaction.removeDuplicateZoneLinks();

      getLogger().info("Zone importing took " + timeCheckPoint(totalTime) + " ms.");

      return lineCount;
    } catch (Exception e) {
      e.printStackTrace();
      throw new SOAPException(e.getMessage());
    } finally {
      closeReader(reader);
      getLogger().debug("End zone data import...");        
    }
  }

  private static int insertCountryZone(Country country, int lineCount, InsertZoneTransaction transaction) throws Exception {
    lineCount++;
    transaction.addZone(lineCount, ZoneType.TC_COUNTRY.get(), false, country.getCode(), country.getCode());
    return lineCount;
  }

  /**
   * Called in each staging phase between inserting rows and removing duplicates.
   */
  private static void updateStagingTableStats(String afterAction) {
    //Update the statistics for the staging tables (only on Oracle)
    //after data has been added to them.
    if (DatabaseDependencies.getDatabase().getDBType()== DBType.ORACLE) {
      getLogger().info("Updating statistics on staging tables after " + afterAction);
      TableImportImpl tableImportImpl = new TableImportImpl();
      tableImportImpl.updateStatisticsOnStagingTables();
    }
  }

  /**
   * Both import paths call this before clearing or inserting anything.
   */
  private static void checkCountryHasZoneConfigThrows(Country country) throws SOAPException {
    if (!PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined().contains(country)){
      throw new SOAPException("The country does not have a zone configuration defined: "+country);
    }
  }

  /**
   * Builds two DELETE statements and runs them in one ActiveUserTransaction, links first and then
   * zones. With a country, a link is deleted when either end is a zone of that country, found by a
   * subquery on the zone table, so the links must go before the zones that subquery reads. Without
   * a country, both tables are emptied. Every exception is rethrown as a RuntimeException.
   */
  private static void clearTables(Country country, boolean isStaging) throws SOAPException {
    try{
      
      final String zoneLinkTableName = (isStaging ? getStagingTableName(ZoneLink.TYPE.get()) : getTableName(ZoneLink.TYPE.get()));
      final String zoneTableName = (isStaging ? getStagingTableName(Zone.TYPE.get()) : getTableName(Zone.TYPE.get()));

      // Staging links are matched through the zone PublicID column; production links are matched
      // through the zone ID column.
      final String idColName = (isStaging ? "PublicID" :  getColumnName(Zone.ID_PROP.get()));

      String deleteZoneLinksSQL = "DELETE FROM " + zoneLinkTableName;
      String deleteZonesSQL = "DELETE FROM " + zoneTableName;

      if (country!=null) {
        final String allZonesForCountrySQL = "SELECT " + idColName + " FROM " + zoneTableName + " WHERE " + getCompareEqualsCountrySQL(country, isStaging);

        deleteZoneLinksSQL +=
          " WHERE " + getColumnName(ZoneLink.ZONE1_PROP.get()) + " IN (" + allZonesForCountrySQL + ")" +
          " OR " + getColumnName(ZoneLink.ZONE2_PROP.get()) + " IN (" + allZonesForCountrySQL + ")";
        deleteZonesSQL += " WHERE " +  getCompareEqualsCountrySQL(country, isStaging); 
      }

      final String deleteZoneLinksSQL1 = deleteZoneLinksSQL;
      final String deleteZonesSQL1 = deleteZonesSQL;

      ActiveUserTransaction txn = new ActiveUserTransaction() {
          public void run() throws Exception {
            ZoneImportHelper.executeUpdate(deleteZoneLinksSQL1);
            ZoneImportHelper.executeUpdate(deleteZonesSQL1);
          }
      };
      // Reuses an open session rather than starting a new one.
      if (ServerDependencies.getTransactionManager().isSessionOpen()){
        txn.run();
      } else {
        ServerDependencies.getTransactionManager().execute(txn);
      }
    } catch (Exception e){
      throw new RuntimeException(e);
    }
  }

  /**
   * Staging rows hold the country as its quoted code, while production rows hold the typekey's
   * numeric id. For code US, staging compares the country column with 'US', while production
   * compares it with the resolved id.
   */
  private static String getCompareEqualsCountrySQL(Country country, boolean isStaging) {
    return isStaging ?
         getColumnName(Zone.COUNTRY_PROP.get()) + "='" + country.getCode() + "'"
     : getColumnName(Zone.COUNTRY_PROP.get()) + "=" + DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(country);
  }


  /**
   * Returns the milliseconds elapsed since the given start; reassigning the parameter has no
   * effect on the caller's variable.
   */
  private static long timeCheckPoint(long time) {
    long prev = time;
    time = System.currentTimeMillis();
    return time - prev;    
  }

  private static void commit(InsertTransaction transaction) throws Exception {
    commit(transaction, null);
  }

  /**
   * Runs the transaction inside an open session or a new one, then logs the row count. lineCount
   * only adds a "Line n" prefix to the log message; null omits it.
   */
  private static void commit(InsertTransaction transaction, Integer lineCount) throws Exception {
    long time = System.currentTimeMillis();

    // Taken before the run, so the log reports the size of the batch as it was submitted.
    int numRows =transaction._rows.size();

    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      transaction.run();
    } else {
      ServerDependencies.getTransactionManager().execute(transaction);
    }
    StringBuilder messasge = (lineCount==null ? new StringBuilder() : new StringBuilder("Line ").append(lineCount).append(" "));
    messasge.append("It took ").append(timeCheckPoint(time)).append("ms to commit ").append(numRows)
            .append(" rows for ").append(transaction.getName()).append(" transaction.");
    getLogger().info(messasge.toString());
  }


  /**
   * Accepts null, because the finally blocks call it even when no reader was created.
   */
  private static void closeReader(Reader reader) throws SOAPException {
    if (reader != null) {
      try{
        reader.close();
      } catch (IOException e){
        throw new SOAPException(e);
      }
    }
  }

  /**
   * Adds the zone for every configured zone type on the line and keeps the returned lookup keys.
   * It then adds one link per linked zone-type pair, using the ids those keys map to. A line needs
   * at least as many values as there are file columns.
   */
  private static void insertZoneLine(InsertZoneTransaction transaction, InsertZoneLinkTransaction linkTransaction, String line, int lineCount) throws Exception {

    String []columnValues = StringUtils.split(line, ',');
    List<ZoneType> orderedZoneTypes=transaction.definition.getAllZoneTypes();
    int numZoneTypes=orderedZoneTypes.size();

    if (transaction.definition.getZoneTypesOrderedByFileColumn().size() > columnValues.length) {
      throw new SOAPException("Invalid data, This line (line #"+lineCount+") is poorly formatted or does not have the correct number of zones("+numZoneTypes+") :"+line);
    }

    //first add all the zones.
    HashMap<ZoneType, String> zonePIDKeys = new HashMap<ZoneType, String>();

    for (ZoneType zt : orderedZoneTypes){
      // The unique flag is false here, so a zone key already recorded in this transaction is not
      // inserted again.
      zonePIDKeys.put(zt, transaction.addZone(lineCount,columnValues,zt, false));
    }

    //add the links for these zones.
    for (InsertZoneLinkTransaction.LinkedZoneTypes linkedzones : linkTransaction.getLinkedZoneTypes()) {
      String zoneId = transaction.getZoneId(zonePIDKeys.get(linkedzones.zt));
      String linkedToZoneId = transaction.getZoneId(zonePIDKeys.get(linkedzones.lzt));        

      // A failing link is logged and skipped; the line's other links and the rest of the import
      // continue.
      try {
        linkTransaction.addZoneLink(zoneId, linkedToZoneId);
      } catch (Throwable t) {
        getLogger().error("Adding link (zoneId="+zoneId+",linkedzoneId"+linkedToZoneId+") on line "+lineCount+" encountered exception: "+t.toString());
      }        
    }
  }


  /**
   * Inserts all zones on this line into the transaction handler.
   */
  private static void insertZonesForLine(InsertZoneTransaction transaction, String line, int lineCount) throws Exception {

    // StringUtils.split treats adjacent commas as one separator, so "A,,B" yields two values and
    // later fields shift left rather than leaving a gap.
    String []columnValues = StringUtils.split(line, ',');
    List<ZoneType> orderedZoneTypes=transaction.definition.getAllZoneTypes();
    int numZoneTypes=orderedZoneTypes.size();

    // For example, with three file columns configured, the line "A,B" gives 2 values; 3 > 2, so
    // the whole import fails with this message.
    if (transaction.definition.getZoneTypesOrderedByFileColumn().size() > columnValues.length) {
      throw new SOAPException("Invalid data, This line (line #"+lineCount+") is poorly formatted or does not have the correct number of zones("+numZoneTypes+") :"+line);
    }

    //first add all the zones.
    for (ZoneType zt : orderedZoneTypes){
      transaction.addZone(lineCount,columnValues,zt, transaction.definition.isZoneTypeUnique(zt));
    }
  }

  /**
   * Inserts all zones links for this line into the provided transaction handler.
   */
  private static void insertZoneLinksForLine(InsertZoneLinkTransaction linkTransaction, String line, int lineCount) throws Exception {

    String []columnValues = StringUtils.split(line, ',');

    // Must be set before the loop, because addZoneLink receives only zone types, the line number
    // and the unique flag, not the values.
    linkTransaction.setColumnValues(columnValues);

    //add the links for these zones.
    for (InsertZoneLinkTransaction.LinkedZoneTypes linkedZones : linkTransaction.getLinkedZoneTypes()) {
      try {
        // As in insertZoneLine, a failing link is logged with both zone codes and the loop goes
        // on.
        linkTransaction.addZoneLink(linkedZones.zt, linkedZones.lzt, lineCount, linkedZones.unique);
      } catch (Throwable t) {
        getLogger().error("Adding link (zone1="+linkedZones.zt+":"+linkTransaction.getZoneCode(linkedZones.zt)+",zone2="+linkedZones.lzt+", "+linkTransaction.getZoneCode(linkedZones.lzt)+") encountered exception: "+t.toString());
      }        
    }
  }


  /**
   * Maps the entity's table name to its staging counterpart; a null entity type means the
   * application has no zone support.
   */
  private static String getStagingTableName(IEntityType entityType) throws SOAPException {
    if(entityType == null){
      throw new SOAPException("This application does not support zone data.");
    }
    return SchemaConstants.getConstants().transformTableToStagingTable(TableMetadata.getTableMetadata(entityType).getTableName());
  }


  /**
   * Same null check as getStagingTableName, but it throws an unchecked exception.
   */
  private static String getTableName(IEntityType entityType) {
    if(entityType == null){
      throw new RuntimeException("This application does not support zone data.");
    }
    return TableMetadata.getTableMetadata(entityType).getTableName();
  }

  private static String getColumnName(IEntityPropertyInfo colInfo) {
    return TableMetadata.getColumnMetadata(colInfo).getColumnName();
  }

  /**
   * Executes an update statement.
   */
  private static int executeUpdate(String sql){
    // Returns the row count from the database update; clearTables does not use it.
    return DatabaseDependencies.getDatabase().update(sql);
  }

  public static LoggerCategory getLogger() {
    return LoggerCategory.API;
  }
}
