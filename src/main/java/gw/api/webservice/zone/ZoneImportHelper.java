package gw.api.webservice.zone;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.Zone;
import entity.ZoneLink;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPSenderException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.Country;
import typekey.ZoneType;

/*
 * Multiple import methods for zone data.
 */
public class ZoneImportHelper {

  /**
   * This is the number of zone or link rows that triggers a batch commit.
   */
  public static final int COMMIT_SIZE = 1000;

  public static int importToStaging(String countryCode, String zoneData, boolean clearStaging) throws SOAPException {
    Country country = Country.getTypeKey(countryCode);
    if (country == null) {
      throw new SOAPException("The specified country is not defined.");
    }
    return importZoneDataToStagingTwoPhase(country, zoneData, clearStaging);
  }

  /**
   * Checks whether Zone data is supported by application
   */
  public static boolean appSupportsZoneData() {
    // This is null when the data model defines no Zone entity.
    return Zone.TYPE.get() != null;
  }

  /**
   * Deleting all production Zones/Links. If null is passed in, it deletes ALL zones/links. If a country is selected, it just deletes the associated Zones.
   *
   * @param countryCode - Country to delete. (null = DELETE ALL)
   * @throws SOAPException - Thrown if passed in country is not defined or is not configured to have Zones.
   */
  public static void clearProductionTables(String countryCode) throws SOAPException {
    Country country = Country.getTypeKey(countryCode);
    // A null code means every country. A non-null code must resolve to a typekey.
    if (countryCode != null && country == null) {
      throw new SOAPException("The specified country is not defined.");
    }
    if (country != null && !PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined().contains(country)) {
      throw new SOAPException("The country does not have a zone configuration defined: " + country);
    }
    // delete from prod
    clearTables(country, false);
  }

  /**
   * Deleting all staging Zones/Links. If null is passed in, it deletes ALL zones/links. If a country is selected, it just deletes the associated Zones.
   *
   * @param countryCode - Country associated with Zones that are to be deleted. (null = DELETE ALL)
   * @throws SOAPException - Thrown if passed in country is not defined.
   */
  public static void clearStagingTables(String countryCode) throws SOAPException {
    // A null code clears staging rows for all countries.
    if (countryCode != null && Country.getTypeKey(countryCode) == null) {
      throw new SOAPException("The specified country is not defined.");
    }
    clearTables(Country.getTypeKey(countryCode), true);
  }

