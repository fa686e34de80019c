/*
 * Exposes an XMLAttributeDeclaration as a typed property of an XML node's type info. It maps the
 * declaration's Java class and subtype to a Gosu IType and reads or writes the attribute through
 * an accessor. The accessor's getValue turns the attribute string into an XMLGosuExpression or
 * XMLGosuStatement, an enum constant, or the raw string, depending on that type. setValue writes
 * back the value's toString() text, or removes the attribute for null.
 */
package gw.xml.parser2;

import gw.lang.parser.IProvidesContextClass;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.StringUtils;

public class XMLAttributePropertyInfo extends XMLFieldPropertyInfo {
  /**
   * There is one accessor per property info. Because it is an inner class, it reads this
   * instance's field and feature type.
   */
  private AttributePropertyAccessor _accessor = new AttributePropertyAccessor();
  private IType _type;
  /**
   * getValue compares the intrinsic class of the computed type against these two classes to decide
   * whether to build an expression object.
   */
  public static final IType EXPRESSION_TYPE = TypeSystem.get(XMLGosuExpression.class);
  public static final IType STATEMENT_TYPE = TypeSystem.get(XMLGosuStatement.class);

  public XMLAttributePropertyInfo(XMLAttributeDeclaration field, XMLNodeInstanceTypeInfo typeInfo) {
    super(field, typeInfo);
    _type = getHighLevelType();
  }

  public boolean isProhibited() {
    return getField().isProhibited();
  }

  public boolean isRequired() {
    return getField().isRequired();
  }

  public XMLAttributeDeclaration getField() {
    return (XMLAttributeDeclaration) super.getField();
  }

  @Override
  public IPropertyAccessor getAccessor() {
    return _accessor;
  }

  @Override
  public IType getFeatureType() {
    // If _type is ever null, it is recomputed and cached by the assignment inside the conditional.
    return _type == null
      ? _type = getHighLevelType()
      : _type;
  }

  protected IType getHighLevelType() {
    String strSubType = getField().getSubType();
    // StringUtils.isEmpty treats null and "" alike. Primitive boolean maps to pBOOLEAN, but
    // Boolean.class goes through TypeSystem.get like any other class.
    if (StringUtils.isEmpty(strSubType)) {
      Class fieldClass = getField().getType();
      if (fieldClass == String.class) {
        return IJavaType.STRING;
      } else if (fieldClass == boolean.class) {
        return IJavaType.pBOOLEAN;
      } else {
        return TypeSystem.get(fieldClass);
      }
    }

    if (strSubType.equals("nmtoken")) {
      return IJavaType.STRING;
    }

    if (strSubType.equals("expression")) {
      return EXPRESSION_TYPE;
    }

    if (strSubType.equals("statement")) {
      return STATEMENT_TYPE;
    }
    // "positiveInteger" maps to the boxed Integer type; no sign or range check happens here.
    if( strSubType.equals( "positiveInteger" ) ) {
      return IJavaType.INTEGER;
    }

    // Any other subtype, for example "foo", falls back to String.
    return IJavaType.STRING;
  }

  @Override
  public IPresentationInfo getPresentationInfo() {
    return new XmlAttributePresentationInfo(this);
  }

  public boolean isPrimary() {
    return getField().isPrimary();
  }

  public String getCharacterMask() {
    return getField().getCharacterMask();
  }

  protected class AttributePropertyAccessor implements IPropertyAccessor {
    public Object getValue(Object ctx)
    {
      // The context must be a PLXMLNode; any other object fails this cast.
      PLXMLNode xmlNode = (PLXMLNode) ctx;
      IType intrinsicType = getFeatureType();
      // The outer test matches both the expression and the statement type, since a statement is
      // stored in an XMLGosuExpression variable. The inner test then picks the statement class, so
      // the nested order matters.
      if( intrinsicType instanceof IJavaType && XMLGosuExpression.class.isAssignableFrom(((IJavaType)intrinsicType).getIntrinsicClass()) ) {
        XMLGosuExpression expression;
        if (XMLGosuStatement.class.isAssignableFrom(((IJavaType)intrinsicType).getIntrinsicClass())) {
          expression = new XMLGosuStatement( xmlNode.getAttributeValue( getField() ), getField().getAttributeName(), xmlNode );
        } else {
          expression = new XMLGosuExpression( xmlNode.getAttributeValue( getField() ), getField().getAttributeName(), xmlNode );
        }
        // The context provider is set only when the node supplies one; without it, the
        // expression's getClassContext and getContextSymbols have nothing to call.
        if( xmlNode instanceof IProvidesContextClass) {
          expression.setClassContextProvider( (IProvidesContextClass) xmlNode );
        }
        expression.setSpecialSymbols( getField().getSpecialSymbols() );
        expression.setSymbolsToIgnore( getField().getSymbolsToIgnore() );
        expression.setExpectedType( getField().getGosuExpressionType() );
        return expression;
      } else if( intrinsicType instanceof IJavaType && intrinsicType.isEnum() ) {
        // The attribute text is looked up as an enum value name. When nothing matches, the
        // property reads as null rather than failing.
        IEnumValue enumValue = ((IEnumType)intrinsicType).getEnumValue( xmlNode.getAttributeValue(getField()) );
        return enumValue == null ? null : enumValue.getValue();
      } else {
        return xmlNode.getAttributeValue( getField() );
      }
    }

    public void setValue(Object ctx, Object value)
    {
      // Any object is stored as its toString() text, so Integer 5 becomes "5".
      String valueString = value == null ? null : value.toString();
      // A null value removes the attribute by name instead of storing an empty value.
      if( valueString == null ) {
        ((PLXMLNode)ctx).removeAttributeValue(getField().getAttributeName());
      } else {
        ((PLXMLNode)ctx).setAttributeValue(getField(), valueString);
      }
    }
  }
}
