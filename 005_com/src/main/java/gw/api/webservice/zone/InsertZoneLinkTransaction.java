/*
 * Builds batched zone-link inserts. In direct mode the caller supplies numeric zone IDs. In
 * staging mode each row is an INSERT ... SELECT that finds both zones by country, zone type and
 * code. For each input record, setColumnValues must be called before getZoneCode or the staging
 * addZoneLink, because zone codes are cached per record. Repeated links are skipped by key, and
 * removeDuplicateZoneLinks later prunes the staging table.
 */
package gw.api.webservice.zone;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.KeyableBean;
import entity.Versionable;
import entity.Zone;
import entity.ZoneLink;

import gw.api.webservice.exception.SOAPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.ZoneType;

public class InsertZoneLinkTransaction extends InsertTransaction {

  // keys of links that have already been inserted
  HashSet<String> _alreadyInsertedLinks = new HashSet<String>();

  private String zoneTableName;
  private String countryCode;

  private List<LinkedZoneTypes> linkedZoneTypes = null;
  /**
   * Caches the zone code for each zone type within the current record; setColumnValues clears it
   * so codes never leak between records.
   */
  HashMap<ZoneType, String> zoneTypeToZoneCodeMap = new HashMap<ZoneType, String>();

  private String[] columnValues;

  InsertZoneLinkTransaction(boolean isStaging, Country country, int commitSize) throws SOAPException {
    super(ZoneLink.TYPE.get(), commitSize, country);
    _isStaging = isStaging;
    _publicIdPrefix = country.getCode();
    countryCode = country.getCode();

    if (_isStaging) {
      _tableName = getStagingTableName(ZoneLink.TYPE.get());
    }
    else {
      _tableName = getTableName(ZoneLink.TYPE.get());
    }

    // Column order must match the value order in addZoneLink. Direct mode has ID, bean version,
    // public ID, zone1, zone2. Staging mode has LUWID, public ID, zone1, zone2, which are filled
    // by the two placeholders and two selected PublicIds in getSql.
    _columns = new ArrayList<String>(5);

    if (isStaging) {
      _columns.add("LUWID");
    }
    else {
      _columns.add(getColumnName(KeyableBean.ID_DYNPROP.get(Zone.TYPE.get())));
      _columns.add(getColumnName(Versionable.BEANVERSION_DYNPROP.get(Zone.TYPE.get())));
    }

    _columns.add(getColumnName(KeyableBean.PUBLICID_DYNPROP.get(Zone.TYPE.get())));

    _columns.add(getColumnName(ZoneLink.ZONE1_PROP.get()));
    _columns.add(getColumnName(ZoneLink.ZONE2_PROP.get()));

    zoneTableName = _isStaging ?
        getStagingTableName(Zone.TYPE.get()) : getTableName(Zone.TYPE.get());
  }

  public void setColumnValues(String[] columnValues) {
    this.columnValues = columnValues;
    zoneTypeToZoneCodeMap.clear();
  }

  /**
   * Prefers evaluateZoneCode and only falls back to the raw field when it returns null. The
   * definition's file column is 1-based, so column 3 reads columnValues[2]. The result is cached
   * until the next setColumnValues.
   */
  public String getZoneCode(ZoneType zt) throws Exception {
    if (zoneTypeToZoneCodeMap.get(zt) == null) {
      String zoneCode = evaluateZoneCode(definition, zt, columnValues);
      if (zoneCode == null) {
        zoneCode = columnValues[definition.getZoneTypeFileColumn(zt) - 1];
      }
      zoneTypeToZoneCodeMap.put(zt, zoneCode);
    }
    assert zoneTypeToZoneCodeMap.get(zt) != null;
    return zoneTypeToZoneCodeMap.get(zt);
  }

  /**
   * Built once on first call, with one entry per zone type and each of its ordered linked types. A
   * pair counts as unique when either side is unique.
   */
  public List<LinkedZoneTypes> getLinkedZoneTypes() {
    if (linkedZoneTypes == null) {
      linkedZoneTypes = new ArrayList<LinkedZoneTypes>();
      for (ZoneType zt : definition.getAllZoneTypes()) {
        for (ZoneType lzt : definition.getOrderedLinkedZoneTypes(zt)) {
          linkedZoneTypes.add(new LinkedZoneTypes(zt, lzt,
              definition.isZoneTypeUnique(zt) || definition.isZoneTypeUnique(lzt) ));
        }
      }
    }
    return linkedZoneTypes;
  }

  /**
   * Direct mode only. The key is order-sensitive, so links (1,2) and (2,1) are both inserted. IDs
   * are parsed as Long, so non-numeric text throws NumberFormatException.
   */
  public void addZoneLink(String zone1Id, String zone2Id) throws Exception {
    assert !_isStaging;

    String key = zone1Id + ":" + zone2Id;
    if (_alreadyInsertedLinks.contains(key)) {
      return;
    }
    _alreadyInsertedLinks.add(key);

    List<Object> values = new ArrayList<Object>();
    values.add(Long.valueOf(getNextId()));
    values.add(BEAN_VERSION);
    values.add(getPublicId());
    values.add(new Long(zone1Id));
    values.add(new Long(zone2Id));
    this.add(values);
  }

