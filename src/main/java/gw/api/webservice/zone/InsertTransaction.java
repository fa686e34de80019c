/*
 * Base for batched JDBC inserts of zone data. A subclass sets the table name, column list and
 * public-ID prefix and queues each row through add. run then sends all queued rows as one batch
 * update through a ZonePreparedStatementHandler and clears the queue. The INSERT statement is
 * built once from the column list and cached: plain string columns are bound as parameters, and
 * DenormColumn entries are wrapped in the database's search-denorm function. The country's zone
 * configuration is loaded at construction for zone code evaluation.
 */
package gw.api.webservice.zone;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.config.ZoneCodeExpression;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.Country;
import typekey.ZoneType;

public abstract class InsertTransaction extends ActiveUserTransaction {

  /**
   * Rows queued since the last run, each a list of values in the same order as the statement's
   * parameters.
   */
  List<List<Object>> _rows = null;
  /**
   * Result of the last executeBatchUpdate, stored as the connection returned it.
   */
  int _insertedSQL = 0;
  String _sql = null;
  /**
   * Holds either String column names or DenormColumn objects; getSql picks the placeholder form
   * according to which of the two an entry is.
   */
  List<Object> _columns = null;
  String _tableName = null;
  boolean _isStaging = false;
  /**
   * Last id handed out. getNextId sets it from the key generator, getNextPublicId advances it by
   * one locally, and getPublicId formats whatever value it currently holds.
   */
  long _nextId = 0;
  IEntityType _entityType = null;
  String _publicIdPrefix = null;
  final Integer BEAN_VERSION = 0;
  //The fields below are used by the subclasses to access the zone configuration.
  CountryZonesDefinition definition;
  String countryCode;  // The country of the file contents

  public abstract String getName();

  void add(List<Object> values) throws Exception {
    _rows.add(values);
  }

  /**
   * commitSize only presizes the row list; nothing here flushes when that size is reached, so the
   * caller decides when to call run. The country must be non-null because its code is read.
   */
  InsertTransaction(IEntityType entityType, int commitSize, Country country) {
    _rows = new ArrayList<List<Object>>(commitSize);
    _entityType = entityType;
    definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    this.countryCode = country.getCode();
  }

  long getNextId() {
    _nextId = DatabaseDependencies.getKeyGenerator().getNextID(_entityType).getValue();
    return _nextId;
  }

  /**
   * Formats the prefix and current id, so prefix "US" and id 42 give "US:42". It does not advance
   * the id, so getNextId or getNextPublicId must be called first.
   */
  String getPublicId() {
    return _publicIdPrefix + ":" + _nextId;
  }

  String getNextPublicId() {
    _nextId++;
    return getPublicId();
  }

  /**
   * Columns ["A", DenormColumn("B")] on table T give "INSERT INTO T(A,B) VALUES (?,f(?))", where
   * f(?) is whatever wrapWithSearchDenormFunction returns. _tableName and _columns must be set
   * before the first call, because later changes are not reflected in the cached result.
   */
  String getSql() {
    if (_sql == null) {
      StringBuilder sql = new StringBuilder("INSERT INTO ").append(_tableName)
          .append("(").append(StringUtils.join(_columns.iterator(), ",")).append(") VALUES (");
      for (int i = 0; i < _columns.size(); i++) {
        Object column = _columns.get(i);
        if (i != 0) {//not the first column, so add a comma
          sql.append(',');
        }
        if (column instanceof String)//plain columns are strings, anything else is a DenormColumn
        {
          sql.append('?');
        } else {
          sql.append(DatabaseDependencies.getDatabase().getDBSupport().wrapWithSearchDenormFunction("?"));
        }
      }
      sql.append(')');
      _sql = sql.toString();
    
    }
    return _sql;
  }

  /**
   * Clearing after the batch lets the same object take the next chunk of rows; if the update
   * throws, the queued rows remain.
   */
  public void run() throws Exception {
    ZonePreparedStatementHandler psh = new ZonePreparedStatementHandler(this, getSql());

    _insertedSQL = ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(psh);
    _rows.clear();
  }

  Integer getTypeKeyId(TypeKey tk) {
    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(tk);
  }

  protected String getColumnName(IEntityPropertyInfo colInfo) {
    return TableMetadata.getColumnMetadata(colInfo).getColumnName();
  }

  /**
   * Unlike getTableName, a null entity type here raises a checked SOAPException, which callers
   * must declare.
   */
  protected String getStagingTableName(IEntityType entityType) throws SOAPException {
    if (entityType == null) {
      throw new SOAPException("This application does not support zone data.");
    }

    return SchemaConstants.getConstants().transformTableToStagingTable(TableMetadata.getTableMetadata(entityType).getTableName());
  }

  protected String getTableName(IEntityType entityType) {
    if (entityType == null) {
      throw new RuntimeException("This application does not support zone data.");
    }

    return TableMetadata.getTableMetadata(entityType).getTableName();
  }

  /**
   * zoneValues is read in file-column order, so it needs at least as many entries as the
   * definition has zone types, or an ArrayIndexOutOfBoundsException follows. A null result means
   * the zone type has no code expression.
   */
  protected String evaluateZoneCode(CountryZonesDefinition definition, ZoneType zt, String[] zoneValues) {
    ZoneCodeExpression expression = definition.getZoneCodeExpression(zt);
    if (expression == null) { //no expression, so return null to indicate that
      return null;
    }

    //put all of the values from the column to zone type mapping into a map using the zone type names as keys
    List<ZoneType> zoneTypes = definition.getZoneTypesOrderedByFileColumn();
    Map<String, String> zoneTypeNameToValue = new HashMap<String, String>(zoneTypes.size());
    for (int i = 0; i < zoneTypes.size(); i++) {
      zoneTypeNameToValue.put(zoneTypes.get(i).getCode(), zoneValues[i]);
    }

    return expression.getValue(zoneTypeNameToValue);
  }
  
  static Logger getLogger() {
    return LoggerCategory.API;
  }

  /**
   * Marks a column whose value placeholder must be wrapped in the search-denorm function; toString
   * returns the bare name, so StringUtils.join lists it like a plain column.
   */
  static class DenormColumn {

    private String _name;

    DenormColumn(String name) {
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public String toString() {
      return _name;
    }
  }
}
