/*
 * Builds a database query over one entity type. The constructors resolve the queried type and the
 * returned type, then create a root table object aliased "qRoot", to which restrictions, joins and
 * hints attach. getProcessor runs the query by handing a deep clone to a QueryProcessorImpl, or
 * returns an EmptyQueryProcessor once forceEmpty has been called. generateSQL chooses the
 * database's query support, feeds select and order-by columns to SQLGenerator, assigns table
 * aliases and attaches the collected comments to the SQL. union and intersect combine two queries
 * only when their return types are equal and neither is forced empty.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IViewEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.predicate.AbstractColumnPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.GeneratedSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.impl.SQLGenerator;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.Version;

import gw.api.database.IQueryResult;
import gw.api.database.QueryHint;
import gw.api.database.QueryOptimizer;
import gw.api.database.QueryRow;
import gw.api.database.TableQueryHint;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @exclude
 */
public class QueryImpl<T extends Bean> implements Query<T> {
  /**
   * The type whose table is read. For a view entity, init sets this to the view's primary type,
   * while _returnType keeps the view type itself.
   */
  protected IEntityType      _beanClass;
  protected IEntityTypeInternal _returnType;

  protected TableObjectImpl _root;
  protected boolean         _forceInnerJoin = false;
  protected boolean         _distinct;
  private List<QueryOptimizer> _optimizers = new ArrayList<QueryOptimizer>();
  /**
   * Defaults to true. For a view entity, init replaces it with that view's ShowRetiredBeansForView
   * setting.
   */
  private boolean _findRetiredBeansOnImplicitSelectJoin = true;
  private boolean _isDirectViewEntityQueryEnabled = true;
  private boolean _logSQLForQuery = false;
  private boolean _forceEmpty = false;
  private boolean _skipRestrictionOnSubtype = false;
  /**
   * Holds comment texts that generateSQL joins with ", " into the SQL. deepClone hands the same
   * set to the clone, so a comment added to either query shows up in both.
   */
  private Set<String> _comments = new HashSet<String>();
  /**
   * Set only by setActiveORMCall or the testing setter. When true, it stops the query-builder
   * identification comment from being added.
   */
  private boolean _ormRequest;

  /**
   * The constructor used of clone
   */
  protected QueryImpl() {

  }

  public QueryImpl(IType type) {
    init(type);
  }

  /**
   * Looks the type up by the node's entity name, and rethrows a ClassNotFoundException unchecked.
   */
  public QueryImpl(EntityNodeBase type) {
    try {
      init(TypeSystem.getByRelativeName(type.getEntityName()));
    } catch (ClassNotFoundException ex) {
      throw new RuntimeException(ex);
    }
  }

  public QueryImpl(IType type, boolean skipRestrictionOnSubtype) {
    // This is assigned before init runs. init does not touch this flag.
    _skipRestrictionOnSubtype = skipRestrictionOnSubtype;
    init(type);
  }

  /**
   * Copies only the two types and the root reference. The root table object is shared, not cloned,
   * and every flag keeps its default.
   */
  public QueryImpl(QueryImpl copyFrom) {
    this._beanClass = copyFrom._beanClass;    
    this._returnType = copyFrom._returnType;
    this._root = copyFrom._root;
  }

  protected void init(IType type) {
    // A type that is not an entity type fails here, before any field is set.
    ArgCheck.isTrue(type instanceof IEntityType,  "type must be an entity type");

    this._beanClass = (IEntityType) type;
    this._returnType = (IEntityTypeInternal) type;
    if(_returnType.isViewEntity()) {
      _beanClass = _returnType.getViewPrimaryType();
      _findRetiredBeansOnImplicitSelectJoin = ((IViewEntityTypeInternal)_returnType).isShowRetiredBeansForView(); // obey ShowRetiredBeansForView flag
    }

    // The root is built on _beanClass, so a view query reads the table of the view's primary type.
    this._root = new TableObjectImpl(this, null, _beanClass);

    // setRootName can replace this alias later.
    _root.setTableAliasOverride("qRoot");
  }

  public boolean isLogSQLForQuery() {
    return _logSQLForQuery;
  }

  public void setLogSQLForQuery(boolean logSQLForQuery) {
    this._logSQLForQuery = logSQLForQuery;
  }

  public boolean isForceEmpty() {
    return _forceEmpty;
  }

  public void forceEmpty() {
    this._forceEmpty = true;
  }

  @SuppressWarnings({"unchecked"})
  public IQueryResult<T, QueryRow> select(QueryColumnBeanPath... columns) {
    return getProcessor().select(columns);
  }

  public TableObject getPrimaryTableObject() {
    return _root;
  }