  public void addZoneLink(ZoneType zone1Type, ZoneType zone2Type, int LUWID, boolean unique) throws Exception {
    assert _isStaging;

    String zone1Code = getZoneCode(zone1Type);
    String zone2Code = getZoneCode(zone2Type);

    // Keys combine types and codes, for example "type1:codeA:type2:codeB", so the same codes under
    // different types stay distinct.
    String key = zone1Type + ":" + zone1Code + ":" + zone2Type + ":" + zone2Code;
    if (_alreadyInsertedLinks.contains(key)) {
      return;
    }
    // only non-unique links are recorded as inserted
    if (!unique) {
      _alreadyInsertedLinks.add(key);
    }

    List<Object> values = new ArrayList<Object>();
    // These eight values fill the placeholders in order: LUWID, public ID, then country, type and
    // code for zone1 and again for zone2.
    values.add(LUWID + "");
    values.add(getNextPublicId());
    values.add(countryCode);
    values.add(zone1Type.getCode());
    values.add(zone1Code);
    values.add(countryCode);
    values.add(zone2Type.getCode());
    values.add(zone2Code);
    this.add(values);
  }

  @Override
  public String getName() {
    return "ZoneLink";
  }

  @Override
  String getSql() {
    // In staging mode, insert via a select
    if (_sql == null) {
      if (_isStaging) {
        String codeColumn = getColumnName(Zone.CODE_PROP.get());
        String countryColumn = getColumnName(Zone.COUNTRY_PROP.get());
        String zoneTypeColumn = getColumnName(Zone.ZONETYPE_PROP.get());
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(_tableName).
            append("(").append(StringUtils.join(_columns.iterator(), ",")).append(") ");
        // The self-join on the zone table inserts one row per matching z1/z2 pair. If either zone
        // is not found, no row is inserted.
        sql.append("SELECT ?,?,z1.PublicId, z2.PublicId FROM ").append(zoneTableName).append(" z1, ").append(zoneTableName).append(" z2 ")
            .append("WHERE z1.").append(countryColumn).append("=? AND z1.").append(zoneTypeColumn).append("=? AND z1.")
            .append(codeColumn).append("=? AND z2.").append(countryColumn).append("=? AND z2.")
            .append(zoneTypeColumn).append("=? AND z2.").append(codeColumn).append("=?");
        _sql = sql.toString();
      }
      else {
        super.getSql();
      }
    }
    return _sql;
  }


  /**
   * Pairs a zone type with one linked type, plus whether the link is unique.
   */
  static class LinkedZoneTypes {

    ZoneType zt;
    ZoneType lzt;
    boolean unique;

    LinkedZoneTypes(ZoneType zt, ZoneType lzt, boolean unique) {
      this.zt = zt;
      this.lzt = lzt;
      this.unique = unique;
    }
  }

  /**
   * Remove duplicate zone links.
   */
  public void removeDuplicateZoneLinks() throws Exception {
    getLogger().info("Removing duplicate zone links....");
    RemoveZoneLinksTransaction txn = new RemoveZoneLinksTransaction();
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      txn.run();
    }
    else {
      ServerDependencies.getTransactionManager().execute(txn);
    }

    getLogger().info("Removed " + txn.numUpdates + " duplicate zone links.");
  }

  private class RemoveZoneLinksTransaction extends ActiveUserTransaction {

    public int numUpdates = 0;

    @Override
    public void run() throws Exception {
      // Refreshes statistics only on H2 before the correlated delete.
      if (DBType.getCurrentType().isH2()) {
        // Update the statistics
        DatabaseDependencies.getDatabaseAccessor().update("ANALYZE sample_size 0;");
      }
      
      String zoneLinkTableName = getStagingTableName(ZoneLink.TYPE.get());
      String zone1Column = getColumnName(ZoneLink.ZONE1_PROP.get());
      String zone2Column = getColumnName(ZoneLink.ZONE2_PROP.get());
      // Always works on the staging table. A row is deleted when another row with the same zone
      // pair has a smaller luwid. For rows (A,B,1) and (A,B,3), the row with luwid 3 is removed
      // and luwid 1 stays. numUpdates receives the count of deleted rows.
      String deleteSQL = "DELETE FROM " + zoneLinkTableName
          + " WHERE EXISTS " +
          "( SELECT * FROM " + zoneLinkTableName + " T1 "
          + " WHERE T1." + zone1Column + "=" + zoneLinkTableName + "." + zone1Column
          + " AND T1." + zone2Column + "=" + zoneLinkTableName + "." + zone2Column
          + " AND T1.luwid < " + zoneLinkTableName + ".luwid)";
      numUpdates = DatabaseDependencies.getDatabaseAccessor().update(deleteSQL);
    }
  }
}
