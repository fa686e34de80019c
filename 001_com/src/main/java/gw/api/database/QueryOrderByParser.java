/*
 * Handles the block passed to the orderBy-style calls on query results. At parse time, validate
 * accepts only a block whose body is a single member-access chain with no expansion and an
 * identifier at its root. It checks the chain with QueryColumnParser.projectIdentifier with arrays
 * disallowed, then tags it with a runtime that holds the dotted column name. Later, orderBy reads
 * that name back from the block body and adds it as an ascending or descending sort column.
 */
package gw.api.database;

import gw.lang.parser.IBlockSymbol;
import gw.lang.parser.IExpression;
import gw.lang.parser.IExpressionRuntime;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IBlockExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IMemberExpansionExpression;
import gw.lang.parser.resources.ResourceKey;

/*
 * QueryOrderByParser 
 *
 * Parses orderBy and orderByDescending statements in a runtime select.
 */
class QueryOrderByParser {
  /**
   * If the body carries no QueryOrderByColumnProjection, because validation failed or the body is
   * not a field access, nothing changes, and existing sort columns are not cleared either. With
   * clear true, earlier sort columns are dropped first; with false, this column is appended after
   * them.
   */
  public static void orderBy(IQueryResult queryResults, IBlockSymbol block, boolean clear, boolean ascending) {
    IParsedElement blockBody = (IParsedElement) block.getValue();
    if(blockBody instanceof IFieldAccessExpression) {
      IExpressionRuntime runtime = ((IFieldAccessExpression) blockBody).getExpressionRuntime();
      if(runtime instanceof QueryOrderByColumnProjection) {
        if(clear) {
          queryResults.clearSortColumns();
        }
        if(ascending) {
          queryResults.addAscendingSortColumn(((QueryOrderByColumnProjection) runtime)._column);
        } else {
        queryResults.addDescendingSortColumn(((QueryOrderByColumnProjection) runtime)._column);
      }
      }
    }
  }

  public static void validate(IParsedElement pe) {
    if (pe.hasParseExceptions() ||
            ((IBeanMethodCallExpression)pe).getArgs().length <= 0 ||
            !(((IBeanMethodCallExpression)pe).getArgs()[0] instanceof IBlockExpression)) {
      return;
    }
    IBlockExpression blockExpression = (IBlockExpression) ((IBeanMethodCallExpression)pe).getArgs()[0];
    IParsedElement blockBody = blockExpression.getBody();
    
    // Expansion bodies such as "p.Items.Name" are rejected here, as are bodies that are not member
    // accesses.
    if (blockBody instanceof IMemberAccessExpression && !(blockBody instanceof IMemberExpansionExpression)) {
      IFieldAccessExpression fieldAccess = (IFieldAccessExpression) blockBody;

      projectOrderByColumn(fieldAccess);
    } else {
      blockBody.addParseException(new ResourceKey("MSG_QUERY_ORDER_BY_EXPRESSION"));
    }

  }

  private static void projectOrderByColumn(IMemberAccessExpression fieldAccess) {
    IExpression root = fieldAccess.getRootExpression();
    // Walks down past every field access. If the chain starts with anything other than an
    // identifier, such as a method call result, the block is rejected.
    while (root instanceof IFieldAccessExpression) {
      root = ((IMemberAccessExpression) root).getRootExpression();
    }
    if (!(root instanceof IIdentifierExpression)) {
      fieldAccess.addParseException(new ResourceKey("MSG_QUERY_ORDER_BY_EXPRESSION"));
      return;
    }

    // The runtime is attached only if projectIdentifier returns a field; otherwise the errors it
    // recorded stand.
    if (QueryColumnParser.projectIdentifier((IIdentifierExpression) root, false) != null) {
      fieldAccess.setExpressionRuntime(new QueryOrderByColumnProjection((IIdentifierExpression) root)); 
    }
  }


  /**
   * Carries only the column name for orderBy to read. It evaluates to null.
   */
  private static class QueryOrderByColumnProjection implements IExpressionRuntime {
    String _column;

    public QueryOrderByColumnProjection(IIdentifierExpression identifierExpression) {
      _column = identifierExpression.getType().getRelativeName();
      IParsedElement expr = identifierExpression.getParent();
      while (expr instanceof IFieldAccessExpression) {
        _column += "." + ((IFieldAccessExpression)expr).getMemberName();
        expr = expr.getParent();
      }
    }
    public Object evaluate() {
      return null;
    }
  }
}