  public DBQueryProcessor<T> getProcessor() {
    if (_forceEmpty) {
      return new EmptyQueryProcessor<T>(_beanClass);
    } else {
      return createQueryProcessor();
    }
  }

  protected DBQueryProcessor<T> createQueryProcessor() {
    // Subclasses can override this. The processor gets a deep clone, so its table tree is separate
    // from this query's tree.
    return new QueryProcessorImpl<T>(deepClone());
  }

  public IEntityType getQueryType() {
    return _beanClass;
  }

  public IEntityType getReturnType() {
    return _returnType;
  }

  @SuppressWarnings({"unchecked"})
  public Query union(Query unionQuery) {

    if (!unionQuery.getReturnType().equals(getReturnType())) {
      throw new IllegalArgumentException("The return types of the queries must be equal " + getReturnType() + " != " + unionQuery.getReturnType());
    }
    // A forced-empty query has no SQL to combine, so mixing one in is rejected outright.
    if (isForceEmpty() || unionQuery.isForceEmpty()) {
      throw new IllegalArgumentException("Cannot perform union on a query that is forced to be empty");      
    }

    return new UnionQuery(this, unionQuery);
  }

  @SuppressWarnings({"unchecked"})
  public Query intersect(Query intersectQuery) {

    if (!intersectQuery.getReturnType().equals(getReturnType())) {
      throw new IllegalArgumentException("The return types of the queries must be equal " + getReturnType() + " != " + intersectQuery.getReturnType());
    }
    if (isForceEmpty() || intersectQuery.isForceEmpty()) {
      throw new IllegalArgumentException("Cannot perform intersect on a query that is forced to be empty");
    }

    return new IntersectQuery(this, intersectQuery);
  }

  public SQLDataHolder generateSQL(List selectColumnPaths, List obColumnPaths, boolean useOrderBy, boolean useDistinct) {
    ArgCheck.nonNull(selectColumnPaths, "selectColumn");
    ArgCheck.nonNull(obColumnPaths, "obColumns");

    DBQuerySupport dbSupport;
    // When no database, DB support or query support is available, SQL is produced with
    // SQLPrintingDBQuerySupport instead.
    if (DatabaseDependencies.getDatabase() != null &&
        DatabaseDependencies.getDatabase().getDBSupport() != null &&
        DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport() != null) {
      dbSupport = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport();
    }
    else {
      dbSupport = new SQLPrintingDBQuerySupport(true);
    }

    // DISTINCT is emitted only when the caller asks for it and setDistinct(true) was called.
    SQLGenerator gen = new SQLGenerator(getPrimaryTableObject(), useDistinct && _distinct);
    gen.addSelectColumns(selectColumnPaths);
    gen.addOrderByColumns(obColumnPaths);
    // Aliases are assigned across the whole table tree from the root before the SQL text is
    // generated.
    TableAliasGenerator.generate(_root);
    GeneratedSQLData data = gen.generateSQL(dbSupport);

    // The identifier has the form appCode:actionName. It is stored in _comments, so it stays after
    // this call, and the set keeps repeats from piling up.
    if (shouldIdentifyQuery()) {
      String moduleName = Version.getAppCode();
      String actionName = DatabaseDependencies.getDatabase().getDBSupport().getActionName();
      String identification = moduleName + ":" + actionName;
      addComment(identification);
    }
    if (!_comments.isEmpty()) {
      data.setComments(StringUtil.join(", ", _comments).toString());
    }

    return data.getSQL(useOrderBy);
  }

  /**
   * Checks run in order. Oracle never gets the comment; otherwise IdentifyORMLayerViaComments
   * switches it on for every query. If that is off, a non-ORM request follows
   * IdentifyQueryBuilderViaComments and an ORM request gets no comment.
   */
  boolean shouldIdentifyQuery() {
    if (DBType.getCurrentType().isOracle()) {
      return false;
    }
    if (PLConfigParameters.IdentifyORMLayerViaComments.getValue()) {
      return true;
    }
    if (!_ormRequest) {
      return PLConfigParameters.IdentifyQueryBuilderViaComments.getValue();
    } else {
      return false;
    }
  }

  /**
   * Equality compares only the bean class, the distinct flag and the root table tree. Hints held
   * elsewhere, optimizers, comments and other flags are ignored.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Query)) {
      return false;
    }

    final QueryImpl query = (QueryImpl) o;

    if (!_beanClass.equals(query._beanClass)) {
      return false;
    }
    if (_distinct != query._distinct) {
      return false;
    }
    return _root.equals(query._root);
  }

  /**
   * Combines the bean class and root hashes with a multiplier of 29. _distinct is left out, which
   * still fits equals because queries that are equal also share the same bean class and root.
   */
  public int hashCode() {
    int result;
    result = _beanClass.hashCode();
    result = 29 * result + _root.hashCode();
    return result;
  }

