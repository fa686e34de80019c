/*
 * Turns a parsed Gosu query expression into a database query that can be executed. The expression
 * drives the work by calling back into the add* methods. Two stacks connect those callbacks: a
 * restriction stack, whose head is where new conditions attach, and a property stack, where each
 * query path pushes a property for the next comparison to pop. Joins are remembered by their
 * dotted path so each is built once, and subquery evaluators look up their parent chain for joins
 * already made. A top-level query is built lazily in evaluate(), while a subquery is built as soon
 * as it is constructed.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryProcessorImpl;

import gw.api.database.IQueryBeanResult;
import gw.config.CommonServices;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.GosuShop;
import gw.lang.parser.IExpression;
import gw.lang.parser.IManagedContext;
import gw.lang.parser.Keyword;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.expressions.IQueryExpressionEvaluator;
import gw.lang.parser.expressions.IQueryPartAssembler;
import gw.lang.parser.expressions.IQueryPathExpression;
import gw.lang.parser.expressions.IWhereClauseConditionalAndExpression;
import gw.lang.parser.expressions.IWhereClauseConditionalOrExpression;
import gw.lang.parser.expressions.IWhereClauseEqualityExpression;
import gw.lang.parser.expressions.IWhereClauseExistsExpression;
import gw.lang.parser.expressions.IWhereClauseParenthesizedExpression;
import gw.lang.parser.expressions.IWhereClauseRelationalExpression;
import gw.lang.parser.expressions.IWhereClauseUnaryExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.ILogger;
import gw.util.SystemOutLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryExpressionEvaluator implements IQueryExpressionEvaluator {
    /**
     * Used only to log a throwable caught while checking for debugging.
     */
    private static final ILogger LOGGER = new SystemOutLogger();
    private IQueryExpression _queryExpression;
    /**
     * Null until initAndBuildQuery runs.
     */
    private QueryImpl _query;
    /**
     * Null for a top-level query. For a subquery it points to the enclosing evaluator, which is
     * searched for memoized tables.
     */
    private QueryExpressionEvaluator _evalParent;
    /**
     * Also serves as the "already built" flag checked in initAndBuildQuery.
     */
    private IEntityType _entityType;
    /**
     * The head of the stack is at index 0. The entry on top is the restriction that comparisons
     * are added to.
     */
    private LinkedList<RestrictionInfo> _stackRestrictions;
    private LinkedList<IQueryablePropertyInfo> _stackEntityPropertyInfos;
    /**
     * Keys are case-insensitive dotted paths that begin with this query's entity name, for example
     * "A.b.c".
     */
    private Map<String, TableObject> _mapTables;


  /**
   * A top-level evaluator does no building here; the query is built the first time evaluate() is
   * called.
   */
  public QueryExpressionEvaluator(IQueryExpression queryExpression) {
        this(null, queryExpression);
    }

    public QueryExpressionEvaluator(QueryExpressionEvaluator evalParent, IQueryExpression queryExpression) {
        _evalParent = evalParent;
        _queryExpression = queryExpression;
        //subqueries are built immediately; top-level queries are built lazily in evaluate()
        if(_evalParent != null) {
            initAndBuildQuery();
        }
    }

    /**
     * The non-null _entityType guard makes a second call do nothing. This is why evaluate() can
     * call this method without rebuilding a query that was already built for a subquery. The
     * stacks and table map are created before buildQuery because buildQuery pushes onto them at
     * once.
     */
    public void initAndBuildQuery() {
        if(_entityType != null) {
            return;  // don't allow twice-init - shouldn't happen
        }
        // The cast assumes an entity type; getResultType reports the error type for anything else.
        _entityType = (IEntityType) _queryExpression.getEntityType();
        _stackRestrictions = new LinkedList<RestrictionInfo>();
        _stackEntityPropertyInfos = new LinkedList<IQueryablePropertyInfo>();
        _mapTables = new CaseInsensitiveHashMap<>();
        buildQuery(_queryExpression);
    }

    /**
     * Fails early when no database or database support is configured, then builds the query if
     * needed and returns its processor as the result.
     */
    public Object evaluate() {
        if (DatabaseDependencies.getDatabase() == null || DatabaseDependencies.getDatabase().getDBSupport() == null)
        {
          throw new RuntimeException("A database is not defined in this runtime environment. If you are running Studio, please check to see if Studio is connected to a running server.");
        }
        initAndBuildQuery();
        IQueryBeanResult qp = _query.getProcessor();
        displaySqlIfDebugging(qp);
        return qp;
    }

    /**
     * For an entity type T, returns IQueryBeanResult parameterized with T, matching what
     * evaluate() returns. Any other type yields the error type.
     */
    public IType getResultType() {
        IType intrinsicType = _queryExpression.getEntityType();
        if(intrinsicType instanceof IEntityType) {
            IType qbrType = TypeSystem.get(IQueryBeanResult.class);
            return qbrType.getParameterizedType(intrinsicType);
        }
        return TypeSystem.getErrorType();
    }

    public IQueryExpression getQueryExpression() {
        return _queryExpression;
    }

    private Query getQuery() {
        return _query;
    }

    private QueryExpressionEvaluator getEvalParent() {
        return _evalParent;
    }

    /**
     * Here the parameter is the same expression as _queryExpression, which is why the two are used
     * interchangeably. The in-path is resolved into a table first, and that table's restriction
     * becomes the base of the stack, marked as AND. buildPrimaryQuery then hands control back to
     * the expression, which calls the add* methods below.
     */
    private void buildQuery(IQueryExpression queryExpression) {
        _query = new QueryImpl<>(queryExpression.getEntityType());
        //name the root as rbRoot unless this is a subquery (i.e. parent of queryExpression is a query part assembler)
        if(!(_queryExpression.getParent() instanceof IQueryPartAssembler)) {
            _query.setRootName("rbRoot");
        }
        _query.setDistinct(_queryExpression.isDistinct());
        IQueryPathExpression queryPathExpr = queryExpression.getInExpression();
        TableObject table = getTable(queryPathExpr);
        pushRestriction(table.getRestriction(), true, table);
        queryExpression.buildPrimaryQuery(this);
    }

    @Override
    public void addConditionalOrExpression(IWhereClauseConditionalOrExpression whereClauseConditionalOrExpression) {
        RestrictionInfo ri = peekRestriction();
        pushRestriction(ri.getRestriction().createOrRestriction(), false, ri.getTable());
        IQueryPartAssembler lhs = (IQueryPartAssembler) whereClauseConditionalOrExpression.getLHS();
        lhs.assembleQueryPart(this);
        popRestriction();
        // Peeks again after the pop so the right-hand OR child hangs from the same parent as the
        // left-hand one.
        ri = peekRestriction();
        pushRestriction(ri.getRestriction().createOrRestriction(), false, ri.getTable());
        IQueryPartAssembler rhs = (IQueryPartAssembler) whereClauseConditionalOrExpression.getRHS();
        rhs.assembleQueryPart(this);
        popRestriction();
    }

    /**
     * Adds no restriction of its own, because grouping already comes from the AND/OR nesting on
     * the stack.
     */
    @Override
    public void addParenthesizedExpression( IWhereClauseParenthesizedExpression whereClauseParenthesizedExpression )
    {
      IQueryPartAssembler expr = (IQueryPartAssembler)whereClauseParenthesizedExpression.getExpression();
      expr.assembleQueryPart( this );
    }

    @Override
    public void addConditionalAndExpression(IWhereClauseConditionalAndExpression whereClauseConditionalAndExpression) {
        RestrictionInfo ri = peekRestriction();
        pushRestriction(ri.getRestriction().createAndRestriction(), true, ri.getTable());
        IQueryPartAssembler lhs = (IQueryPartAssembler) whereClauseConditionalAndExpression.getLHS();
        lhs.assembleQueryPart(this);
        popRestriction();
        ri = peekRestriction();
        pushRestriction(ri.getRestriction().createAndRestriction(), true, ri.getTable());
        IQueryPartAssembler rhs = (IQueryPartAssembler) whereClauseConditionalAndExpression.getRHS();
        rhs.assembleQueryPart(this);
        popRestriction();
    }

    @Override
    public void addEqualityExpression(IWhereClauseEqualityExpression whereClauseEqualityExpression) {
        IQueryPartAssembler lhs = (IQueryPartAssembler) whereClauseEqualityExpression.getLHS();
        lhs.assembleQueryPart(this);
        IExpression rhs = (IExpression) whereClauseEqualityExpression.getRHS();
        Object value = CommonServices.getCoercionManager().convertValue(rhs.evaluate(), ((IExpression)lhs).getType());
        RestrictionInfo ri = peekRestriction();
        IQueryablePropertyInfo lhsOperand = (IQueryablePropertyInfo) popEntityPropertyInfo();
        // Equality, or any comparison with null, becomes one EQ or NE compare. A non-null "!="
        // instead adds two OR children: property NE value, and property EQ null. For example, "x
        // != 5" also matches rows where x is null.
        if(whereClauseEqualityExpression.isEquals() || value == null) {
            ri.getRestriction().compare(lhsOperand, whereClauseEqualityExpression.isEquals() ? Relop.EQ_RELOP : Relop.NE_RELOP, value, true);
        } else {
            Restriction or = ri.getRestriction().createOrRestriction();
            or.compare(lhsOperand, Relop.NE_RELOP, value, true);
            or = ri.getRestriction().createOrRestriction();
            or.compare(lhsOperand, Relop.EQ_RELOP, null, false);
        }
    }

    @Override
    public void addRelationalExpression(IWhereClauseRelationalExpression whereClauseRelationalExpression) {
        IQueryPartAssembler lhs = (IQueryPartAssembler) whereClauseRelationalExpression.getLHS();
        lhs.assembleQueryPart(this);
        RestrictionInfo ri = peekRestriction();
        IExpression rhs = (IExpression)whereClauseRelationalExpression.getRHS();
        if(whereClauseRelationalExpression.getOperator().equalsIgnoreCase("in")) {
            IQueryablePropertyInfo lhsOperand = (IQueryablePropertyInfo) popEntityPropertyInfo();
            IType intrLhs = lhsOperand.getFeatureType();
            // Keeps an array type unchanged, so a property that is already an array is not wrapped
            // a second time.
            intrLhs = intrLhs.isArray() ? intrLhs : intrLhs.getArrayType();
            Object rhsValue = rhs.evaluate();
            if (rhsValue instanceof QueryProcessorImpl)
            {
              QueryProcessorImpl processor = (QueryProcessorImpl) rhsValue;
              ri.getRestriction().joinQueryAsSubselect((IEntityPropertyInfo) lhsOperand, processor.getStoredQuery());
            } else {
              Object value = CommonServices.getCoercionManager().convertValue(rhsValue, intrLhs);
              ri.getRestriction().compareValueListWithInClause(lhsOperand, (Object[])value);
            }
        } else  {
            // For the other operators, the value is coerced to the left side's type before the
            // operator is chosen.
            Object value = CommonServices.getCoercionManager().convertValue(rhs.evaluate(), ((IExpression)lhs).getType());
            IQueryablePropertyInfo lhsOperand = (IQueryablePropertyInfo) popEntityPropertyInfo();
            String strOperator = whereClauseRelationalExpression.getOperator();
            // The startswith and contains keywords are matched case-insensitively and pass the
            // value's string form.
            if ( strOperator.equalsIgnoreCase( Keyword.KW_startswith.toString()) )
            {
              ri.getRestriction().compareStartsWith(lhsOperand, value.toString(), true, true);
            }
            else if ( strOperator.equalsIgnoreCase( Keyword.KW_contains.toString()) )
            {
              ri.getRestriction().compareContains(lhsOperand, value.toString(), true, true);
            }
            else
            {
              // All remaining operators are mapped from their text through Relop.getRelop.
              ri.getRestriction().compare(lhsOperand, Relop.getRelop(whereClauseRelationalExpression.getOperator()), value, true);
            }
        }
    }

    @Override
    public void addUnaryExpression(IWhereClauseUnaryExpression whereClauseUnaryExpression) {
        // There are 2 cases:
        //  1 - exists subquery negation only, which only takes the form:
        //      "InEntityType" not exists (<exists-subquery>)
        //  2 - invert the "in" operator, which takes the form:
        //      not ("propertyPath" in "entityList")
        IExpression queryExpression = (IExpression)whereClauseUnaryExpression.getExpression();
        // Anything other than a query expression after "not" is rejected with an evaluation
        // exception.
        if(!(queryExpression instanceof IQueryExpression)) {
            throw GosuShop.createEvaluationException("Can only apply \"not\" operator on an \"exists\" subquery or to invert the \"in\" operator");
        }
        
        RestrictionInfo ri = peekRestriction();
        // Constructing with this as parent builds the subquery at once and lets it reuse this
        // query's joins. The NOT EXISTS subselect is tied to the ID property of the in-path's
        // entity type.
        QueryExpressionEvaluator subQueryEval = new QueryExpressionEvaluator(this, (IQueryExpression) queryExpression);
        IEntityType parentQueryPathType = getParentQueryPathType();
        ri.getRestriction().joinQueryAsNotExistsSubselect(parentQueryPathType.getIDProperty(), (Query) subQueryEval.getQuery());
    }

    @Override
    public void addExistsExpression(IWhereClauseExistsExpression whereClauseExistsExpression) {
        RestrictionInfo ri = peekRestriction();
        QueryExpressionEvaluator subQueryEval = new QueryExpressionEvaluator(this, whereClauseExistsExpression);
        IEntityType parentQueryPathType = getParentQueryPathType();
        ri.getRestriction().joinQueryAsSubselect(parentQueryPathType.getIDProperty(), (Query) subQueryEval.getQuery());
    }

    @Override
    public void addQueryPathExpression(IQueryPathExpression queryPathExpression) {
        // Pushes the property so that the enclosing equality or relational handler can pop it as
        // the left operand.
        IQueryablePropertyInfo property = getProperty(queryPathExpression);
        pushEntityPropertyInfo(property);
    }

    /**
     * This method returns the entity type of the InExpression in this QueryExpression. If the InExpression references an array (e.g. in[], in[][], etc...)
     * then it is the component type of the array that is returned via this method
     */
    private IEntityType getParentQueryPathType() {
        IType parentQueryPathType = getQueryExpression().getInExpression().getType();
        while(parentQueryPathType.isArray()) {
            parentQueryPathType = parentQueryPathType.getComponentType();
        }
        return (IEntityType)parentQueryPathType;
    }


    /**
     * Walks the access path starting from the primary table and extends the key at each step. For
     * entity A with path ["b","c"], the keys are "A.b" and then "A.b.c". A table already mapped
     * for a key, here or in a parent, is reused. Otherwise each property must be an entity: an
     * array property reverse-joins through a subquery using its backward reference, and a single
     * link becomes a SQL join. An empty path returns the primary table.
     */
    private TableObject getTable(IQueryPathExpression path) {
        String strProperty;
        List<String> memberPath = path.getAccessPath();
        TableObject table = _query.getPrimaryTableObject();
        String strPath = _entityType.getRelativeName();
        for (String s : memberPath)
        {
            strProperty = s;
            strPath += "." + strProperty; //for memoizing tables, we must keep full path expression so far
            TableObject mappedTable = findMappedTable(strPath);
            if(mappedTable != null) {
                table = mappedTable;
            } else {
                IEntityType primaryType = table.getPrimaryObjectType();
                IEntityPropertyInfo property = (IEntityPropertyInfo)primaryType.getTypeInfo().getProperty(strProperty);
                IType propertyType = property.getFeatureType();
                if(!CommonServices.getEntityAccess().isEntityClass(propertyType)) {
                    throw GosuShop.createEvaluationException("The \"in\" clause of the query expression does not reference an entity.");
                }
                if(propertyType.isArray()) { //do subquery
                    IEntityPropertyInfo backwardRefProp = getBackwardReference(property, primaryType);
                  if (backwardRefProp == null) {
                    throw GosuShop.createEvaluationException("Could not find the backward reference on " + primaryType.getRelativeName() + "." + property.getName());
                  } else {
                    table = (TableObject) table.getRestriction().reverseJoinThroughSubquery(backwardRefProp);
                  }
                } else { //sql join
                    table = (TableObject) table.join((ILinkPropertyInfo) property);
                }
                //memoize
                _mapTables.put(strPath, table);
            }
        }
        return table;
    }

    /**
     * Checks this evaluator's map first, then each ancestor in turn, and returns null when none
     * has the path.
     */
    private TableObject findMappedTable(String strPath) { //recursively traverse this path
        TableObject table = _mapTables.get(strPath);
        if(table != null) {
            return table;
        }
        if(getEvalParent() != null) {
            return getEvalParent().findMappedTable(strPath);
        }
        return null;
    }

    /**
     * Only the direct supertype is also accepted. When several properties match, the iteration
     * order of getAllDatabaseProperties decides which one wins. Returns null when there is no
     * match, and getTable then throws.
     */
    private IEntityPropertyInfo getBackwardReference(IEntityPropertyInfo property, IEntityType primaryType) {
        // Finds the property on the array's component type that refers back to the primary type.
        IEntityType superType = (IEntityType) primaryType.getSupertype();
        IEntityType arrayCompType = property.asArray().getComponentEntityType();
        IEntityPropertyInfo backwardRefProp = null;
        for(IEntityPropertyInfo dbProp : EntityUtil.getAllDatabaseProperties(arrayCompType)) {
            // The first DB property whose type is the primary type (or its supertype) is taken as the backward reference.
            if(dbProp.getFeatureType() == primaryType || dbProp.getFeatureType() == superType) {
                backwardRefProp = dbProp;
                break;
            }
        }
        return backwardRefProp;
    }

    private IQueryablePropertyInfo getProperty(IQueryPathExpression path) {
        return (IQueryablePropertyInfo) path.getPropertyInfo();
    }

    /**
     * Inserts at index 0, so push, peek and pop all work on the head of the list.
     */
    private void pushRestriction(Restriction r, boolean bAnd, TableObject table){
        RestrictionInfo ri = new RestrictionInfo(table, r, bAnd);
        _stackRestrictions.add(0, ri);
    }

    /**
     * On an empty list, LinkedList.remove(0) throws IndexOutOfBoundsException, so every pop must
     * be paired with an earlier push.
     */
    private RestrictionInfo popRestriction() {
        return _stackRestrictions.remove(0);
    }

    private RestrictionInfo peekRestriction() {
        return _stackRestrictions.get(0);
    }

    /**
     * Same head-at-index-0 discipline as the restriction stack.
     */
    private void pushEntityPropertyInfo(IQueryablePropertyInfo r) {
        _stackEntityPropertyInfos.add(0, r);
    }

    private IQueryablePropertyInfo popEntityPropertyInfo() {
        return _stackEntityPropertyInfos.remove(0);
    }

    /**
     * Keeps each restriction together with the table it belongs to, so that nested AND/OR children
     * are created against the right table.
     */
    static class RestrictionInfo {
        private TableObject _table;
        private Restriction _restriction;
        private boolean _bAnd;

        public RestrictionInfo(TableObject table, Restriction restriction, boolean bAnd) {
            _table = table;
            _restriction = restriction;
            _bAnd = bAnd;
        }

        public TableObject getTable() {
            return _table;
        }

        public Restriction getRestriction() {
            return _restriction;
        }

        public boolean isAnd() {
            return _bAnd;
        }
    }

    private void displaySqlIfDebugging(IQueryBeanResult qp) {
        try
        {
          // TODO Use debugger to print SQL
          IManagedContext managedCtx = _queryExpression.getManagedContext();
          if (managedCtx != null && managedCtx.isDebugging()) {
          }
        } catch(Throwable t) {
          LOGGER.error(t.getMessage(), t);
        }
    }

}
