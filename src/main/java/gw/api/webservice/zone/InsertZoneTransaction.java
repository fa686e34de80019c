package gw.api.webservice.zone;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.KeyableBean;
import entity.Versionable;
import entity.Zone;

import gw.api.webservice.exception.SOAPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.Country;
import typekey.ZoneType;

/**
 * Buffers zone rows for either the staging or the production zone table. In staging, rows carry
 * type and country codes as text. In production, they carry type key ids.
 */
public class InsertZoneTransaction extends InsertTransaction {

  /**
   * Keyed by the zone type's string form followed by the zone code, with no separator. The value
   * is the public id in staging and the numeric id in production.
   */
  Map<String,String> _zoneToPID = new HashMap<String,String>();
  Integer countryId;

  String getZoneId(String key) {
    return _zoneToPID.get(key);
  }
  /**
   * The columns are added in exactly the order addZone appends values, for both table kinds.
   * Reordering either one shifts data into the wrong columns.
   */
  InsertZoneTransaction(boolean isStaging, Country country, int commitSize) throws SOAPException {
    super(Zone.TYPE.get(), commitSize, country);
    //create columns
    _columns = new ArrayList<>(7);//Allocated some space
    _isStaging = isStaging;
    _publicIdPrefix = country.getCode();
    countryId = getTypeKeyId(country);
    if (_isStaging) {
      _tableName = getStagingTableName(Zone.TYPE.get());
      _columns.add("LUWID");
    } else {
      _tableName = getTableName(Zone.TYPE.get());
      _columns.add(getColumnName(KeyableBean.ID_DYNPROP.get(Zone.TYPE.get())));
      _columns.add(getColumnName(Versionable.BEANVERSION_DYNPROP.get(Zone.TYPE.get())));
      _columns.add(new DenormColumn (getColumnName(Zone.CODE_PROP.get().getLinguisticDenormColumn())));
      _columns.add(new DenormColumn (getColumnName(Zone.NAME_PROP.get().getLinguisticDenormColumn())));
    }
    _columns.add(getColumnName(KeyableBean.PUBLICID_DYNPROP.get(Zone.TYPE.get())));
    _columns.add(getColumnName(Zone.CODE_PROP.get()));
    _columns.add(getColumnName(Zone.NAME_PROP.get()));
    _columns.add(getColumnName(Zone.ZONETYPE_PROP.get()));       
    _columns.add(getColumnName(Zone.COUNTRY_PROP.get()));
  }

  /**
   * Add zone, if necessary, and return the key under which its id is recorded.
   * In staging, zones of a unique zone type are always added; otherwise a zone
   * is added only if it has not been added yet.
   * 
   * @param lineCount a line number in the import file, for logging purposes
   * @param columnValues values from an import line
   * @param zt the ZoneType for this zone value on the import line
   * @param isZoneTypeUnique true if there should be at most one zone of type zt
   * @return the key (zone type plus zone code) for looking up the zone id
   * @throws Exception if the zone code cannot be evaluated
   */
  String addZone(int lineCount, String []columnValues, ZoneType zt, boolean isZoneTypeUnique) throws Exception {
    Integer fileColumn = definition.getZoneTypeFileColumn(zt);
    String zoneCode = evaluateZoneCode(definition, zt, columnValues);
    String zoneName;

    if (fileColumn != null) {
      // File columns are 1-based. For example, file column 3 reads columnValues[2].
      zoneName = columnValues[fileColumn-1];
      if (zoneCode == null) {
        //if we don't have a zone value, default to the zone name.
        zoneCode = zoneName;
      }
    } else {
      //if we don't have a file value, use the zone code as the name.
      if (zoneCode == null) {
        throw new SOAPException("Invalid data, unable to evaluate zone code for " + zt + ".  Please check your configuration.");
      }
      zoneName = zoneCode;
    }
    return addZone(lineCount, zt, isZoneTypeUnique, zoneName, zoneCode);
  }

