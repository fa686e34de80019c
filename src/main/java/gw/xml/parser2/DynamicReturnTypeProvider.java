package gw.xml.parser2;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;

/**
 * Computes a dynamic expression-type based on the XML node that the provider can decorate
 * 
 * @param <T> The read-only node type, scoping the IXMLNode objects that the provide will be used to decorate
 * @deprecated not intended for public use
 */
@Deprecated
public abstract class DynamicReturnTypeProvider<T extends IXMLNode> extends DynamicExpressionInfoProvider {
    /**
     * Implementations may ignore expression and derive the type from other attributes of node, as
     * OtherAttributeTypeReturnTypeProvider does.
     */
    public abstract IType getReturnType(T node, ISymbolTable context, String expression);
}
