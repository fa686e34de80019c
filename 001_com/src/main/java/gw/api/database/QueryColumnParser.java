/*
 * Turns the one-argument block passed to a query's select call into a list of database columns and
 * aggregate functions, and makes the block's column references read values from the current result
 * row when the block runs. validate works at parse time: it finds static DBFunction calls and
 * member chains rooted at the block argument, checks each step with QueryExpressionFeatureFilter,
 * and attaches a ColumnProjection or DBFunctionProjection runtime to the matching parse node, or
 * records a parse exception. select(IQueryBuilder, IBlockSymbol) later gathers those runtimes into
 * distinct QueryColumnBeanPath entries for ColumnQueryResults. The runtimes read from a per-thread
 * stack of rows, so a row must be pushed with pushRow before the block is evaluated and popped
 * with popRow afterwards.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.AvgSQLFunction;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.MinSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.impl.QueryProcessorImpl;
import com.elnovio.pl.system.gosu.QueryExpressionFeatureFilter;

import gw.config.CommonServices;
import gw.datatype.IDataType;
import gw.lang.parser.IBlockSymbol;
import gw.lang.parser.IExpansionPropertyInfo;
import gw.lang.parser.IExpression;
import gw.lang.parser.IExpressionRuntime;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbol;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IBlockExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IMemberExpansionExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/*
 * Main Parser for Select Extension Methods.  Contains helper methods used from multiple
 * statements.  Each statement has its own parser too.
 */
class QueryColumnParser {
  /**
   * Per-thread stack of the rows being evaluated. Each thread gets its own empty list, so queries
   * running on different threads never see each other's rows. The projections read the last entry,
   * so with nested pushes the innermost row is the one the block sees.
   */
  private static ThreadLocal<LinkedList<QueryRow>> _currentQueries = new ThreadLocal<LinkedList<QueryRow>>() {
    protected LinkedList<QueryRow> initialValue() {
      return new LinkedList<QueryRow>();
    }
  };

  static void pushRow(QueryRow row) {
    // Appends at the tail, which is the end that evaluate reads with getLast.
    _currentQueries.get().add(row);
  }
  static void popRow() {
    // Drops the most recently pushed row. With nothing pushed, LinkedList.removeLast throws
    // NoSuchElementException.
    _currentQueries.get().removeLast();
  }

  /**
   * Starts the Select expression parser.
   * @see #select(gw.api.database.Query) for the impl for everyone else.
   */
  public static <QT extends KeyableBean, RT> ColumnQueryResults<QT, RT> select(IQueryBuilder<QT> q, IBlockSymbol block) {
    // The builder's select() must return a QueryProcessorImpl, or this cast throws
    // ClassCastException.
    QueryProcessorImpl processor = (QueryProcessorImpl) q.select();

    List<QueryColumnBeanPath> queryColumns = new ArrayList<QueryColumnBeanPath>();
    ArrayList<IFieldAccessExpression> elements = new ArrayList<IFieldAccessExpression>();
    ((IParsedElement)block.getValue()).getContainedParsedElementsByType(IFieldAccessExpression.class, elements);
    Set<String> addedColumns = new HashSet<String>();
    // Only field accesses that validate tagged with a ColumnProjection count, and only when that
    // projection belongs to this block's first argument, so nested blocks with their own arguments
    // are skipped. Columns are deduplicated by name, so using "p.Name" twice adds one column.
    for (IFieldAccessExpression element : elements) {
      if (element.getExpressionRuntime() instanceof ColumnProjection) {
        if (!addedColumns.contains(((ColumnProjection)element.getExpressionRuntime())._column) && ((ColumnProjection)element.getExpressionRuntime())._blockArgSymbol.equals(block.getArgs().get(0))) {
          queryColumns.add(new QueryColumnBeanPath(((ColumnProjection)element.getExpressionRuntime())._column));
          addedColumns.add(((ColumnProjection)element.getExpressionRuntime())._column);
        }
      }
    }
    
    // Aggregates are deduplicated separately, keyed by the full path their SQL function reports
    // for the bean path, so a repeated call over the same column adds only one entry.
    Set<String> addedFunctions = new HashSet<String>();
    ArrayList<IBeanMethodCallExpression> methodCalls = new ArrayList<IBeanMethodCallExpression>();
    ((IParsedElement)block.getValue()).getContainedParsedElementsByType(IBeanMethodCallExpression.class, methodCalls);
    for (IBeanMethodCallExpression methodCallExpression : methodCalls) {
      if (methodCallExpression.getExpressionRuntime() instanceof DBFunctionProjection) {
        DBFunctionProjection runtime = (DBFunctionProjection)methodCallExpression.getExpressionRuntime();
        String fullPath = runtime._function.getFullPath(runtime._beanPath);
        if (!addedFunctions.contains(fullPath) && runtime._blockArgSymbol.equals(block.getArgs().get(0))) {
          queryColumns.add(new QueryColumnBeanPath(runtime._function, runtime._beanPath));
          addedFunctions.add(fullPath);
        }
      }
    }
    // Plain columns come first in the list, in the order the parser returned them, followed by the
    // aggregates.
    return new ColumnQueryResults<QT, RT>(processor, queryColumns, block);
  }