  String addZone(int lineCount, ZoneType zt, boolean isZoneTypeUnique, String zoneName, String zoneCode) throws Exception {    
    String pidKey= zt + zoneCode;
    // In staging, zones of a unique type are always written, even when already seen, and
    // removeDuplicateZones deletes the extras later. Otherwise only the first occurrence of a type
    // and code is written.
    if ((isZoneTypeUnique && _isStaging)|| (_zoneToPID.get(pidKey)==null)) {
      List<Object> values=new ArrayList<Object>();
      if (_isStaging){
        // The staging LUWID holds the data line number. It decides which duplicate survives in
        // removeDuplicateZones.
        values.add(""+lineCount);
        values.add(getNextPublicId());
        values.add(zoneCode);
        values.add(zoneName);
        values.add(zt.getCode());      
        values.add(countryCode);
        // In staging this reduces to !isZoneTypeUnique. Unique zone types are never recorded, so
        // getZoneId returns null for their keys.
        if (!isZoneTypeUnique || !_isStaging) {
          _zoneToPID.put(pidKey,getPublicId());
        }
      } else {
        values.add(getNextId());
        values.add(BEAN_VERSION);
        values.add(zoneCode);
        values.add(zoneName);
        values.add(getPublicId());
        values.add(zoneCode);
        values.add(zoneName);
        values.add(getTypeKeyId(zt));
        values.add(countryId);
        if (!isZoneTypeUnique || !_isStaging) {
          _zoneToPID.put(pidKey,""+_nextId);
        }
      }
      add(values);
    }
    // The key is returned even when no row was added, so callers can look up the zone written
    // earlier.
    return pidKey;
  }

  public String getName(){
    return "Zone";	 
  }

  /**
   * When inserting into staging tables, duplicate zones may occur.  The duplicate records
   * should be deleted.  This method deletes duplicate zones in the staging table.
   */
  public void removeDuplicateZones() throws Exception {
    getLogger().info("Removing duplicate zones....");
    RemoveZonesTransaction txn = new RemoveZonesTransaction();
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      txn.run();
    } else {
      ServerDependencies.getTransactionManager().execute(txn);
    }
    getLogger().info("Removed " + txn.numUpdates + " duplicate zones.");
  }

  private class RemoveZonesTransaction extends ActiveUserTransaction {
    public int numUpdates = 0;
    public void run() throws Exception {
      if (DBType.getCurrentType().isH2()) {
        //refresh h2 statistics before the delete
        DatabaseDependencies.getDatabase().update("ANALYZE sample_size 0;");
      }
      String zoneTableName = getStagingTableName(Zone.TYPE.get());
      String codeColumn = getColumnName(Zone.CODE_PROP.get());
      String countryColumn = getColumnName(Zone.COUNTRY_PROP.get());
      String zoneTypeColumn = getColumnName(Zone.ZONETYPE_PROP.get());
      String publicIdColumn = getColumnName(Zone.PUBLICID_DYNPROP.get(Zone.TYPE.get()));
      // Deletes every staging zone that has a twin with the same code, country and zone type but a
      // lower luwid, so the row from the earliest line stays. For example, with luwids 4 and 9,
      // the row with 9 is deleted. Rows with equal luwids are both kept.
      String deleteSQL=
        "DELETE FROM " + zoneTableName +
        " WHERE " + publicIdColumn + 
        " IN ( " +
        "SELECT T1." + publicIdColumn +
        " FROM " + zoneTableName + " T1, " + zoneTableName + " T2 " +
        " WHERE T1." + codeColumn + "=T2." + codeColumn +
        " AND T1." + countryColumn + "=T2." + countryColumn +
        " AND T1." + zoneTypeColumn + "=T2." + zoneTypeColumn +        
        " AND T1.luwid > T2.luwid)";

      numUpdates = DatabaseDependencies.getDatabase().update(deleteSQL);
    }
  }
}
