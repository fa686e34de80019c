/*
 * Builds batches of zone-link rows, either for the live zone-link table or for its staging table.
 * In live mode each row carries numeric zone IDs and gets a fresh database key. In staging mode
 * each row names its two zones by country, zone type and code, and the INSERT looks up their
 * public IDs with a self-join on the zone table. The caller sets the current file row with
 * setColumnValues and then adds links, reading zone codes through a per-row cache. A set of keys
 * already seen keeps repeated links out of the batch, and removeDuplicateZoneLinks deletes
 * duplicates already in the staging table.
 */
package gw.api.webservice.zone;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.webservice.exception.SOAPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InsertZoneLinkTransaction extends InsertTransaction {
  /**
   * Keys of links already added, kept for the life of this object across batches.
   */
  HashSet<String> _alreadyInsertedLinks = new HashSet<String>();
  private String zoneTableName;
  private String countryCode;
  private List<LinkedZoneTypes> linkedZoneTypes = null;
  // The map is filled lazily. When a ZoneType is requested, the zoneType is looked up in the map of pre-processed 
  // zoneCode. If it is not available, we evaluate the zoneCode expression and fill the map.
  HashMap<ZoneType, String> zoneTypeToZoneCodeMap = new HashMap<ZoneType, String>();
  /**
   * The current file row, with values in the order of the zone types sorted by file column.
   */
  private String[] columnValues;

  /**
   * Creates an in-memory model reflecting the items that we want to add.
   *
   * @param isStaging    true, if the item we are inserting into is a staging version of the item.
   * @param country      the country for which we are inserting the entries.
   * @param commitSize   the initial capacity of the batch of rows.
   * @throws SOAPException if an error occurs. 
   */
  InsertZoneLinkTransaction(boolean isStaging, Country country, int commitSize) throws SOAPException {
    // Live tables get the ID, bean version, public ID and both zone columns, five in all. Staging
    // tables get LUWID, public ID and both zone columns, four in all, and the staging SQL fills
    // the last two from the self-join.
    super(ZoneLink.TYPE.get(), commitSize, country);
    _isStaging = isStaging;
    // This prefix makes public IDs such as "US:1".
    _publicIdPrefix = country.getCode();
    countryCode = country.getCode();
    if (_isStaging) {
      _tableName = getStagingTableName(ZoneLink.TYPE.get());
    } else {
      _tableName = getTableName(ZoneLink.TYPE.get());
    }
    _columns = new ArrayList<Object>(5);
    if (isStaging) {
      _columns.add("LUWID");
    } else {
      _columns.add(getColumnName(KeyableBean.ID_DYNPROP.get(Zone.TYPE.get())));
      _columns.add(getColumnName(Versionable.BEANVERSION_DYNPROP.get(Zone.TYPE.get())));
    }
    _columns.add(getColumnName(KeyableBean.PUBLICID_DYNPROP.get(Zone.TYPE.get())));
    _columns.add(getColumnName(ZoneLink.ZONE1_PROP.get()));
    _columns.add(getColumnName(ZoneLink.ZONE2_PROP.get()));

    // The zone table, live or staging to match, that the staging INSERT's self-join reads from.
    zoneTableName = _isStaging ? getStagingTableName(Zone.TYPE.get()) : getTableName(Zone.TYPE.get());
  }


  public void setColumnValues(String[] columnValues) {
    this.columnValues = columnValues;
    // The cached codes belong to the previous row, so they must be dropped whenever the row
    // changes.
    zoneTypeToZoneCodeMap.clear();
  }

  public String getZoneCode(ZoneType zt) throws Exception {
    if (zoneTypeToZoneCodeMap.get(zt) == null) {
      String zoneCode = evaluateZoneCode(definition, zt, columnValues);
      if (zoneCode == null) {
        // File columns are numbered from 1, so a zone type in file column 3 reads columnValues[2].
        zoneCode = columnValues[definition.getZoneTypeFileColumn(zt) - 1];
      }
      zoneTypeToZoneCodeMap.put(zt, zoneCode);
    }
    assert zoneTypeToZoneCodeMap.get(zt) != null;
    return zoneTypeToZoneCodeMap.get(zt);
  }

  public List<LinkedZoneTypes> getLinkedZoneTypes() {
    // Built once and then reused. A pair counts as unique if either of its zone types is unique.
    if (linkedZoneTypes == null) {
      linkedZoneTypes = new ArrayList<LinkedZoneTypes>();
      for (ZoneType zt : definition.getAllZoneTypes()) {
        for (ZoneType lzt : definition.getOrderedLinkedZoneTypes(zt)) {
          linkedZoneTypes.add(new LinkedZoneTypes(zt, lzt, definition.isZoneTypeUnique(zt) || definition.isZoneTypeUnique(lzt)));
        }
      }
    }
    return linkedZoneTypes;
  }

  /**
   * Live mode only. The key "12:34" drops a repeat of the same ordered pair. getNextId must run
   * before getPublicId, because the public ID is built from the key just drawn. A non-numeric ID
   * fails the Integer conversion.
   */
  public void addZoneLink(String zone1Id, String zone2Id) throws Exception {
    assert !_isStaging;
    String key = zone1Id + ":" + zone2Id;
    if (_alreadyInsertedLinks.contains(key)) {
      return;
    }
    _alreadyInsertedLinks.add(key);
    List<Object> values = new ArrayList<Object>();
    values.add(getNextId());
    values.add(BEAN_VERSION);
    values.add(getPublicId());
    values.add(new Integer(zone1Id));
    values.add(new Integer(zone2Id));

    add(values);
  }

  /**
   * Staging mode only. The eight values fill, in order, the eight placeholders of the staging
   * SELECT. When unique is true the key is never recorded, so the same link is added again on
   * every call.
   */
  public void addZoneLink(ZoneType zone1Type, ZoneType zone2Type, int LUWID, boolean unique) throws Exception {
    assert _isStaging;
    String zone1Code = getZoneCode(zone1Type);
    String zone2Code = getZoneCode(zone2Type);

    String key = zone1Type + ":" + zone1Code + ":" + zone2Type + ":" + zone2Code;
    if (_alreadyInsertedLinks.contains(key)) {
      return;
    }
    if (!unique) {
      _alreadyInsertedLinks.add(key);
    }
    List<Object> values = new ArrayList<Object>();

    values.add(LUWID + "");
    values.add(getNextPublicId());

    values.add(countryCode);
    values.add(zone1Type.getCode());
    values.add(zone1Code);

    values.add(countryCode);
    values.add(zone2Type.getCode());
    values.add(zone2Code);

    add(values);
  }

  @Override
  public String getName() {
    return "ZoneLink";
  }

  @Override
  String getSql() {
    if (_sql == null) {
      if (_isStaging) {
        String codeColumn = getColumnName(Zone.CODE_PROP.get());
        String countryColumn = getColumnName(Zone.COUNTRY_PROP.get());
        String zoneTypeColumn = getColumnName(Zone.ZONETYPE_PROP.get());

        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ").append(_tableName).append("(").
            append(StringUtils.join(_columns.iterator(), ",")).
            append(") ").
            append("SELECT ?,?,z1.PublicId, z2.PublicId FROM ").
            append(zoneTableName).append(" z1, ").
            append(zoneTableName).append(" z2 ").
            append("WHERE z1.").append(countryColumn).append("=? AND ").
            append("z1.").append(zoneTypeColumn).append("=? AND ").
            append("z1.").append(codeColumn).append("=? AND ").
            append("z2.").append(countryColumn).append("=? AND ").
            append("z2.").append(zoneTypeColumn).append("=? AND ").
            append("z2.").append(codeColumn).append("=?");
        _sql = sql.toString();
      } else {
        super.getSql();
      }
    }
    return _sql;
  }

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
   * Runs the delete inside the session that is already open, or starts one through the transaction
   * manager.
   */
  public void removeDuplicateZoneLinks() throws Exception {
    getLogger().info("Removing duplicate zone links....");

    RemoveZoneLinksTransaction txn = new RemoveZoneLinksTransaction();
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      txn.run();
    } else {
      ServerDependencies.getTransactionManager().execute(txn);
    }
    getLogger().info("Removed " + txn.numUpdates + " duplicate zone links.");
  }

  private class RemoveZoneLinksTransaction extends ActiveUserTransaction {
    public int numUpdates = 0;

    @Override
    public void run() throws Exception {
      // Always works on the staging zone-link table, whichever mode this object was built in.
      String zoneLinkTableName = InsertZoneLinkTransaction.this.getStagingTableName(ZoneLink.TYPE.get());
      String zone1Column = InsertZoneLinkTransaction.this.getColumnName(ZoneLink.ZONE1_PROP.get());
      String zone2Column = InsertZoneLinkTransaction.this.getColumnName(ZoneLink.ZONE2_PROP.get());
      String publicIdColumn = InsertZoneLinkTransaction.this.getColumnName(ZoneLink.PUBLICID_DYNPROP.get(ZoneLink.TYPE.get()));

      // A row is deleted when another row has the same zone pair and a smaller luwid. If rows with
      // luwid 1 and 2 hold the same pair, the luwid 2 row goes; rows with equal luwid all stay.
      String deleteSQL = "DELETE FROM " + zoneLinkTableName + " WHERE " + publicIdColumn + " IN ( " +
          "SELECT T1. " + publicIdColumn + " FROM " + zoneLinkTableName + " T1, " + zoneLinkTableName + " T2 " +
          " WHERE T1." + zone1Column + "=T2." + zone1Column + " AND t1." + zone2Column + "=T2." + zone2Column +
          " AND T1.luwid > T2.luwid)";

      numUpdates = DatabaseDependencies.getDatabase().update(deleteSQL);
    }
  }


}