  /**
   * Main entry point for running a select query on a gw.api.database.Query without a select block.
   * 
   * @param q - query object
   * @return query result object
   */
  @SuppressWarnings( "unchecked" )
  public static <QT extends KeyableBean, RT> ColumnQueryResults<QT, RT> select(Query<QT> q) {
    QueryProcessorImpl processor = (QueryProcessorImpl) q.select();

    // With no block there are no projected columns, so only the processor is passed on.
    return new ColumnQueryResults<QT, RT>(processor);
  }

  /**
   * This is called by the parser to project columns back onto the parsenodes of the select block.
   */
  public static void validate(IParsedElement pe) {
    // The assert runs only with assertions enabled. Otherwise an element of another kind fails on
    // the casts below.
    assert pe instanceof IBeanMethodCallExpression;

    // Returns without reporting anything when the call already has errors, has no arguments, or
    // its first argument is not a block literal.
    if (pe.hasParseExceptions() ||
            ((IBeanMethodCallExpression)pe).getArgs().length <= 0 ||
            !(((IBeanMethodCallExpression)pe).getArgs()[0] instanceof IBlockExpression)) {
      return;
    }
    IBlockExpression blockExpression = (IBlockExpression) ((IBeanMethodCallExpression)pe).getArgs()[0];
    // A block with no parameters has no argument to project from.
    if (blockExpression.getArgs().size() <= 0) {
      return;
    }
    ISymbol blockArgSymbol = (ISymbol) blockExpression.getArgs().get(0);
    ArrayList<IBeanMethodCallExpression> methodCalls = new ArrayList<IBeanMethodCallExpression>();
    blockExpression.getContainedParsedElementsByType(IBeanMethodCallExpression.class, methodCalls);
    // Only static methods called on the DBFunction type itself are treated as aggregates.
    // Functions are projected before identifiers so that their inner column is already marked with
    // a DoNothingProjection when the identifier loop reaches it, and it is not registered a second
    // time as a plain column.
    for (IBeanMethodCallExpression methodCall : methodCalls) {
      if (!(methodCall.getRootType() instanceof IMetaType)) continue;
      if (((IMetaType)methodCall.getRootType()).getType() == null) continue;
      if (!(((IMetaType)methodCall.getRootType()).getType()).equals(TypeSystem.get(DBFunction.class))) continue;
      if (methodCall.getFunctionType() == null) continue;
      if (methodCall.getFunctionType().getMethodInfo() == null) continue;
      if (!methodCall.getFunctionType().getMethodInfo().isStatic()) continue;
      projectDBFunction(methodCall, blockArgSymbol);
    }

    ArrayList<IIdentifierExpression> elements = new ArrayList<IIdentifierExpression>();
    blockExpression.getContainedParsedElementsByType(IIdentifierExpression.class, elements);
    // Each use of the block argument becomes a ColumnProjection on the outermost field access of
    // its chain. For example, if the argument's type has the relative name Person,
    // "p.Address.City" becomes the column "Person.Address.City".
    for (IIdentifierExpression element : elements) {
      // Identifiers that refer to other symbols, such as outer variables or the parameters of
      // nested blocks, are left alone.
      if (!element.getSymbol().equals(blockArgSymbol)) continue;
      IFieldAccessExpression fieldExpr = projectIdentifier(element, true);
      if (fieldExpr != null) {
        fieldExpr.setExpressionRuntime(new ColumnProjection(element, blockArgSymbol));
      }
    }
  }

