/*
 * Queues ZoneLink rows in one of two modes, fixed at construction. Outside staging, links between
 * zones with numeric ids are written directly with a generated id, bean version and public id. In
 * staging mode the caller first passes a file row to setColumnValues and then adds links by zone
 * type; getZoneCode derives each zone code once per row. The staging SQL inserts a link by
 * selecting both zones' public ids from the staging zone table by country, type and code. Repeats
 * are skipped in memory by a key set, and removeDuplicateZoneLinks deletes those left in the
 * staging table.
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
    /**
     * Keys of links already queued by this object; the set is never cleared, so repeats are caught
     * across batches as well as within one.
     */
    HashSet<String> _alreadyInsertedLinks = new HashSet<String>();

    private String zoneTableName;
    /**
     * Set from the same country code as the inherited field of this name, which it hides within
     * this class.
     */
    private String countryCode;
    private List<LinkedZoneTypes> linkedZoneTypes = null;
    /**
     * Per-row cache of derived zone codes; setColumnValues empties it so codes from one file row
     * do not carry into the next.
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
      } else {
        _tableName = getTableName(ZoneLink.TYPE.get());
      }
      // Staging rows begin with LUWID, while direct rows begin with id and bean version; the last
      // three columns are shared. Direct addZoneLink values follow this column order, while
      // staging values follow the placeholders of the SELECT built in getSql.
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

      // The staging SELECT joins this table twice to turn zone codes into public ids.
      zoneTableName = _isStaging ? getStagingTableName(Zone.TYPE.get()) : getTableName(Zone.TYPE.get());
    }

  public void setColumnValues(String[] columnValues) {
    this.columnValues = columnValues;
    zoneTypeToZoneCodeMap.clear();
  }

  /**
   * This expects setColumnValues must have been called before getting called
   *
   * @param zt
   *          the zone type, whose zone code is requested
   * @return Zone code for the specified zone type
   */
  public String getZoneCode(ZoneType zt) throws Exception {
    // When no expression applies, the code falls back to the raw value from the zone type's
    // one-based file column, so column 3 reads columnValues[2].
    if (zoneTypeToZoneCodeMap.get(zt) == null) {
      String zoneCode = evaluateZoneCode(definition, zt, columnValues);
      if (zoneCode == null) {
        zoneCode = columnValues[definition.getZoneTypeFileColumn(zt) - 1];
      }

      zoneTypeToZoneCodeMap.put(zt, zoneCode);
    }
    assert (zoneTypeToZoneCodeMap.get(zt) != null);

    return zoneTypeToZoneCodeMap.get(zt);
  }

  /**
   * Built once, on first call: it holds one entry for every zone type and each type linked to it,
   * marked unique when either side is a unique zone type.
   */
  public List<LinkedZoneTypes> getLinkedZoneTypes() {
      if (linkedZoneTypes == null)  {
          linkedZoneTypes = new ArrayList<LinkedZoneTypes>();

              for (ZoneType zt : definition.getAllZoneTypes())  {
                  for (ZoneType lzt : definition.getOrderedLinkedZoneTypes(zt))  {
                      linkedZoneTypes.add(new LinkedZoneTypes(zt, lzt, definition.isZoneTypeUnique(zt) || definition.isZoneTypeUnique(lzt)));
                  }
              }
      }

      return linkedZoneTypes;
  }

  /**
   * Direct mode only. The key is order-sensitive, so "5:7" and "7:5" count as different links.
   * Both ids are parsed with Long.valueOf, so a non-numeric id throws NumberFormatException. The
   * public id reuses the generated id, so country "US" and id 42 give "US:42".
   */
  public void addZoneLink(String zone1Id, String zone2Id) throws Exception {
    assert(!_isStaging);

    String key = zone1Id + ":" + zone2Id;
    if (_alreadyInsertedLinks.contains(key)) {
      return; //we've already inserted a link between these two zones -- ignore
    }

    _alreadyInsertedLinks.add(key);

    List<Object> values = new ArrayList<Object>();

    //the id comes from the key generator
    values.add(Long.valueOf(getNextId()));   // id
    values.add(BEAN_VERSION);     // beanVersion
    values.add(getPublicId());  // pub id  --- format {country code}:{id}
    values.add(Long.valueOf(zone1Id));    // zone 1 field of ZoneLink
    values.add(Long.valueOf(zone2Id));    // zone 2 field of ZoneLink
    add(values);
  }

  /**
   * Staging mode only; setColumnValues must already have been called for the current row.
   */
  public void addZoneLink(ZoneType zone1Type, ZoneType zone2Type, int LUWID, boolean unique) throws Exception {
      assert(_isStaging);

    String zone1Code = getZoneCode(zone1Type);
    String zone2Code = getZoneCode(zone2Type);

    // The key combines both types and both codes, so the same code under different zone types
    // stays distinct.
    String key = zone1Type + ":" + zone1Code + ":" + zone2Type + ":" + zone2Code;
    if (_alreadyInsertedLinks.contains(key)) {
      return; //we've already inserted a link between these two zones -- ignore
    }

    // Unique links are still queued but never recorded, so a repeat of one is queued again; such
    // rows with the same zone pair are what the staging delete in removeDuplicateZoneLinks
    // removes.
    if (!unique) {
      _alreadyInsertedLinks.add(key);
    } //the zones marked unique don't participate in removing duplicate zone links.

    List<Object> values = new ArrayList<Object>();
    // Eight values, bound in order to the staging SELECT's placeholders: LUWID and public id, then
    // the country, type code and zone code for zone 1, and the same three for zone 2.
    values.add("" + LUWID);   // luwid field of ZoneLink staging table
    // Advances the local counter instead of calling the key generator, so in a fresh object the
    // first staging link gets "{country}:1".
    values.add(getNextPublicId());  // pub id  --- format {country code}:{sequence number}
    values.add(countryCode);
    values.add(zone1Type.getCode());
    values.add(zone1Code);
    values.add(countryCode);
    values.add(zone2Type.getCode());
    values.add(zone2Code);
    add(values);
  }

  public String getName() {
    return "ZoneLink";
  }

  /**
   * Staging mode uses INSERT ... SELECT, so a link row is written only if both zones are found in
   * the staging zone table; a missing zone yields no row rather than an error. Non-staging mode
   * calls the base method, which sets _sql itself.
   */
  String getSql() {
    if (_sql == null) {
      if (_isStaging) {
        String codeColumn = getColumnName(Zone.CODE_PROP.get());
        String countryColumn = getColumnName(Zone.COUNTRY_PROP.get());
        String zoneTypeColumn = getColumnName(Zone.ZONETYPE_PROP.get());
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(_tableName)
            .append("(").append(StringUtils.join(_columns.iterator(), ",")).append(") ")
            .append("SELECT ?,?,z1.PublicId, z2.PublicId FROM ").append(zoneTableName).append(" z1, ").append(zoneTableName).append(" z2 ")
            .append("WHERE z1.").append(countryColumn).append("=? AND z1.").append(zoneTypeColumn).append("=? AND z1.").append(codeColumn).append("=? AND ")
            .append("z2.").append(countryColumn).append("=? AND z2.").append(zoneTypeColumn).append("=? AND z2.").append(codeColumn).append("=?");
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

          LinkedZoneTypes(ZoneType zt, ZoneType lzt, boolean unique)  {
              this.zt = zt;
              this.lzt = lzt;
              this.unique = unique;
          }
  }

  /**
   * When no session is open, the delete runs in its own transaction through the transaction
   * manager; otherwise it runs directly inside the current one. The logged count is the number of
   * rows the delete reported.
   */
  public void removeDuplicateZoneLinks() throws Exception {
          getLogger().info("Removing duplicate zone links....");

          RemoveZoneLinksTransaction txn = new RemoveZoneLinksTransaction();
          if (!ServerDependencies.getTransactionManager().isSessionOpen()) {
              ServerDependencies.getTransactionManager().execute(txn);
          }   else {
              txn.run();
          }
          getLogger().info("Removed " + txn.numUpdates +" duplicate zone links.");
  }

  private class RemoveZoneLinksTransaction extends ActiveUserTransaction {
      public int numUpdates = 0;
      public void run() throws Exception {
              //on H2, turn off sampling for ANALYZE
              if (DBType.getCurrentType().isH2())  {
                  DatabaseDependencies.getDatabaseAccessor().update("ANALYZE sample_size 0;");
              }
              String zoneLinkTableName = getStagingTableName(ZoneLink.TYPE.get());
              String zone1Column = getColumnName(ZoneLink.ZONE1_PROP.get());
              String zone2Column = getColumnName(ZoneLink.ZONE2_PROP.get());

              // Among rows sharing the same zone1 and zone2, a row is deleted if another has a
              // smaller LUWID, so for luwids 3, 5 and 8 only 3 survives. Because the comparison is
              // strict, rows tied at the lowest LUWID all remain.
              String deleteSQL = "DELETE FROM " + zoneLinkTableName + " WHERE " +
                                  "EXISTS ( SELECT * FROM " + zoneLinkTableName + " T1 " +
                                                              " WHERE T1." + zone1Column + "=" + zoneLinkTableName + "." + zone1Column +
                                                              " AND T1." + zone2Column + "=" + zoneLinkTableName + "." + zone2Column +
                                                              " AND T1.luwid < " + zoneLinkTableName + ".luwid)";

              //note that the query above doesn't handle linked zones in reversed order

                numUpdates = DatabaseDependencies.getDatabaseAccessor().update(deleteSQL);
      }
  }
}
