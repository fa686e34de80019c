/*
 * Parses Gosu expressions taken from XML attributes, against an optional symbol table and the PCF
 * type-uses map. The result can be a static type, a component type or an evaluated value. A
 * separate lookup finds a node by its id attribute anywhere in that node's tree. Subclasses build
 * type and symbol providers on these helpers.
 */
package gw.xml.parser2;

import com.elnovio.pl.web.config.PCFClassMapImpl;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.IReadOnlyXMLNode;
import gw.xml.IXMLNode;

@Deprecated
public class DynamicExpressionInfoProvider {
  /**
   * A null return type becomes the error type; otherwise the intrinsic type's component type is
   * returned.
   */
  protected IType getExpressionComponentType(String expression, ISymbolTable context) {
    IType intrinsicType = getExpressionType(expression, context);
    if (intrinsicType == null) {
      return TypeSystem.getErrorType();
    }
    return TypeSystem.getComponentType(intrinsicType);
  }

  protected IType getExpressionType(String expression, ISymbolTable context) {
    IGosuParser parser = GosuParserFactory.createParser(expression);
    if (context != null) {
      parser.setSymbolTable(context);
    }
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    IType iIntrinsicType;
    try {
      // A parse failure returns an error type named "ErrorType" rather than throwing.
      IExpression expr = parser.parseExpOrProgram(null);
      iIntrinsicType = expr.getReturnType();
    } catch (ParseResultsException e) {
      iIntrinsicType = TypeSystem.getErrorType("ErrorType");
    }
    return iIntrinsicType;
  }

  protected Object getExpressionValue(String expression, ISymbolTable context) {
    IGosuParser parser = GosuParserFactory.createParser(expression);
    if (context != null) {
      parser.setSymbolTable(context);
    }
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    Object value;
    try {
      IExpression expr = parser.parseExpOrProgram(null);
      // A parse failure returns null, which callers cannot tell apart from an expression that
      // evaluates to null.
      value = expr.evaluate();
    } catch (ParseResultsException e) {
      value = null;
    }
    return value;
  }

  protected IType getIteratedElementType(IXMLNode node, ISymbolTable context) {
    String declaredType = node.getAttributeValue("type");
    if (declaredType != null) {
      // Explicitly declared type
      Object type = getExpressionValue(declaredType, null);
      if (type instanceof IType) {
        return (IType) type;
      }
    }
    return IteratorWidgetConfig.getComponentTypeFromIteratorDataType(getExpressionType(node.getAttributeValue("value"), context));
  }

  /**
   * Climbs to the root, then searches depth-first in document order and returns the first node
   * whose id attribute equals id, or null; id must not be null.
   */
  protected <T extends IReadOnlyXMLNode<T>> T findNodeById(T anchor, String id) {
    T root = anchor;
    while (root.getParent() != null) {
      root = root.getParent();
    }
    return findNodeRecursively(root, id);
  }

  private <T extends IReadOnlyXMLNode<T>> T findNodeRecursively(T root, String id) {
    if (id.equals(root.getAttributeValue("id"))) {
      return root;
    } else {
      for (T child : root.getChildren()) {
        T found = findNodeRecursively(child, id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