  /**
   * The call's parse tree must have exactly two children. If one of them is an "as" cast, the
   * search for the column moves into the cast's own children. The first field access found is
   * taken as the column, and its chain must start at the block argument.
   */
  private static void projectDBFunction(IBeanMethodCallExpression methodCall, ISymbol blockArgSymbol) {
    List<IParseTree> childrenOfDBFunction = methodCall.getLocation().getChildren();
    if (childrenOfDBFunction.size() != 2) {
      methodCall.addParseException(new ResourceKey("MSG_QUERY_FUNCTION_EXPRESSION_RESTRICTION"));
      return;
    }
    ITypeAsExpression asExpr = null;
    for (IParseTree iParseTree : childrenOfDBFunction) {
      if (iParseTree.getParsedElement() instanceof ITypeAsExpression) {
        asExpr = (ITypeAsExpression) iParseTree.getParsedElement();
        // The field-access search below then looks inside the cast rather than at the call's
        // direct children.
        childrenOfDBFunction = asExpr.getLocation().getChildren();
        break;
      }
    }
    IFieldAccessExpression columnExpression = null;
    for (IParseTree iParseTree : childrenOfDBFunction) {
      if (iParseTree.getParsedElement() instanceof IFieldAccessExpression) {
        columnExpression = ((IFieldAccessExpression)iParseTree.getParsedElement());
        break;
      }
    }
    // Reached when the argument is not a member access at all, for example a literal.
    if (columnExpression == null) {
      methodCall.addParseException(new ResourceKey("MSG_QUERY_FUNCTION_EXPRESSION_RESTRICTION"));
      return;
    }
    if (columnExpression != null && !columnExpression.hasParseExceptions()) {
      IExpression root = columnExpression.getRootExpression();
      // Walks down from the outermost access to the start of the chain, e.g. from "p.Address.City"
      // to "p".
      while (!(root instanceof IIdentifierExpression)) {
        root = ((IMemberAccessExpression) root).getRootExpression();
      }
      IIdentifierExpression identifier = (IIdentifierExpression) root;
      // An aggregate over a chain rooted at any other variable is rejected.
      if (!identifier.getSymbol().equals(blockArgSymbol)) {
        methodCall.addParseException(new ResourceKey("MSG_QUERY_FUNCTION_EXPRESSION_RESTRICTION"));
        return;
      }
      // The column inside the aggregate is marked with a DoNothingProjection, so the identifier
      // pass in validate skips it and it yields null. The call itself gets the runtime that
      // returns the aggregate's value from the row.
      if (projectIdentifier(identifier, true) != null) {
        columnExpression.setExpressionRuntime(new DoNothingProjection());
        methodCall.setExpressionRuntime(new DBFunctionProjection(methodCall, asExpr, identifier, blockArgSymbol));
      }
    }
  }

  /**
   * Marker runtime whose evaluate returns null. projectIdentifier treats a chain carrying it as
   * already claimed and returns null for it.
   */
  private static class DoNothingProjection implements IExpressionRuntime {
    public Object evaluate() {
      return null;
    }
  }
  