  public QueryImpl deepClone() {
    // createClone lets a subclass return its own type. The root is deep-cloned with the new query
    // as its owner, and the optimizer list is copied, but _comments is shared.
    QueryImpl c = createClone();
    c._beanClass = _beanClass;
    c._returnType = _returnType;
    c._root = _root.deepClone(c);
    c._distinct = _distinct;
    c._optimizers = new ArrayList<QueryOptimizer>(_optimizers);
    c._findRetiredBeansOnImplicitSelectJoin = _findRetiredBeansOnImplicitSelectJoin;
    c._isDirectViewEntityQueryEnabled = _isDirectViewEntityQueryEnabled;
    c._logSQLForQuery = _logSQLForQuery;
    c._skipRestrictionOnSubtype = _skipRestrictionOnSubtype;
    c._comments = _comments;
    c._ormRequest = _ormRequest;
    c._forceEmpty = _forceEmpty;
    return c;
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
    return hasHavingClause((TableObjectImpl) getPrimaryTableObject());
  }

  public boolean isDistinct() {
    return _distinct;
  }

  public void setDistinct(boolean distinct) {
    this._distinct = distinct;
  }

  public void addOptimizer(QueryOptimizer optimizer) {
    _optimizers .add(optimizer);
  }

  public List<QueryOptimizer> getOptimizers() {
    return _optimizers ;
  }

  public void addHint(QueryHint hint) {
    // A table hint is bound to this query before it is stored on the root table object.
    if (hint instanceof TableQueryHint) {
      ((TableQueryHint) hint).setQuery(this);
    }
    _root.addHint(hint);
  }

  public List<QueryHint> getHints() {
    return _root.getHints();
  }

  public boolean isDirectViewEntityQueryEnabled() {
    return _isDirectViewEntityQueryEnabled;
  }

  public void setDirectViewEntityQueryEnabled(boolean enabled) {
    this._isDirectViewEntityQueryEnabled = enabled;
  }

  public boolean hasRestrictions() {
    return !((DBRestriction) getPrimaryTableObject().getRestriction()).isEmpty();
  }

  /**
   * Searches depth-first through the join children. It returns true as soon as any table object in
   * the tree has a non-empty having restriction.
   */
  private boolean hasHavingClause(TableObjectImpl to) {
    boolean fhasHavingClause = to._havingRestriction != null && !to._havingRestriction.isEmpty();

    for (Iterator iterator = to.getAllJoinConditionsIterator(); iterator.hasNext() && !fhasHavingClause;) {
      JoinCondition jc = (JoinCondition) iterator.next();
      fhasHavingClause |= hasHavingClause(jc.getChildTableObject());
      if (fhasHavingClause) {
        break;
      }
    }

    return fhasHavingClause;
  }

  /**
   * Picks the column to count. Without a having clause it uses the constant "1 as countCol". With
   * one, it takes the property of the first predicate in the root's having restriction, or else
   * falls back to RelativeName.ID for a keyable type or RelativeName.firstProperty for any other
   * type.
   */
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

      if (path == null) {
        IEntityType primaryObjectType = getPrimaryTableObject().getPrimaryObjectType();
        String field;
        if(InternalMethods.asIEntityTypeInternal(primaryObjectType).isKeyable()) {
          field = "ID";
        } else {
          field = ((IPropertyInfo) primaryObjectType.getTypeInfo().getProperties().get(0)).getName();
        }
        path = new QueryColumnBeanPath(primaryObjectType.getRelativeName() + '.' + field);
      }
    } else {
      path = new QueryColumnBeanPath(new ConstantFunction("CONSTANT"), "1 as countCol");
    }
    return path;
  }

  public void setRootName(String rootName) {
    this._root.setTableAliasOverride(rootName);
  }

  public void addComment(String comment) {
    // Cuts the text at its first hyphen, so "report-7" is stored as "report". "-x" is stored as an
    // empty string, and text with no hyphen is stored as is.
    int location = comment.indexOf("-");
    if (location >= 0) {
      comment = comment.substring(0, location);
    }
    this._comments.add(comment);
  }

  public boolean isFindRetiredBeansOnImplicitSelectJoin() {
    return _findRetiredBeansOnImplicitSelectJoin;
  }

  public boolean isSkipRestrictionOnSubtype() {
    return _skipRestrictionOnSubtype;
  }

  /** To be used only for testing */
  void setActiveORMCallForTesting(boolean ormRequest) {
    this._ormRequest = ormRequest;
  }

  /**
   * Nothing here resets the flag. Only setActiveORMCallForTesting can clear it again.
   */
  public void setActiveORMCall() {
    this._ormRequest = true;
  }
}