  /**
   * Imports default zone data to production.
   * <p/>
   * This first clears the production tables, then iterates through all country zone definitions and imports the configured data files into
   * the production tables (ZoneLinks and Zones).
   *
   * @throws java.io.IOException
   * @deprecated Please check documentation for loading zone data through staging table
   */
  @Deprecated
  @gw.lang.Deprecated("Please check documentation for loading zone data through staging table")
  public static void importDefaultDataToProduction() throws IOException {

    // Without Zone data this returns quietly instead of failing.
    if (!appSupportsZoneData()) {
      return;
    }

    try {

      // delete from production tables.
      clearTables(null, false);

      for (Country country : PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined()) {
        CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);

        String fileName = definition.getDataFileName();
        if (fileName != null) {
          File file = PLConfigResourceKeys.GEODATA_DIR.getDir().getFile(fileName);
          // A missing file is logged and skipped, and the other countries are still imported.
          if (file.exists()) {
            getLogger().info("Importing zone data for " + country.getCode() + " country from file named " + fileName);
            //checks and imports production data
            final String data = FileUtil.readFile(file);
            importZoneData(country, data, false, false);
          } else {
            getLogger().warn("Could not import zone data for " + country.getCode() + " country from file named " + fileName
                    + " as the file does not exist.");
          }
        } else {
          // With no data file and no zone types, importing empty data inserts only the country
          // zone.
          if (definition.getAllZoneTypes().isEmpty()) {
            importZoneData(country, "", false, false);
          }
        }
      }
    } catch (final IOException e) {
      getLogger().warn("Failed to load zone data", e);
      throw e;
    }
  }

  /**
   * @param country         The Country to use
   * @param zoneData        The Zone data
   * @param isStaging       true if inserting in staging table
   * @param clearStaging    true if the staging table should be emptied first (only used when isStaging is true)
   * @return Number of lines processed, including the country zone
   * @throws SOAPException This should only be used internally for elnovio testing because it bypasses all integrity checking.
   * @deprecated Please check documentation for loading zone data through staging table
   */
  @Deprecated
  @gw.lang.Deprecated("This should only be used internally for elnovio testing because it bypasses all integrity checking. Please check documentation for loading zone data through staging table")
  public static int importZoneData(Country country, String zoneData, boolean isStaging, boolean clearStaging) throws SOAPException {
    BufferedReader reader = null;
    getLogger().debug("Begin zone data import...");
    // The country is checked before any clearing, so an unconfigured country deletes nothing.
    checkCountryHasZoneConfigThrows(country);
    if (isStaging && clearStaging) {
      clearTables(country, true);
    }
    try {
      reader = new BufferedReader(new StringReader(zoneData));
      int lineCount = 0;
      // Zones and ZoneLinks are inserted "in parallel" in separate, non-nested transactions

      InsertZoneTransaction transaction = new InsertZoneTransaction(isStaging, country, COMMIT_SIZE);

      InsertZoneLinkTransaction linkTransaction = new InsertZoneLinkTransaction(isStaging, country, COMMIT_SIZE);
      long time = System.currentTimeMillis();
      String line;
      while ((line = reader.readLine()) != null) {
        // Skipped lines don't advance lineCount, so line numbers in errors count data lines only.
        if (skipline(line)) {
          continue;
        }

        insertZoneLine(transaction, linkTransaction, line, lineCount);
        lineCount++;
        // Batch Inserts
        if (transaction._rows.size() >= COMMIT_SIZE) {
          getLogger().debug("It took " + timeCheckPoint(time) + "ms to process " + transaction._rows.size());
          time = System.currentTimeMillis();
          commit(transaction);
          commit(linkTransaction, lineCount);
          getLogger().debug("Stored " + lineCount + " lines (" + line + ").");
        }
      }
      // add the country zone itself
      if (lineCount > 0 || PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country).getAllZoneTypes().isEmpty()) {
        // there are countries with no zones... so just add them
        lineCount = insertCountryZone(country, lineCount, transaction);
      }

      // This flushes the rows left under COMMIT_SIZE. Batches committed earlier are not rolled
      // back if this fails.
      commit(transaction);
      commit(linkTransaction, lineCount);
      return lineCount;
    } catch (Exception e) {
      // Any failure, including an IOException or a rejected line, reaches the caller as a
      // SOAPException carrying only the message.
      e.printStackTrace();
      throw new SOAPException(e.getMessage());
    } finally {
      closeReader(reader);
      getLogger().debug("End zone data import...");
    }
  }

  private static boolean skipline(String line) {
    // a leading backslash escapes a '#' or '\' at the start of the line
    if (line.startsWith("\\#") || line.startsWith("\\\\")) {
      return false;
    }
    return (StringUtils.isBlank(line) || line.startsWith("#"));
  }

  private static int importZoneDataToStagingTwoPhase(Country country, String zoneData, boolean clearStaging) throws SOAPException {
    BufferedReader reader = null;
    getLogger().debug("Begin zone data import...");
    checkCountryHasZoneConfigThrows(country);
    if (clearStaging) {
      clearTables(country, true);
    }
    long totalTime = System.currentTimeMillis();
    try {
      reader = new BufferedReader(new StringReader(zoneData));
      int lineCount = 0;
      InsertZoneTransaction transaction = new InsertZoneTransaction(true, country, COMMIT_SIZE);
      long time = 0;
      String line;
      // Pass 1: Insert Zones
      while ((line = reader.readLine()) != null) {
        if (skipline(line)) {
          continue;
        }
        if (time == 0) {
          time = System.currentTimeMillis();
        }
        insertZonesForLine(transaction, line, lineCount);
        lineCount++;
        // Batch Inserts 
        if (transaction._rows.size() >= COMMIT_SIZE) {
          // Resetting to 0 makes the next processed line restart the batch timer.
          time = 0;
          commit(transaction, lineCount);
          getLogger().debug("Stored " + lineCount + " lines (" + line + ").");
        }
      }
      // add the country zone if any lines were read or the country has no zone types defined
      if (lineCount > 0 || PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country).getAllZoneTypes().isEmpty()) {
        lineCount = insertCountryZone(country, lineCount, transaction);
      }

      commit(transaction, lineCount);

      // Update DB stats
      DBStagingTable zoneStagingTable = DatabaseDependencies.getDatabase().getDataModel()
              .getDBTable(Zone.TYPE.get()).getStagingTable();
      // This runs after the final zone commit, so the statistics cover every zone row before
      // duplicates are removed and links inserted.
      updateSingleStgTableDBStats(zoneStagingTable);

      // Must remove duplicate zones for linked zones
      transaction.removeDuplicateZones();

      // Pass 2: Insert Zone Links
      InsertZoneLinkTransaction linkTransaction = new InsertZoneLinkTransaction(true, country, COMMIT_SIZE);
      // Pass 2 rereads the same string from the start. It resets lineCount so each link line gets
      // the same number its zones got in pass 1.
      closeReader(reader);
      reader = new BufferedReader(new StringReader(zoneData));
      time = 0;
      lineCount = 0;
      while ((line = reader.readLine()) != null) {
        if (skipline(line)) {
          continue;
        }
        if (time == 0) {
          time = System.currentTimeMillis();
        }
        insertZoneLinksForLine(linkTransaction, line, lineCount);
        lineCount++;
        // Batch Inserts
        if (linkTransaction._rows.size() >= COMMIT_SIZE) {
          time = 0;
          commit(linkTransaction, lineCount);
          getLogger().debug("Stored " + lineCount + " lines (" + line + ").");
        }
      }
      // The returned count comes from this pass, so it excludes the country zone added in pass 1.
      commit(linkTransaction, lineCount);

      // Update DB stats
      DBStagingTable zoneLinkStagingTable = DatabaseDependencies.getDatabase().getDataModel()
              .getDBTable(ZoneLink.TYPE.get()).getStagingTable();
      updateSingleStgTableDBStats(zoneLinkStagingTable);

      // Must remove duplicate zone links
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

  /**
   * Updates stats for a single staging table.
   */
  private static void updateSingleStgTableDBStats(final DBStagingTable stagingTable) throws TransactionException {

    // An open session is reused. Otherwise execute opens and closes one around the update.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      DatabaseDependencies.getDatabase().getDBStatisticsSupport()
              .updateDatabaseStatistics(DatabaseDependencies.getDatabase().getSchemaName(), stagingTable);
    } else {
      ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          DatabaseDependencies.getDatabase().getDBStatisticsSupport()
                  .updateDatabaseStatistics(DatabaseDependencies.getDatabase().getSchemaName(), stagingTable);
        }
      });
    }
  }

  private static int insertCountryZone(Country country, int lineCount, InsertZoneTransaction transaction)
          throws Exception {
    // The country zone takes the number after the last data line. With 3 data lines numbered 0–2,
    // it gets 4 and 4 is returned.
    lineCount++;
    // add zone for country
    transaction.addZone(lineCount, ZoneType.TC_COUNTRY, false, country.getCode(), country.getCode());
    return lineCount;
  }

  private static void checkCountryHasZoneConfigThrows(Country country) throws SOAPException {
    if (!PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined().contains(country)) {
      throw new SOAPException("The country does not have a zone configuration defined: " + country);
    }
  }

  /**
   * removes all rows from the zone tables
   *
   * @throws SOAPException any exception thrown will generate a rollback
   */
  private static void clearTables(Country country, boolean isStaging) throws SOAPException {
    try {
      String zoneLinkTableName = isStaging ? getStagingTableName(ZoneLink.TYPE.get()) : getTableName(ZoneLink.TYPE.get());
      String zoneTableName = isStaging ? getStagingTableName(Zone.TYPE.get()) : getTableName(Zone.TYPE.get());
      // Staging links are matched on zone PublicID and production links on the ID column, so the
      // staging link columns are assumed to hold zone public IDs.
      String idColName = isStaging ? "PublicID" : getColumnName(Zone.ID_PROP.get());

      String deleteZoneLinksSQL = "DELETE FROM " + zoneLinkTableName;
      String deleteZonesSQL = "DELETE FROM " + zoneTableName;

      if (country != null) {
        // delete for the specific country
        String allZonesForCountrySQL = "SELECT " + idColName + " FROM " + zoneTableName + " WHERE " + getCompareEqualsCountrySQL(country, isStaging);
        // Links are deleted when either end belongs to the country. The subquery reads the zone
        // table, so this delete must run while those zones still exist.
        deleteZoneLinksSQL += " WHERE "
                + getColumnName(ZoneLink.ZONE1_PROP.get()) + " IN (" + allZonesForCountrySQL + ") OR "
                + getColumnName(ZoneLink.ZONE2_PROP.get()) + " IN (" + allZonesForCountrySQL
                + ")";
        deleteZonesSQL += " WHERE " + getCompareEqualsCountrySQL(country, isStaging);
      }

      final String deleteZoneLinksSQL1 = deleteZoneLinksSQL;
      final String deleteZonesSQL1 = deleteZonesSQL;
      ActiveUserTransaction txn = new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          // Links go first. Once zones are deleted, the subquery above finds no IDs and the
          // country's links would survive.
          executeUpdate(deleteZoneLinksSQL1);
          executeUpdate(deleteZonesSQL1);
        }
      };
      // if the transaction manager already has a session open, then use it to execute the transaction
      // execute will open and close a new session if none is already open
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        txn.run();
      } else {
        ServerDependencies.getTransactionManager().execute(txn);
      }
    } catch (Exception e) {
      // Every failure, including the SOAPException from a missing staging table, reaches the
      // caller as a RuntimeException.
      throw new RuntimeException(e);
    }
  }

  private static String getCompareEqualsCountrySQL(Country country, boolean isStaging) {
    // Staging stores the country as its code string in quotes, while production stores the
    // typekey's numeric ID.
    return isStaging ? getColumnName(Zone.COUNTRY_PROP.get()) + "='" + country.getCode() + "'"
            : getColumnName(Zone.COUNTRY_PROP.get()) + "=" + DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(country);
  }

  private static long timeCheckPoint(long time) {
    long prev = time;
    time = System.currentTimeMillis();
    return time - prev;
  }

  private static void commit(InsertTransaction transaction) throws Exception {
    commit(transaction, null);
  }

  private static void commit(InsertTransaction transaction, Integer lineCount) throws Exception {
    long time = System.currentTimeMillis();
    // The size is read before the transaction runs, so the log reports the batch as submitted.
    int numRows = transaction._rows.size();
    // if the transaction manager already has a session open, then use it to execute the transaction
    // execute will open and close a new session if none is already open
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      transaction.run();
    } else {
      ServerDependencies.getTransactionManager().execute(transaction);
    }
    StringBuilder messasge;
    // Without a line count, the message has no "Line n" prefix.
    if (lineCount == null) {
      messasge = new StringBuilder();
    } else {
      messasge = new StringBuilder("Line ").append(lineCount).append(" ");
    }
    messasge.append("It took ").append(timeCheckPoint(time)).append("ms to commit ")
            .append(numRows).append(" rows for ").append(transaction.getName()).append(" transaction.");
    getLogger().info(messasge.toString());
  }

  private static void closeReader(Reader reader) throws SOAPException {
    if (reader != null) {
      try {
        reader.close();
      } catch (IOException e) {
        // A close failure is reported as a sender-side SOAP error.
        throw new SOAPSenderException().withDisplayKey("Java.ZoneImport.ReaderCloseError").withCause(e);
      }
    }
  }

  /**
   * inserts the zones and zone links for the line.
   */
  private static void insertZoneLine(InsertZoneTransaction transaction, InsertZoneLinkTransaction linkTransaction, String line, int lineCount) throws Exception {
    String[] columnValues = StringUtils.split(line, ',');
    List<ZoneType> orderedZoneTypes = transaction.definition.getAllZoneTypes();
    int numZoneTypes = orderedZoneTypes.size();
    // StringUtils.split merges adjacent commas, so an empty field shifts later values left. "a,,b"
    // yields 2 values, not 3.
    if (transaction.definition.getZoneTypesOrderedByFileColumn().size() > columnValues.length) {
      throw new SOAPSenderException().withDisplayKey("Java.ZoneImport.InvalidData.Size").with("LineNumber", lineCount)
              .with("NumberOfZones", numZoneTypes).with("Line", line);
    }
    // create all the zones for the line, remembering their keys for the links
    HashMap<ZoneType, String> zonePIDKeys = new HashMap<ZoneType, String>();
    // Every zone on the line is created first, because the links below look up the zone key by
    // type.
    for (ZoneType zt : orderedZoneTypes) {
      zonePIDKeys.put(zt, transaction.addZone(lineCount, columnValues, zt, false));
    }
    // create the links and set the link values
    for (InsertZoneLinkTransaction.LinkedZoneTypes linkedzones : linkTransaction.getLinkedZoneTypes()) {
      String zoneId = transaction.getZoneId(zonePIDKeys.get(linkedzones.zt));
      String linkedToZoneId = transaction.getZoneId(zonePIDKeys.get(linkedzones.lzt));
      // A failed link is logged and skipped. The rest of the line and the import carry on.
      try {
        linkTransaction.addZoneLink(zoneId, linkedToZoneId);
      } catch (Throwable t) {
        getLogger().error("Adding link (zoneId=" + zoneId + ",linkedzoneId" + linkedToZoneId + ") on line " + lineCount + " encountered exception: " + t.toString());
      }
    }

  }

  /**
   * only inserts the zones for the line
   */
  private static void insertZonesForLine(InsertZoneTransaction transaction, String line, int lineCount) throws Exception {
    String[] columnValues = StringUtils.split(line, ',');
    List<ZoneType> orderedZoneTypes = transaction.definition.getAllZoneTypes();
    int numZoneTypes = orderedZoneTypes.size();
    if (transaction.definition.getZoneTypesOrderedByFileColumn().size() > columnValues.length) {
      throw new SOAPException("Invalid data, This line (line #" + lineCount + ") is poorly formatted or does not have the correct number of zones(" + numZoneTypes + ") :" + line);
    }
    for (ZoneType zt : orderedZoneTypes) {
      // Unlike the single-pass import, this passes the definition's uniqueness flag for each zone
      // type.
      transaction.addZone(lineCount, columnValues, zt, transaction.definition.isZoneTypeUnique(zt));
    }
  }

  private static void insertZoneLinksForLine(InsertZoneLinkTransaction linkTransaction, String line, int lineCount) throws Exception {
    String[] columnValues = StringUtils.split(line, ',');
    linkTransaction.setColumnValues(columnValues);
    for (InsertZoneLinkTransaction.LinkedZoneTypes linkedZones : linkTransaction.getLinkedZoneTypes()) {
      try {
        // A failed link is logged and the remaining links on the line are still attempted.
        linkTransaction.addZoneLink(linkedZones.zt, linkedZones.lzt, lineCount, linkedZones.unique);
      } catch (Throwable t) {
        getLogger().error("Adding link (zone1=" + linkedZones.zt + ":" + linkTransaction.getZoneCode(linkedZones.zt) + ",zone2=" + linkedZones.lzt + ", " + linkTransaction.getZoneCode(linkedZones.lzt) + ") encountered exception: " + t.toString());
      }
    }
  }

  private static String getStagingTableName(IEntityType entityType) throws SOAPException {
    if (entityType == null) {
      // A missing staging entity is reported as a SOAPException, whereas a missing production
      // entity is a RuntimeException.
      throw new SOAPException().withDisplayKey("Java.ZoneImport.StagingNotConfigured");
    }
    return SchemaConstants.getConstants().transformTableToStagingTable(TableMetadata.getTableMetadata(entityType).getTableName());
  }

  private static String getTableName(IEntityType entityType) {
    if (entityType == null) {
      throw new RuntimeException("This application does not support zone data.");
    }
    return TableMetadata.getTableMetadata(entityType).getTableName();
  }

  private static String getColumnName(IEntityPropertyInfo colInfo) {
    return TableMetadata.getColumnMetadata(colInfo).getColumnName();
  }

  private static int executeUpdate(String sql) {
    return DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  public static Logger getLogger() {
    return LoggerCategory.API;
  }
}