  /**
   * Projects an identifier onto a field expression.
   *
   * @param expression - the block identifier expression
   * @param allowArrayAccess - true if the last part of the statement can be a column on an array
   * @return expression that represents the last part of this statement
   */
  public static IFieldAccessExpression projectIdentifier(IIdentifierExpression expression, boolean allowArrayAccess) {
    // Climbs from the identifier through the enclosing field accesses to the outermost one,
    // checking each step against QueryExpressionFeatureFilter. On success it returns that
    // outermost field; on failure it returns null, usually after recording a parse exception. A
    // bare "p" with no member access fails here with MSG_QUERY_SPECIFY_COLUMN.
    if (!(expression.getParent() instanceof IMemberAccessExpression)) {
      expression.addParseException(new ResourceKey("MSG_QUERY_SPECIFY_COLUMN"));
      return null;
    }
    IParsedElement parent = expression.getParent();
    while (true) {
      // Steps that already carry errors are not checked again, so each error is reported once even
      // when a chain is projected twice.
      if (!parent.hasParseExceptions()) {
        // For an expansion over an array, the check uses the array's component type and the
        // per-element property wrapped by the expansion property. When arrays are not allowed, an
        // error is recorded, but the walk continues.
        if (parent instanceof IMemberExpansionExpression) {
          //<block>.<beans>.<column> - reach through to expansion delegate
          if (!allowArrayAccess) {
            //<block>.<beans> - disallow arrays
            parent.addParseException(new ResourceKey("MSG_QUERY_ARRAYS_NOT_ALLOWED"));
          }
          IType rootType = ((IFieldAccessExpression) parent).getRootType();
          rootType = rootType.getComponentType();
          IPropertyInfo propertyInfo = ((IFieldAccessExpression) parent).getPropertyInfo();
          propertyInfo = ((IExpansionPropertyInfo) propertyInfo).getDelegate();
          if (!QueryExpressionFeatureFilter.instance().acceptFeature(rootType, propertyInfo)) {
            parent.addParseException(new ResourceKey("MSG_QUERY_SPECIFY_QUERY_COLUMN"), ((IFieldAccessExpression) parent).getMemberName());
            return null;
          }
        } else if (parent instanceof IFieldAccessExpression) {
          //<block>.<beans> - don't test for arrays 
          if (!QueryExpressionFeatureFilter.instance().acceptFeature(((IFieldAccessExpression) parent).getRootType(), ((IFieldAccessExpression) parent).getPropertyInfo())) {
            parent.addParseException(new ResourceKey("MSG_QUERY_SPECIFY_QUERY_COLUMN"), ((IFieldAccessExpression) parent).getMemberName());
            return null;
          }
        }
      }
      // Keeps climbing while the next enclosing element is a field access. Any other parent ends
      // the chain at the current element.
      if (parent.getParent() instanceof IFieldAccessExpression) {
        parent = parent.getParent();
      } else if (parent instanceof IFieldAccessExpression) {
        //reached end
        final IFieldAccessExpression field = (IFieldAccessExpression) parent;
        //should be a bean or column so no more errors
        if (field.hasParseExceptions() || field.getExpressionRuntime() instanceof DoNothingProjection) {
          return null;
        }

        // Rejects a chain that is used as the receiver of a method call, e.g.
        // "p.Name.toUpperCase()", because the block's value there is not the column itself.
        if (field.getParent() instanceof IBeanMethodCallExpression && ((IBeanMethodCallExpression) field.getParent()).getRootExpression() == parent) {
          field.getParent().addParseException(new ResourceKey("MSG_QUERY_SPECIFY_QUERY_COLUMN"), ((IBeanMethodCallExpression) field.getParent()).getMemberName());
          return null;
        }

        // A final property of array type is flagged with an error, but the field is still
        // returned.
        if (!(parent instanceof IMemberExpansionExpression)) {
          IType type = ((IFieldAccessExpression)parent).getPropertyInfo().getFeatureType();
          if(type.isArray()) {
            parent.addParseException(new ResourceKey("MSG_QUERY_ARRAYS_NOT_ALLOWED"));
          }
        }

        return field;
      } else {
        // Reached when the chain ends on an element that is not a field access. It returns null
        // without adding an error here.
        return null;
      }
    }
  }

  /**
   * Runtime attached to an aggregate call. It builds the bean path the same way ColumnProjection
   * does, picks the SQL function from the method name, and at evaluation reads the row column
   * keyed by that function's full path, converting the value if an "as" cast asked for it.
   */
  private static class DBFunctionProjection implements IExpressionRuntime {
    SQLFunction _function;
    String _beanPath;
    private IType _typeToCoerceTo = null;
    private ISymbol _blockArgSymbol;

