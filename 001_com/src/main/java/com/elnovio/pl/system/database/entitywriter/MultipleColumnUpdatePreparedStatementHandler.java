/*
 * Finds, for one entity type, a single UPDATE statement that writes several columns across several
 * rows at once. The constructor builds the WHERE clause from each bean's unique-column values,
 * then builds the SET list from the bean-to-properties map. In the SET list, each column gets a
 * searched CASE keyed on row ID, with every value inlined as a SQL literal. Only the WHERE values
 * become bound parameters, and prepare binds them in order. The SQL is fixed at construction, so
 * the handler serves one batch of beans.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MultipleColumnUpdatePreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedUpdateStatementHandler
{
  /**
   * Values for the WHERE placeholders, in placeholder order; SET values are inlined as literals
   * and are never bound.
   */
  private List<ADTValuePair> _preparedValues;

  private String _sql;

  public MultipleColumnUpdatePreparedStatementHandler( IEntityType type, Map<Bean, Collection<IEntityPropInfoInternal>> beans )
  {
    // The SQL text exists only after the restriction and SET list are built, so an empty string
    // goes to the superclass and setSql supplies the real text below.
    super("", 1);
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(type);
    Query query = buildUniqueKeyQuery(tableMetadata, beans.keySet());
    ((TableObjectImpl) query.getPrimaryTableObject()).setTableAliasOverride(tableMetadata.getTableName());
    // The alias override set just above makes the generated clause qualify columns with the bare
    // table name, matching the UPDATE built later, which declares no alias.
    SQLDataHolder updateRestriction = RestrictionBuilder.getSQLClauses(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(),
        (DBRestriction) query.getPrimaryTableObject().getRestriction());
    _sql = buildUpdateSQL(type, beans, updateRestriction);
    setSql(_sql);
    // prepare binds these in list order to placeholders 1..n, so this order must match the
    // placeholder order in the WHERE text.
    _preparedValues = updateRestriction.getValues();
  }

  @Override
  public List getValuesForDebugging()
  {
    return _preparedValues;
  }

  @Override
  public SQLDebugWrapper getSQLDebugWrapper()
  {
    return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  /**
   * Binds each WHERE value at a 1-based index. On SQLException it closes the statement, ignoring
   * any close failure, and throws DBException carrying the SQL. On success the caller owns the
   * returned statement.
   */
  public PreparedStatement prepare( Connection conn )
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = conn.prepareStatement(_sql);
      int paramIndex = 1;
      for (ADTValuePair adtValuePair : _preparedValues)
      {
        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue() );
        paramIndex++;
      }
      return stmt;
    }
    catch ( SQLException sqle )
    {
      if ( stmt != null )
      {
        try
        {
          stmt.close();
        }
        catch ( Throwable t )
        {
        }
      }
      throw new DBException( "Error preparing statement " + _sql, sqle );
    }
  }

  /**
   * Inverts the bean-to-properties map into property-to-beans so each column appears once in SET.
   * Example: bean 5 changes X and bean 7 changes X and Y. This gives X -> [5, 7] and Y -> [7],
   * producing "UPDATE T SET X = <case over 5 and 7>, Y = <case over 7> WHERE ...".
   */
  private String buildUpdateSQL(IEntityType type, Map<Bean, Collection<IEntityPropInfoInternal>> beans, SQLDataHolder updateRestriction) {
    // SQL Text Buffer
    StringBuffer sb = new StringBuffer();
    TableMetadata tm = TableMetadata.getTableMetadata(type);

    // The TreeMap sorts SET entries by the property infos' own ordering, so the keys must be
    // mutually comparable or put throws ClassCastException.
    Map<IEntityPropInfoInternal, Collection<Bean>> propertyToBeanMap = new TreeMap<IEntityPropInfoInternal, Collection<Bean>>();

    for (Map.Entry<Bean, Collection<IEntityPropInfoInternal>> entry : beans.entrySet()) {
      Bean bean = entry.getKey();
      Collection<IEntityPropInfoInternal> propertiesForBean = entry.getValue();
      for (IEntityPropInfoInternal info : propertiesForBean) {
        Collection<Bean> beansFromFinalMap = propertyToBeanMap.get(info);
        if (beansFromFinalMap == null) {
           beansFromFinalMap = new ArrayList<Bean>();
           propertyToBeanMap.put(info, beansFromFinalMap);
        }
        beansFromFinalMap.add(bean);
      }
    }

    // Do the basic SQL expression (without the actual column values)
    sb.append("UPDATE ").append( tm.getTableName() );
    sb.append(" SET ");
    Iterator<Map.Entry<IEntityPropInfoInternal, Collection<Bean>>> iterator = propertyToBeanMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<IEntityPropInfoInternal, Collection<Bean>> entry = iterator.next();
      IEntityPropertyInfo propertyInfo = entry.getKey();
      Collection<Bean> beanForProperty = entry.getValue();

      // A column with linguistic search also gets its linguistic denorm column assigned, written
      // first and followed by a comma before the column itself.
      if (propertyInfo.isColumn() && propertyInfo.asColumn().isSupportsLinguisticSearch()) {

        appendColumnText(sb, propertyInfo.asColumn().getLinguisticDenormColumn(), beanForProperty);

        // Non-Denorm Column
        sb.append(", ");
      }

      appendColumnText(sb, propertyInfo, beanForProperty);

      // The comma goes only between entries, so the list never ends with one before WHERE.
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }

    // Where clause
    sb.append(" WHERE ").append(updateRestriction.getSqlText());

    // We are done
    return sb.toString();
  }

  /**
   * Appends "column = CASE..." for one property, with one (ID condition, literal) pair per bean.
   * For a scalar denorm column, the value is read from its non-denorm source property and wrapped
   * in the database's search denorm function.
   */
  private void appendColumnText(StringBuffer sb, IEntityPropertyInfo propertyInfo, Collection<Bean> beanForProperty) {
    DBColumnMetadata column = DBColumnMetadata.getColumn(propertyInfo);
    boolean doDenorm = false;
    if (column.isScalar() && column.asScalar().isDenorm())
    {
      doDenorm = true;
      propertyInfo = column.asScalar().getNonDenormColumn().getPropertyInfo(propertyInfo.getOwnersType());
    }

    sb.append(column.getColumnName()).append(" = ");

    // Now get the value to set
    List<Pair> searchThenPairs = new ArrayList<Pair>();
    for (Iterator<Bean> i = beanForProperty.iterator(); i.hasNext();) {
        // Each bean is cast to KeyableBean because the CASE conditions need its ID.
        KeyableBean bean = (KeyableBean) i.next();
        if (doDenorm)
        {
          Object value = bean.getFieldValue(propertyInfo);
          searchThenPairs.add(new Pair("ID = " + bean.getId().getValue(), getDBSupport().getSearchDenormFunction() + "(" + column.getDataType().asPersistentDataType().toSqlLiteral( value ) + ")"));
        }
        else
        {
          Object value = bean.getFieldValue(propertyInfo);
          searchThenPairs.add(new Pair("ID = " + bean.getId().getValue(), column.getDataType().asPersistentDataType().toSqlLiteral(value)));
        }
    }

    // The database support turns the pairs and the column name into a searched CASE expression.
    String caseString = DatabaseDependencies.getDatabase().getDBSupport().buildSearchedCaseExpression(searchThenPairs, column.getColumnName());
    sb.append(caseString);
  }

  /**
   * For each bean, a new or-restriction gets an equality test on every unique column, using that
   * bean's current value.
   */
  private Query buildUniqueKeyQuery(TableMetadata type, Collection<Bean> values) {
    Query q = new QueryImpl(type.getType().getRootType());

    List<DBColumnMetadata> uniqueColumns = type.getUniqueColumns();
    for (Bean bean : values) {
      Restriction orRestriction = q.getPrimaryTableObject().getRestriction().createOrRestriction();
      for (DBColumnMetadata columnMetadata : uniqueColumns) {
        orRestriction.compareEquals(columnMetadata.getPropertyInfo(bean.getEntityIntrinsicType()),
            bean.getFieldValue(columnMetadata.getPropertyInfo(bean.getEntityIntrinsicType())), true);
      }
    }

    // need to be able to find retired entities and temporary branches if same row conflict is to be identified
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans( true );
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches( true );

    return q;
  }

  /**
   * The update needs no follow-up work, so the affected row count is ignored.
   */
  public void postExecuteUpdate( int numRows )
  {
    // There is no status to be set
  }
}
