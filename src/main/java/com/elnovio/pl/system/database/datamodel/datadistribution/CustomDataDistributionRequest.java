/*
 * Carries the definition of one custom data-distribution query: table name, SQL, description,
 * result column names with a parallel array of JDBC types, a top-N limit, a distribution type and
 * an optional entity type. Constructors taking Class arrays convert them through toJdbcTypes and
 * delegate to the GWJdbcType forms. The SimpleDataDistRequest form copies its values and builds
 * both arrays from the request's result columns. Only the top-N and the distribution type can be
 * changed after construction.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.elnovio.pl.system.database.datadistribution.ResultColumn;
import com.elnovio.pl.system.database.datadistribution.SimpleDataDistRequest;
import typekey.DataDistributionType;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;

import java.io.Serializable;
import java.util.List;

public class CustomDataDistributionRequest implements Serializable {

  private static final long serialVersionUID = 0L;

  private String _tableName;
  private String _query;
  private String _description;
  private String[] _columnNames;
  private GWJdbcType[] _returnTypes;
  private int _topN;
  private DataDistributionType _dataDistType;
  /**
   * Transient, so it is not serialized and reads back as null after deserialization; only the
   * eight-argument constructors set it.
   */
  private transient IEntityType _entityType;

  /**
   * Accepts the return types as classes, which are converted to JdbcTypes.
   */
  public CustomDataDistributionRequest(String tableName, String query, String description,
          String[] columnNames, Class[] returnTypes, DataDistributionType dataDistType, int topN) {
    // The conversion runs before delegation, so a null returnTypes array fails on its length
    // there.
    this(tableName, query, description, columnNames, toJdbcTypes(returnTypes), dataDistType, topN);
  }

  /** Accepts the return types as JdbcTypes. */
  public CustomDataDistributionRequest(String tableName, String query, String description,
          String[] columnNames, GWJdbcType[] returnTypes, DataDistributionType dataDistType, int topN) {
    _tableName = tableName;
    _query = query;
    _description = description;
    _columnNames = columnNames;
    _returnTypes = returnTypes;
    _dataDistType = dataDistType;
    _topN = topN;
  }

  /** As the Class[] form, also naming the entity type the distribution describes. */
  public CustomDataDistributionRequest(String tableName, String query, String description, String[] columnNames,
          Class[] returnTypes, DataDistributionType dataDistType, int topN, IEntityType entityType) {
    this(tableName, query, description, columnNames, toJdbcTypes(returnTypes), dataDistType, topN, entityType);
  }

  /** As the JdbcType[] form, also naming the entity type the distribution describes. */
  public CustomDataDistributionRequest(String tableName, String query, String description, String[] columnNames,
          GWJdbcType[] returnTypes, DataDistributionType dataDistType, int topN, IEntityType entityType) {
    // Chains to the seven-argument form, then adds the entity type on top.
    this(tableName, query, description, columnNames, returnTypes, dataDistType, topN);
    _entityType = entityType;
  }

  public CustomDataDistributionRequest(SimpleDataDistRequest simpleDataDistRequest) {
    _tableName = simpleDataDistRequest.getTable();
    _query = simpleDataDistRequest.getQuery();
    _description = simpleDataDistRequest.getDescription();
    // Always ad hoc, whatever the source request describes.
    _dataDistType = DataDistributionType.TC_ADHOC.get();
    _topN = simpleDataDistRequest.getTopN();
    // Raw list; each element is cast to ResultColumn, and entry i fills index i of both arrays so
    // names and types stay aligned.
    List resultColumns = simpleDataDistRequest.getResultColumns();
    _columnNames = new String[resultColumns.size()];
    _returnTypes = new GWJdbcType[resultColumns.size()];
    for (int i = 0; i < resultColumns.size(); i++) {
      ResultColumn resultColumn = (ResultColumn) resultColumns.get(i);
      _columnNames[i] = resultColumn.getName();
      _returnTypes[i] = GWJdbcType.valueOf(resultColumn.getType());
    }
  }

  public String getTableName() {
    return _tableName;
  }

  public String getQuery() {
    return _query;
  }

  public String getDescription() {
    return _description;
  }

  public String[] getColumnNames() {
    return _columnNames;
  }

  public GWJdbcType[] getReturnTypes() {
    return _returnTypes;
  }

  public int getTopN() {
    return _topN;
  }

  public void setTopN(int topN) {
    _topN = topN;
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  public DataDistributionType getDataDistType() {
    return _dataDistType;
  }

  public void setDataDistType(DataDistributionType dataDistType) {
    _dataDistType = dataDistType;
  }

  /**
   * Maps each class to its JdbcType; null entries stay null.
   */
  private static GWJdbcType[] toJdbcTypes(Class<?>[] classes) {
    // The result has the input's length and null entries stay null; for example {String.class,
    // null} becomes {valueOf(String.class), null}.
    GWJdbcType[] dataTypes = new GWJdbcType[classes.length];
    for (int i=0; i < classes.length; i++) {
      Class<?> clazz = classes[i];
      if (clazz != null) {
        dataTypes[i] = GWJdbcType.valueOf(clazz);
      }
    }
    return dataTypes;
  }

}
