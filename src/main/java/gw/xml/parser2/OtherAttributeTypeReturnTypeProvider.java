/*
 * Gives a node's expression type by parsing the value of another attribute, named at construction,
 * in the given symbol table; the expression argument is not used.
 */
package gw.xml.parser2;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;

/**
 * Standard return-type reference: <tag @other="type-attrib-name">
 * @deprecated not intended for public use
 */
@Deprecated
public class OtherAttributeTypeReturnTypeProvider extends DynamicReturnTypeProvider {
    private String _attribute;

    public OtherAttributeTypeReturnTypeProvider(XMLAttributeDeclaration attribute) {
        _attribute = attribute.getAttributeName();
    }

    @Override
    public IType getReturnType(IXMLNode node, ISymbolTable context, String expression) {
        return getExpressionType(node.getAttributeValue(_attribute), context);
    }
}
