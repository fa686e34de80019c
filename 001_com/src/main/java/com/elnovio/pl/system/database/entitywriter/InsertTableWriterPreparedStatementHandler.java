package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.ColumnsForTypePredicate;
import com.elnovio.pl.system.database.metadata.predicate.LobColumnPredicate;
import com.elnovio.pl.system.database.metadata.predicate.SequencePredicate;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.iterators.FilterIterator;

/**
 * Inserts beans by issuing a batched prepared insert DML statement.
 */
public class InsertTableWriterPreparedStatementHandler extends AbstractPreparedStatementHandler
    implements PreparedUpdateStatementHandler {
  /**
   * Each map holds one row to insert, keyed by property info, and prepare adds one batch entry per
   * map.
   */
  private Collection<Map> _beanValueMaps;
  private List<DBColumnMetadata> _columns;
  private TableMetadata _physicalTable;
  private IEntityType _type;

  /**
   * Insert statement based on a collection of beans to be inserted into the same table.
   * Builds a value map per bean and sorts the columns to place all LOB columns last.
   *
   * @param physicalTable the physical table being inserted into
   * @param beans         a collection of beans which will be inserted
   */
  public InsertTableWriterPreparedStatementHandler(TableMetadata physicalTable, Collection<Bean> beans, IEntityType type) {
    super("");
    _type = type;
    _physicalTable = physicalTable;
    _beanValueMaps = buildBeanValueMaps(beans);
    _columns = new ArrayList<DBColumnMetadata>();
    CollectionUtils.addAll(_columns, new FilterIterator(physicalTable.getColumns().iterator(), new ColumnsForTypePredicate(type)));
    sortLobColumnsLast();
    setSql(getInsertSql());
  }

  /**
   * Insert statement based on a single map to be inserted into the table.  Sorts the columns
   * to place all LOB columns last.
   *
   * @param physicalTable the physical table being inserted into
   * @param valueMap      maps each property to the value to insert into its column
   */
  public InsertTableWriterPreparedStatementHandler(TableMetadata physicalTable, Map valueMap, IEntityType type) {
    super("");
    _type = type;
    _beanValueMaps = Collections.singleton(valueMap);
    this._physicalTable = physicalTable;
    _columns = new ArrayList<DBColumnMetadata>();
    for (DBColumnMetadata columnMetadata : physicalTable.getColumns()) {
      // Only properties present in the map become columns, so absent properties are left out of
      // the INSERT rather than written as null.
      if (valueMap.containsKey(columnMetadata.getPropertyInfo(type))) {
        if (!columnMetadata.isScalar() || !columnMetadata.asScalar().isDenorm()) {
          //Denormalized columns are never written directly.
          _columns.add(columnMetadata);
        }
      }
    }
    sortLobColumnsLast();
    setSql(getInsertSql());
  }

  /**
   * Collections.sort is stable, so non-LOB and LOB columns each keep their table order; for
   * example [A(LOB), B, C(LOB), D] becomes [B, D, A, C]. getInsertSql, getValuesForDebugging and
   * prepare all walk this list, so it must not change after the SQL is set.
   */
  private void sortLobColumnsLast() {
    //Move the lob columns after all other columns.
    Collections.sort(_columns, new Comparator<DBColumnMetadata>() {
      public int compare(DBColumnMetadata o1, DBColumnMetadata o2) {
        boolean is1Lob = LobColumnPredicate.isLobColumn(o1);
        boolean is2Lob = LobColumnPredicate.isLobColumn(o2);
        if (!is1Lob && is2Lob) {
          return -1;
        } else if (is1Lob && !is2Lob) {
          return 1;
        }
        return 0;
      }
    });
  }

  private Collection<Map> buildBeanValueMaps(Collection<Bean> beans) {
    Collection<Map> retCollection = new ArrayList<Map>();
    for (Bean bean : beans) {
      Map<IEntityPropertyInfo, Object> beanMap = new HashMap<IEntityPropertyInfo, Object>();
      for (IEntityPropertyInfo info : EntityUtil.getAllDatabaseProperties(bean.getEntityIntrinsicType())) {
        //Never save data to denormalized colums
        if (!info.isColumn() || !info.asColumn().isDenorm()) {
          Object value = bean.getFieldValue(info);
          IDataType dataType = DataTypes.get(info);
          //Validate here those values that were not validated on set
          if (dataType != null && !dataType.asConstrainedDataType().isValidateOnSet()) {
            dataType.asConstrainedDataType().validateValue(bean, info, value);
          }
          beanMap.put(info, value);
        }
      }
      retCollection.add(beanMap);
    }
    return retCollection;
  }

  /**
   * The column list and the VALUES list come from the same walk and must line up position by
   * position. A case-insensitive column adds its search column first and then itself, with two
   * values: the search denorm function around '?', then '?'.
   */
  protected String getInsertSql() {
    StringBuffer sb = new StringBuffer();
    sb.append("INSERT INTO ").append(_physicalTable.getTableName())
        .append(" (");
    boolean dbSupportsIdentityColumns = DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity();
    boolean firstColumn = true;
    for (Iterator<DBColumnMetadata> iterator = _columns.iterator(); iterator.hasNext();) {
      DBColumnMetadata column = iterator.next();

      // With identity support the sequence column is left out of both lists and the database
      // assigns the key.
      if (SequencePredicate.INSTANCE.evaluate(column) && dbSupportsIdentityColumns) {
        //Skip the identity/primary key column
        continue;
      }
      if (!firstColumn) {
        sb.append(", ");
      }
      firstColumn = false;

      if (column.isScalar() && column.asScalar().isSupportsCaseInsensitiveSearch()) {
        //Add the search denorm column.
        sb.append(column.asScalar().getCaseInsensitiveColumn().getColumnName()).append(", ");
      }

      sb.append(column.getColumnName());
    }
    sb.append(") VALUES (");
    firstColumn = true;
    for (Iterator<DBColumnMetadata> iterator = _columns.iterator(); iterator.hasNext();) {
      DBColumnMetadata column = iterator.next();
      String paramStr;
      if (!(SequencePredicate.INSTANCE.evaluate(column) && dbSupportsIdentityColumns)) {
        if (!firstColumn) {
          sb.append(", ");
        }
        firstColumn = false;
      }
      // Without identity support the sequence column stays in both lists, but its value is the
      // next-sequence expression rather than a bind parameter.
      if (SequencePredicate.INSTANCE.evaluate(column)) {
        if (dbSupportsIdentityColumns) {
          //Skip the identity/primary key column
          continue;
        } else {
          //Get the primary key of the next row in the sequence.
          paramStr = DatabaseDependencies.getDatabase().getDBSupport().getNextSequenceValue(column.asScalar().getSequenceName());
        }
      } else {
        if (column.isScalar() && column.asScalar().isSupportsCaseInsensitiveSearch()) {
          //Wrap the search denorm value in the casing function.
          sb.append(getDBSupport().getSearchDenormFunction()).append("(?), ");
        }
        paramStr = "?";
      }
      sb.append(paramStr);
    }
    sb.append(")");
    return sb.toString();
  }

  public List getValuesForDebugging() {
    List params = new ArrayList();
    for (Map valueMap : _beanValueMaps) {
      for (DBColumnMetadata info : _columns) {
        Object fieldValue = valueMap.get(info.getPropertyInfo(_type));
        // Do not add the identity columns to the list of values
        if (!SequencePredicate.INSTANCE.evaluate(info)) {
          // The value is added twice to mirror the two placeholders of a case-insensitive column,
          // and the values of all maps are concatenated into one list.
          if (info.isScalar() && info.asScalar().isSupportsCaseInsensitiveSearch()) {
            params.add(fieldValue);
          }
          params.add(fieldValue);
        }
      }
    }

    return params;
  }

  /**
   * Binds the column values of each value map and adds one batch entry per map.
   */
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(_sql);

      for (Map valueMap : _beanValueMaps) {
        // Parameter numbering restarts for each batch row.
        int paramIndex = 1;
        for (DBColumnMetadata info : _columns) {
          IEntityPropertyInfo property = info.getPropertyInfo(_type);
          Object fieldValue = valueMap.get(property);
          // Do not attempt to bind the identity columns
          if (!SequencePredicate.INSTANCE.evaluate(info)) {
            // Sequence columns are never bound, because they either have no placeholder or take
            // their value from the sequence expression.
            IPersistentDataType dataType = info.getDataType().asPersistentDataType();
            // The application value is converted to the bean form and then to JDBC, and
            // valueMap.get returns null for a property that is not a key.
            Object jdbcValue = dataType.beanToJdbc(property, dataType.applicationToBean(null, property, fieldValue));
            setValue(stmt, paramIndex, dataType.getJdbcType(), jdbcValue);
            paramIndex++;
            if (info.isScalar() && info.asScalar().isSupportsCaseInsensitiveSearch()) {
              // Both placeholders of a case-insensitive column get the same converted value. The
              // search placeholder comes first and is wrapped in the casing function in SQL.
              setValue(stmt, paramIndex, dataType.getJdbcType(), jdbcValue);
              paramIndex++;
            }
          }
        }
        // An empty bean collection produces a statement with no batch entries.
        stmt.addBatch();
      }
      return (stmt);
    } catch (SQLException sqle) {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
          //Ignore
        }
      }
      throw new DBException(PLDisplayKeys.Java_Database_Query_ErrorPreparingStatement, new Object[] {_sql}, sqle);
    }
  }

  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(_sql,
        new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  public void postExecuteUpdate(int numRows) {
    //Do nothing.
  }
}