    public DBFunctionProjection(IBeanMethodCallExpression methodCall, ITypeAsExpression asExpr, IIdentifierExpression identifierExpression, ISymbol blockArgSymbol) {
      _blockArgSymbol = blockArgSymbol;
      // The path starts with the argument type's relative name and appends each member name up to
      // the outermost field access.
      _beanPath = identifierExpression.getType().getRelativeName();
      IParsedElement expr = identifierExpression.getParent();
      while (expr instanceof IFieldAccessExpression) {
        _beanPath += "." + ((IFieldAccessExpression)expr).getMemberName();
        expr = expr.getParent();
      }
      setFunction(methodCall, asExpr);
    }

    private void setFunction(IBeanMethodCallExpression methodCall, ITypeAsExpression asExpr) {
      // Names are matched exactly and with case. Any other static DBFunction member throws
      // IllegalArgumentException while the block is being validated.
      if (methodCall.getMemberName().equals("Sum")) {
        _function = new SumSQLFunction(_beanPath);
      } else if (methodCall.getMemberName().equals("Max")) {
        _function = new MaxSQLFunction(_beanPath);
      } else if (methodCall.getMemberName().equals("Min")) {
        _function = new MinSQLFunction(_beanPath);
      } else if (methodCall.getMemberName().equals("Avg")) {
        _function = new AvgSQLFunction(_beanPath);
      } else if (methodCall.getMemberName().equals("Count")) {
        _function = new CountSQLFunction(_beanPath);
      } else {
        throw new IllegalArgumentException("Unknown function type " + methodCall.getMemberName());
      }
      // An "as" cast picks the SQL result data type. Floating types and BigDecimal map to
      // unlimited decimal, int and short to integer, long to long, and String to medium text. Any
      // other cast type leaves the function's data type unchanged.
      if (asExpr != null) {
        IDataType type = null;
        IType typeAs = asExpr.getType();
        if (typeAs.equals(IJavaType.DOUBLE) || typeAs.equals(IJavaType.pDOUBLE) || typeAs.equals(IJavaType.BIGDECIMAL) || typeAs.equals(IJavaType.FLOAT) || typeAs.equals(IJavaType.pFLOAT)) {
          type = PLDataTypes.unlimiteddecimal();
        } else if (typeAs.equals(IJavaType.INTEGER) || typeAs.equals(IJavaType.pINT) || typeAs.equals(IJavaType.SHORT) || typeAs.equals(IJavaType.pSHORT)) {
          type = PLDataTypes.integer();
        } else if (typeAs.equals(IJavaType.LONG) || typeAs.equals(IJavaType.pLONG)) {
          type = PLDataTypes.longint();
        } else if (typeAs.equals(IJavaType.STRING)) {
          type = PLDataTypes.mediumtext();
        }
        if (type != null) {
          // When the data type's value type is not exactly the cast type, the type is remembered
          // so that evaluate converts each row value to it.
          if (!type.getValueType().equals(typeAs)) {
            _typeToCoerceTo = typeAs;
          }
          _function.setDataTypeForColumn(type);
        }
      }
      
    }

    public Object evaluate() {
      // Reads from the innermost pushed row, using the same full-path key that select registered
      // for this function.
      Object value = _currentQueries.get().getLast().getColumn(_function.getFullPath(_beanPath));
      if (_typeToCoerceTo != null) {
        value = CommonServices.getCoercionManager().convertValue(value, _typeToCoerceTo);
      }
      return value;
    }
  }


  /**
   * Runtime for a plain column reference. _column is the dotted path, e.g. "Person.Name", and
   * select uses it both to deduplicate columns and to name the column it adds.
   */
  private static class ColumnProjection implements IExpressionRuntime {
    private String _column;
    private ISymbol _blockArgSymbol;

    public ColumnProjection(IIdentifierExpression expression, ISymbol blockArgSymbol) {
      _blockArgSymbol = blockArgSymbol;
      _column = expression.getType().getRelativeName();
      IParsedElement expr = expression.getParent();
      while (expr instanceof IFieldAccessExpression) {
        _column += "." + ((IFieldAccessExpression)expr).getMemberName();
        expr = expr.getParent();
      }
    }

    public Object evaluate() {
      // Looks the value up under the same name that select added to the query, in the innermost
      // pushed row.
      return _currentQueries.get().getLast().getColumn(_column);
    }
  }

}
