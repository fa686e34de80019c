/*
 * Buffers rows for a zone-data table and writes them to the database in one batch when run as a
 * transaction. Subclasses set the table name, the column list and the public ID prefix in their
 * constructors, then call add once per row. run builds the INSERT statement once from the column
 * list, sends every buffered row as a batch, and then empties the buffer so the same object can
 * take the next batch. The ID helpers draw database keys from the key generator for the entity
 * type given to the constructor.
 */
package gw.api.webservice.zone;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.config.ZoneCodeExpression;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class InsertTransaction extends ActiveUserTransaction {
  /**
   * Rows waiting for the next run, each holding its values in the same order as _columns; the
   * buffer is emptied after every batch.
   */
  List<List<Object>> _rows = null;
  /**
   * Update counts returned by the last batch execution.
   */
  int[] _insertedSQL = null;
  /**
   * The INSERT text, built on first use by getSql and reused for every later batch.
   */
  String _sql = null;
  /**
   * Column names in insert order. A String entry gets a plain placeholder, and any other entry
   * (such as a DenormColumn) gets its placeholder wrapped in the database's search-denorm
   * function.
   */
  List<Object> _columns = null;
  String _tableName = null;
  boolean _isStaging = false;
  /**
   * The last ID taken from the key generator or counted up by getNextPublicId; getPublicId reads
   * it.
   */
  int _nextId = 0;
  IEntityType _entityType = null;
  String _publicIdPrefix = null;
  /**
   * Written as the bean version of each new row.
   */
  final Integer BEAN_VERSION = 0;
  CountryZonesDefinition definition;
  String countryCode;

  public abstract String getName();

  void add(List<Object> values) throws Exception {
    _rows.add(values);
  }

  InsertTransaction(IEntityType entityType, int commitSize, Country country) {
    _rows = new ArrayList<List<Object>>(commitSize);
    _entityType = entityType;
    definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    countryCode = country.getCode();
  }

  int getNextId() {
    // Stores the key as well as returning it, so a later getPublicId call builds its public ID
    // from this same number.
    _nextId = DatabaseDependencies.getKeyGenerator().getNextID(_entityType).getValue();
    return _nextId;
  }

  String getPublicId() {
    return _publicIdPrefix + ":" + _nextId;
  }

  /**
   * Counts up locally without asking the key generator; when _nextId starts at 0 and the prefix is
   * "US", the first call returns "US:1".
   */
  String getNextPublicId() {
    _nextId++;
    return getPublicId();
  }

  String getSql() {
    if (_sql == null) {
      StringBuffer sql = new StringBuffer();
      // StringUtils.join writes each column through toString, which is why DenormColumn returns
      // its bare name. For columns ["ID","Code",DenormColumn("X")] the result is "INSERT INTO
      // T(ID,Code,X) VALUES (?,?,f(?))", where f is the denorm function.
      sql.append("INSERT INTO ").append(_tableName).append("(").
          append(StringUtils.join(_columns.iterator(), ",")).
          append(") VALUES (");
      for (int i = 0; i < _columns.size(); i++) {
        Object column = _columns.get(i);
        if (i != 0) {
          sql.append(',');
        }
        if (column instanceof String) {
          sql.append('?');
        } else {
          sql.append(DatabaseDependencies.getDatabase().getDBSupport().getSearchDenormFunction()).append("(?)");
        }
      }
      sql.append(')');
      _sql = sql.toString();
    }
    return _sql;
  }

  @Override
  public void run() throws Exception {
    // The handler is given this transaction together with the SQL, so the rows in _rows must be in
    // place before run is called.
    final ZonePreparedStatementHandler psh = new ZonePreparedStatementHandler(this, getSql());
    _insertedSQL = ConnectionHandlerFactory.getActiveConnection().executeBatchUpdate(psh);
    // Clearing after the batch lets the object gather and write another batch without sending rows
    // twice.
    _rows.clear();
  }

  Integer getTypeKeyId(TypeKey tk) {
    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(tk);
  }

  protected String getColumnName(IEntityPropertyInfo colInfo) {
    return TableMetadata.getColumnMetadata(colInfo).getColumnName();
  }

  /**
   * Fails with a SOAPException when the application has no entity type for zone data; otherwise it
   * maps the live table name to its staging counterpart.
   */
  protected String getStagingTableName(IEntityType entityType) throws SOAPException {
    if (entityType == null) {
      throw new SOAPException("This application does not support zone data.");
    }

    return SchemaConstants.getConstants().transformTableToStagingTable(
        TableMetadata.getTableMetadata(entityType).getTableName());
  }

  protected String getTableName(IEntityType entityType) {
    if (entityType == null) {
      throw new RuntimeException("This application does not support zone data.");
    }

    return TableMetadata.getTableMetadata(entityType).getTableName();
  }

  /**
   * Returns null when the zone type has no code expression, so callers can fall back to the raw
   * file value. zoneValues must hold at least one entry per zone type, or the loop fails with an
   * out-of-bounds index.
   */
  protected String evaluateZoneCode(CountryZonesDefinition definition, ZoneType zt, String[] zoneValues) {
    ZoneCodeExpression expression = definition.getZoneCodeExpression(zt);
    if (expression == null) {
      return null;
    }
    List<ZoneType> zoneTypes = definition.getZoneTypesOrderedByFileColumn();
    Map<String, String> zoneTypeNameToValue = new HashMap<String, String>(zoneTypes.size());

    // Maps each zone type code to its value from the row; the row values are in the same
    // order as the zone types ordered by file column.
    for (int i = 0; i < zoneTypes.size(); i++) {
      zoneTypeNameToValue.put(zoneTypes.get(i).getCode(), zoneValues[i]);
    }
    return expression.getValue(zoneTypeNameToValue);
  }

  /**
   * Marks a column whose value must pass through the denorm function in the generated INSERT.
   */
  static class DenormColumn {

    private String _name;

    DenormColumn(String name) {
      _name = name;
    }

    public String getName() {
      return _name;
    }

    @Override
    public String toString() {
      return _name;
    }

  }

  static LoggerCategory getLogger() {
    return LoggerCategory.API;
  }

}
