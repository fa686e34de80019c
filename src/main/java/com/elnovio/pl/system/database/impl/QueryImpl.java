package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IViewEntityTypeInternal;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.predicate.AbstractColumnPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sql.impl.SelectQueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryResult;
import gw.api.database.QueryHint;
import gw.api.database.QueryOptimizer;
import gw.api.database.QueryRow;
import gw.api.database.TableQueryHint;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 *
 * The controller of the query operations. A QueryImpl will contain a TableObjectImpl tree
 * that represents the root table and all the joined tables. It also acts as a facade to the QueryProcessor.
 *
 *
 */
public class QueryImpl<T extends Bean>
    implements Query<T>
{
  /**
   *   The type of the beans that are being selected.
   */
  protected IEntityType     _beanClass;

  /**
   * The ViewED type that is the return type if applicable.
   */
  protected IEntityTypeInternal _returnType;

  /**
   * The Root TableObjectImpl for the query.
   */
  protected TableObjectImpl _root;

  protected boolean _forceInnerJoin = false;

  protected boolean _distinct;

  private List<QueryOptimizer> _optimizers = new ArrayList<QueryOptimizer>();
  //True by default; view entities take the value from their view definition
  private boolean _findRetiredBeansOnImplicitSelectJoin = true;

  private boolean _isDirectViewEntityQueryEnabled = true;

  private boolean _logSQLForQuery = false;

  private boolean _forceEmpty = false;

  private boolean _skipRestrictionOnSubtype = false;

  /**
   * TreeSet keeps comments sorted and drops duplicates, so adding the same comment twice stores it
   * once.
   */
  private Set<String> _comments = new TreeSet<String>();

  //Flag to know if this query was build with a method call coming from ORM layer.
  private boolean _ormRequest = false;

  protected QueryImpl()
  {
  }

  public QueryImpl(IEntityType type)
  {
    init(type);
  }

  /**
   * The caller must make sure that the restriction on subtype is properly added when skipRestrictionOnSubtype is set.
   */
  public QueryImpl(IEntityType type, boolean skipRestrictionOnSubtype)
  {
    // Assigned before init so the flag is already set when the root table object is built.
    _skipRestrictionOnSubtype = skipRestrictionOnSubtype;
    init(type);
  }

  /**
   * Shares the same root tree object as copyFrom instead of cloning it; every flag not listed here
   * keeps its default value.
   */
  public QueryImpl(QueryImpl copyFrom)
  {
    _beanClass = copyFrom._beanClass;
    _returnType = copyFrom._returnType;
    _root = copyFrom._root;
  }

  protected void init(IEntityType type)
  {
    _beanClass  = type;
    _returnType = (IEntityTypeInternal) type;
    // For a view entity the query selects from the view's primary type, while _returnType stays
    // the view type; the retired-beans flag then comes from the view definition.
    if (_returnType.isViewEntity()) {
      _beanClass = _returnType.getViewPrimaryType();
      _findRetiredBeansOnImplicitSelectJoin = ((IViewEntityTypeInternal)_returnType).isShowRetiredBeansForView();
    }
    _root = new TableObjectImpl(this, null, _beanClass);
    // Default alias of the root table; setRootName replaces it.
    _root.setTableAliasOverride("qRoot");
  }

  public boolean isLogSQLForQuery()
  {
    return _logSQLForQuery;
  }

  public void setLogSQLForQuery(boolean logSQLForQuery)
  {
    _logSQLForQuery = logSQLForQuery;
  }

  public boolean isForceEmpty()
  {
    return _forceEmpty;
  }

  /**
   * This is used to mark a query as a NoOp.
   */
  public void forceEmpty()
  {
    _forceEmpty = true;
  }

  public IQueryResult<T, QueryRow> select(QueryColumnBeanPath... columns)
  {
    return getProcessor().select(columns);
  }

  /**
   * Returns the root table of the Query.
   *
   * @return A TableObject
   */
  public TableObject getPrimaryTableObject()
  {
    return _root;
  }

  /**
   * Returns the processor that runs this query, or an empty one if the query is forced to be empty.
   *
   * @return A DBQueryProcessor
   */
  public DBQueryProcessor<T> getProcessor()
  {
    // Checked on every call, so forceEmpty() takes effect for processors obtained afterwards. The
    // empty processor gets _beanClass, which for a view entity is the view's primary type, not the
    // return type.
    if(_forceEmpty){
        return new EmptyQueryProcessor<T>(_beanClass);
    }
    return createQueryProcessor();
  }

  protected DBQueryProcessor<T> createQueryProcessor()
  {
    // The processor runs on a deep clone, so changes made to this query afterwards do not reach a
    // processor already handed out.
    return new QueryProcessorImpl<T>(deepClone());
  }

  public IEntityType getQueryType()
  {
    return _beanClass;
  }

  public IEntityType getReturnType()
  {
    return _returnType;
  }

  public Query union(Query unionQuery) {
    if(!unionQuery.getReturnType().equals(getReturnType())){
      throw new IllegalArgumentException("The return types of the queries must be equal " + getReturnType() + " != " + unionQuery.getReturnType());
    }
    // Rejected even when the return types match, because a forced-empty query builds no real SQL
    // to combine.
    if(isForceEmpty() || unionQuery.isForceEmpty()){
      throw new IllegalArgumentException("Cannot perform union on a query that is forced to be empty");
    }
    return new UnionQuery(this, unionQuery);
  }

  public Query intersect(Query intersectQuery) {
    if(!intersectQuery.getReturnType().equals(getReturnType())){
      throw new IllegalArgumentException("The return types of the queries must be equal " + getReturnType() + " != " + intersectQuery.getReturnType());
    }
    if(isForceEmpty() || intersectQuery.isForceEmpty()){
      throw new IllegalArgumentException("Cannot perform intersect on a query that is forced to be empty");
    }
    return new IntersectQuery(this, intersectQuery);
  }
  /**
   * Similar to select.  Use to build sub-queries
   */
  public SQLDataHolder generateSQL(
      List             selectColumn,
      List             obColumns,
      boolean          addOrderBy,
      boolean				   addDistinct)
  {
    // Uses start row 0 and chunk size -1.
    return generateSQL(selectColumn, obColumns, addOrderBy, addDistinct, 0, -1);
  }

  public SQLDataHolder generateSQL(
      List             selectColumn,
      List             obColumns,
      boolean          addOrderBy,
      boolean          addDistinct,
      int              startRow,
      int              chunkSize)
  {
    SelectQueryImpl selectQuery = (SelectQueryImpl)QueryExpressions.createQueryExpression(
        this,
        addDistinct && _distinct,
        selectColumn,
        obColumns,
        startRow,
        chunkSize);

    // Without ORDER BY the statement is marked as a component query.
    selectQuery.setComponentQuery(!addOrderBy);
    return QueryExpressionToSQLData.getSQLData(selectQuery);
  }

  //Return true if the query should carry a comment identifying it. Never on Oracle.
  // If IdentifyORMLayerViaComments is set, return true.
  // Otherwise, for a query that is not an ORM request, return the value of IdentifyQueryBuilderViaComments.
  boolean shouldIdentifyQuery()
  {
    // Oracle is checked first, so neither config parameter matters there. The ORM flag only
    // matters when IdentifyORMLayerViaComments is off.
    if(DBType.getCurrentType().isOracle()){
      return false;
    }
    if(PLConfigParameters.IdentifyORMLayerViaComments.getValue()) {
      return true;
    }
    if(_ormRequest) {
      return false;
    }
    return PLConfigParameters.IdentifyQueryBuilderViaComments.getValue();
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof Query)) return false;

    final QueryImpl query = (QueryImpl) o;

    // Compares bean class, distinct flag and root tree; the hints, optimizers and other flags are
    // ignored. hashCode leaves out _distinct, which still keeps equal queries hashing alike.
    if (!_beanClass.equals(query._beanClass)) return false;
    if (_distinct != query._distinct) return false;
    if (!_root.equals(query._root)) return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    result = _beanClass.hashCode();
    result = 29 * result + _root.hashCode();
    return result;
  }

  public QueryImpl deepClone()
  {
    QueryImpl copy = createClone();
    copy._beanClass = _beanClass;
    copy._returnType = _returnType;
    copy._root = _root.deepClone(copy);
    copy._distinct = _distinct;
    // New list, so optimizers added to the copy do not appear in this query; the optimizer objects
    // themselves are shared.
    copy._optimizers = new ArrayList<QueryOptimizer>(_optimizers);
    copy._findRetiredBeansOnImplicitSelectJoin = _findRetiredBeansOnImplicitSelectJoin;
    copy._isDirectViewEntityQueryEnabled = _isDirectViewEntityQueryEnabled;
    copy._logSQLForQuery = _logSQLForQuery;
    copy._skipRestrictionOnSubtype = _skipRestrictionOnSubtype;
    copy._comments = _comments;
    copy._ormRequest = _ormRequest;
    copy._forceEmpty = _forceEmpty;
    return copy;
  }

  protected QueryImpl createClone()
  {
    return new QueryImpl();
  }

  public boolean isForceInnerJoinWhenBuildingSelectList()
  {
    return _forceInnerJoin;
  }

  public void setForceInnerJoinWhenBuildingSelectList(boolean forceInnerJoin)
  {
    _forceInnerJoin = forceInnerJoin;
  }

  public boolean hasHavingClause()
  {
    return hasHavingClause((TableObjectImpl) getPrimaryTableObject());
  }

  public boolean isDistinct()
  {
    return _distinct;
  }

  public void setDistinct(boolean distinct)
  {
    _distinct = distinct;
  }

  public void addOptimizer(QueryOptimizer optimizer)
  {
    _optimizers.add(optimizer);
  }

  public List<QueryOptimizer> getOptimizers()
  {
    return _optimizers;
  }

  public void addHint(QueryHint hint)
  {
    // A table hint gets a reference to this query before it is stored on the root table.
    if (hint instanceof TableQueryHint) {
      ((TableQueryHint)hint).setQuery(this);
    }
    _root.addHint(hint);
  }

  public List<QueryHint> getHints()
  {
    return _root.getHints();
  }

  public void addUpdateHint(QueryHint hint)
  {
    _root.addUpdateHint(hint);
  }

  public List<QueryHint> getUpdateHints()
  {
    return _root.getUpdateHints();
  }

  public void addDeleteHint(QueryHint hint)
  {
    _root.addDeleteHint(hint);
  }

  public List<QueryHint> getDeleteHints()
  {
    return _root.getDeleteHints();
  }

  public boolean isDirectViewEntityQueryEnabled()
  {
    return _isDirectViewEntityQueryEnabled;
  }
  public void setDirectViewEntityQueryEnabled(boolean enabled)
  {
    _isDirectViewEntityQueryEnabled = enabled;
  }

  public boolean hasRestrictions()
  {
    // Assumes the root restriction is a DBRestriction; true means at least one restriction is
    // present.
    return !((DBRestriction) getPrimaryTableObject().getRestriction()).isEmpty();
  }

  private boolean hasHavingClause(TableObjectImpl to)
  {
    // True if this table or any of its joined child tables has a HAVING restriction.
    boolean fhasHavingClause = to._havingRestriction != null && !to._havingRestriction.isEmpty();

    Iterator iterator = to.getAllJoinConditionsIterator();
    // Depth-first over the joined tables; it stops at the first table that has a non-empty HAVING
    // restriction.
    while (iterator.hasNext() && !fhasHavingClause) {
      JoinCondition jc = (JoinCondition)iterator.next();
      fhasHavingClause = hasHavingClause(jc.getChildTableObject());
      if(fhasHavingClause){
        break;
      }
    }

    return fhasHavingClause;
  }

  public QueryColumnBeanPath getCountQueryBeanPath() {
      QueryColumnBeanPath path = null;

      if (hasHavingClause()) {
        //we need to bring back a column used in having, which quite often is not the same as the only select we do.
        Iterator<? extends Predicate> predicateIterator = getPrimaryTableObject().getHavingRestriction()._predicates.iterator();
        // Only the first predicate of the root HAVING restriction is considered, and only if it is
        // a column predicate with a property.
        if (predicateIterator.hasNext()) {
          Predicate firstPredicate = predicateIterator.next();
          if (firstPredicate instanceof AbstractColumnPredicate) {
            DBColumnData column = ((AbstractColumnPredicate) firstPredicate).getColumn();
            if (column != null && column.getProperty() != null) {
              path = new QueryColumnBeanPath( column.getProperty() );
            }
          }
        }
        //Guard in case we cannot figure out the property
        if (path == null) {
          //Fall back to the Id, or to the first property for types that are not keyable.
          IEntityType primaryObjectType = getPrimaryTableObject().getPrimaryObjectType();
          // Keyable types use "ID"; other types use the first property the type info returns. For
          // a root whose relative name is "Contact" this gives "Contact.ID".
          final String field = InternalMethods.asIEntityTypeInternal(primaryObjectType).isKeyable() ?
              "ID" :
                  ((IQueryablePropertyInfo) primaryObjectType.getTypeInfo_Entity().getProperties().iterator().next()).getName();
          path = new QueryColumnBeanPath(primaryObjectType.getRelativeName() + "." + field);
        }
      }
      else { //run with no column selected
        // Without a HAVING clause the count selects the constant "1 as countCol", so no real
        // column of the root is read.
        path = new QueryColumnBeanPath( new ConstantFunction("CONSTANT"),"1 as countCol");
      }
      return path;
  }

  public void setRootName(String rootName){
    _root.setTableAliasOverride(rootName);
  }

  public void addComment(String comment) {
    _comments.add(comment);
  }

  public boolean isFindRetiredBeansOnImplicitSelectJoin() {
    return _findRetiredBeansOnImplicitSelectJoin;
  }

  /**
   *  True if the restriction on subtype is not added automatically; the caller is then
   *  responsible for adding it.
   */
  public boolean isSkipRestrictionOnSubtype() {
    return _skipRestrictionOnSubtype;
  }

  /**
   * Method used to flag specifically this query as an ORM request
   */
  void setActiveORMCallForTesting(boolean ormRequest)
  {
    _ormRequest = ormRequest;
  }

  public void setActiveORMCall() {
    _ormRequest = true;
  }

  public boolean isOrmRequest(){
    return _ormRequest;
  }

  public Set<String> getComments() {
    return _comments;
  }
}
