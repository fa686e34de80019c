/*
 * Describes a database query as a tree of table objects rooted at the queried entity, plus flags
 * for distinct rows, inner joins, retired beans, view planning and SQL logging. init resolves the
 * entity type, switching a view entity to its primary type, and builds the root table object that
 * restrictions and joins hang off. Each call to select or getProcessor deep-clones the query into
 * a new QueryProcessorImpl, so later edits do not reach processors already made. generateSQL turns
 * the root tree into SQL through SQLGenerator, using the configured database query support or a
 * printing fallback when none exists.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IViewEntityTypeInternal;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.predicate.AbstractColumnPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.UninstrumentedSQLInstrumentor;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.GeneratedSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.impl.SQLGenerator;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryResult;
import gw.api.database.QueryOptimizer;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked"})
public class QueryImpl<T extends KeyableBean> implements Query<T> {

  // The type actually queried; for a view entity this is the view's primary type, while
  // _returnType stays the view itself.
  protected IEntityType _beanClass;
  protected IEntityTypeInternal _returnType;
  protected TableObjectImpl _root;
  protected boolean _forceInnerJoin = false;

  protected SQLInstrumentor _sqlInstrumentor=null;

  protected boolean _distinct;
  private List<QueryOptimizer> _optimizers = new ArrayList<QueryOptimizer>();
  // Defaults to true; for view entities init replaces it with the view's own retired-bean setting.
  private boolean _findRetiredBeansOnImplicitSelectJoin = true;
  private boolean _isDirectViewEntityQueryEnabled = true;
  private boolean _logSQLForQuery = false;

  // Leaves every field unset; createClone uses it and deepClone then fills the fields in.
  protected QueryImpl() {
  }

  public QueryImpl(IType type) {
    init(type);
  }

  // Copies only the two types and the root reference, so both queries share one table tree; every
  // flag keeps its default.
  public QueryImpl(QueryImpl copyFrom) {
    _beanClass = copyFrom._beanClass;
    _returnType = copyFrom._returnType;
    _root = copyFrom._root;
  }

  // ArgCheck rejects non-entity types; the cast to IEntityTypeInternal also requires the type to
  // implement it.
  protected void init(IType type) {
    ArgCheck.isTrue(type instanceof IEntityType, "type must be an entity type");
    _beanClass = (IEntityType)type;
    _returnType = (IEntityTypeInternal)type;
    if (_returnType.isViewEntity()) {
      _beanClass = _returnType.getViewPrimaryType();

      _findRetiredBeansOnImplicitSelectJoin = ((IViewEntityTypeInternal)_returnType).isShowRetiredBeansForView();
    }
    // The root is built from _beanClass, so a view entity query is rooted at the view's primary
    // type.
    _root = new TableObjectImpl(this, null, _beanClass);
  }

  @Override
  public boolean isLogSQLForQuery() {
    return _logSQLForQuery;
  }

  @Override
  public void setLogSQLForQuery(boolean logSQLForQuery) {
    _logSQLForQuery = logSQLForQuery;
  }

  /**
   * @see Query#select(QueryColumnBeanPath...)
   */
  @Override
  public IQueryResult<T, QueryRow> select(QueryColumnBeanPath... columns) {
    // Goes through getProcessor, so the selection runs on a deep copy of this query.
    return getProcessor().select(columns);
  }
 

  // With usePrefix the name comes from TableMetadata; otherwise it is derived from the type's
  // relative name alone.
  protected String getTableName(IEntityType type, boolean usePrefix) {
    return (usePrefix) ? TableMetadata.getTableName(type) : TableObjectImpl.getTableNameNoPrefix(type.getRelativeName());
  }

  public TableObject getPrimaryTableObject() {
    return _root;
  }

  /**
   * @return the query processor for this query
   */
  public DBQueryProcessor<T> getProcessor() {
    // Builds a new processor on each call rather than keeping one.
    return createQueryProcessor();
  }

  protected DBQueryProcessor<T> createQueryProcessor() {
    return new QueryProcessorImpl<T>(deepClone());
  }

  public IEntityType getQueryType() {
    return _beanClass;
  }

  public IEntityType getReturnType() {
    return _returnType;
  }

  // Return types must be equal or IllegalArgumentException is thrown; the result wraps this query
  // and the argument.
  public Query union(Query unionQuery) {
    if (!unionQuery.getReturnType().equals(getReturnType())) {
      throw new IllegalArgumentException("The return types of the queries must be equal " + getReturnType() + " != " + unionQuery.getReturnType());
    }
    return new UnionQuery(this, unionQuery);
  }

  public Query intersect(Query intersectQuery) {
    if (!intersectQuery.getReturnType().equals(getReturnType())) {
      throw new IllegalArgumentException("The return types of the queries must be equal " + getReturnType() + " != " + intersectQuery.getReturnType());
    }
    return new IntersectQuery(this, intersectQuery);
  }

  // Distinct is emitted only when both addDistinct and _distinct are true. If no database, DB
  // support or query support is configured, SQLPrintingDBQuerySupport is used, so SQL can still be
  // produced without a database.
  public SQLDataHolder generateSQL(List selectColumn, List obColumns, boolean addOrderBy, boolean addDistinct) {

    ArgCheck.nonNull(selectColumn, "selectColumn");
    ArgCheck.nonNull(obColumns, "obColumns");

    DBQuerySupport dbSupport;
    if ((DatabaseDependencies.getDatabase()!=null)&&(DatabaseDependencies.getDatabase().getDBSupport()!=null)&&
        (DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport()!=null))
      dbSupport=DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport();
    else
      dbSupport = new SQLPrintingDBQuerySupport(true);

    SQLGenerator gen = new SQLGenerator(getPrimaryTableObject(), addDistinct && _distinct);
    gen.addSelectColumns(selectColumn);
    gen.addOrderByColumns(obColumns);

    GeneratedSQLData data = gen.generateSQL(dbSupport);
    SQLDataHolder sql = data.getSQL(addOrderBy);
    return sql;
  }

  // Compares queried type, distinct flag and root tree only; return type, optimizers and other
  // flags are ignored, and hashCode likewise uses only type and root.
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Query)) return false;

    QueryImpl query = (QueryImpl) o;

    if (!_beanClass.equals(query._beanClass)) {
      return false;
    }

    if (_distinct != query._distinct) {
      return false;
    }

    return _root.equals(query._root);
  }

  public int hashCode() {
    int result = _beanClass.hashCode();
    result = 29 * result + _root.hashCode();
    return result;
  }

  // Subclasses override createClone so the copy keeps their runtime class. The root tree is cloned
  // against the new query, and the optimizer list is copied so adding to one list leaves the other
  // alone, while the optimizer objects and instrumentor are shared.
  public QueryImpl deepClone() {
    QueryImpl impl = createClone();
    impl._beanClass = _beanClass;
    impl._returnType = _returnType;

    impl._sqlInstrumentor = _sqlInstrumentor;

    impl._root = _root.deepClone(impl);
    impl._distinct = _distinct;
    impl._optimizers = new ArrayList<QueryOptimizer>(_optimizers);
    impl._findRetiredBeansOnImplicitSelectJoin = _findRetiredBeansOnImplicitSelectJoin;
    impl._isDirectViewEntityQueryEnabled = _isDirectViewEntityQueryEnabled;
    impl._logSQLForQuery = _logSQLForQuery;
    return impl;
  }

  protected QueryImpl createClone() {
    return new QueryImpl();
  }

  public boolean isForceInnerJoinWhenBuildingSelectList() {
    return _forceInnerJoin;
  }

  public void setForceInnerJoinWhenBuildingSelectList(boolean forceInnerJoin) {
    _forceInnerJoin = forceInnerJoin;
  }

  public boolean hasHavingClause() {
    return hasHavingClause((TableObjectImpl)getPrimaryTableObject());
  }

  public boolean isDistinct() {
    return _distinct;
  }

  public void setDistinct(boolean distinct) {
    _distinct = distinct;
  }

  public void addOptimizer(QueryOptimizer optimizer) {
    _optimizers.add(optimizer);
  }

  // Returns the live list, so callers' changes alter this query's optimizers.
  public List<QueryOptimizer> getOptimizers() {
    return (_optimizers);
  }

  /**
   * @return Whether or not view entity queries should be planned to directly plan over the view table
   */
  public boolean isDirectViewEntityQueryEnabled() {
    return _isDirectViewEntityQueryEnabled;
  }

  public void setDirectViewEntityQueryEnabled(boolean directViewEntityQueryEnabled) {
    _isDirectViewEntityQueryEnabled = directViewEntityQueryEnabled;
  }

  // True when the root table's restriction, cast to DBRestriction, is non-empty; restrictions on
  // joined tables are not checked here.
  public boolean hasRestrictions() {
    return (!((DBRestriction)getPrimaryTableObject().getRestriction()).isEmpty());
  }

  // Depth-first over join conditions: true if this table or any joined child table has a non-empty
  // having restriction, stopping at the first one found.
  private boolean hasHavingClause(TableObjectImpl to) {
    boolean fhasHavingClause = to._havingRestriction != null && !to._havingRestriction.isEmpty();

    Iterator iterator = to.getAllJoinConditionIterator();
    while (iterator.hasNext() && !fhasHavingClause) {
      JoinCondition jc = (JoinCondition)iterator.next();
      fhasHavingClause |= hasHavingClause(jc.getChildTableObject());
      if (fhasHavingClause) {
        break;
      }
    }

    return fhasHavingClause;
  }

  // With a having clause, prefers the column of the first having predicate when it is a column
  // predicate with a property; otherwise it falls back to the primary type, e.g. a keyable type
  // with relative name Note gives Note.ID, and a non-keyable one uses its first property. Without
  // a having clause a constant column is counted.
  public QueryColumnBeanPath getCountQueryBeanPath() {
    QueryColumnBeanPath path = null;
    if (hasHavingClause()) {
      Iterator<Predicate> predicateIterator = getPrimaryTableObject().getHavingRestriction()._predicates.iterator();
      if (predicateIterator.hasNext()) {
        Predicate firstPredicate = predicateIterator.next();
        if (firstPredicate instanceof AbstractColumnPredicate) {
          DBColumnData column = ((AbstractColumnPredicate)firstPredicate).getColumn();
          if (column != null && column.getProperty() != null) {
            path = new QueryColumnBeanPath(column.getProperty());
          }
        }
      }

      // try and find a column from the primary
      if (path == null) {
        IEntityType primaryObjectType = getPrimaryTableObject().getPrimaryObjectType();
        String field;
        if (primaryObjectType.isKeyable()) {
          field = "ID";
        } else {
          field = ((IPropertyInfo) primaryObjectType.getTypeInfo().getProperties().get(0)).getName();
        }
        path = new QueryColumnBeanPath(primaryObjectType.getRelativeName() + "." + field);
      }
    } else {
      // Just take the best guess of getting the count
      path = new QueryColumnBeanPath(new ConstantFunction("CONSTANT"), "1 as countCol");
    }
    return path;
  }

  /**
   * Set the name for the root table.
   * @param rootName the name of the root table
   */
  public void setRootName(String rootName) {
    // Overrides the alias of the root table object only; joined tables keep their own aliases.
    this._root.setTableAliasOverride(rootName);
  }

  public void setSQLInstrumentor(SQLInstrumentor sqlInstrumentor) {
    _sqlInstrumentor=sqlInstrumentor;
  }

  /**
   * @return a SQLInstrumentor interface used to allow instrumentation of the SQL before it
   * is executed.
   */
  public SQLInstrumentor getSQLInstrumentor() {
    // Lazily set to the shared uninstrumented instance so callers never get null; deepClone copies
    // the field as it stands, so a clone made earlier resolves its own default.
    if (_sqlInstrumentor==null)
      _sqlInstrumentor=UninstrumentedSQLInstrumentor.getInstance();
    return _sqlInstrumentor;
  }

  public boolean isFindRetiredBeansOnImplicitSelectJoin() {
    return _findRetiredBeansOnImplicitSelectJoin;
  }

  public void setFindRetiredBeansOnImplicitSelectJoin(boolean findRetiredBeansOnImplicitSelectJoin) {
    this._findRetiredBeansOnImplicitSelectJoin = findRetiredBeansOnImplicitSelectJoin;
  }
}
