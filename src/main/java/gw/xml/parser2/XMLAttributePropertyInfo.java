/*
 * Exposes one XMLAttributeDeclaration as a property of a node type. getHighLevelType maps the
 * declared class and subtype to a type-system type, and the inner accessor reads and writes the
 * attribute on a PLXMLNode according to that type. Expression and statement attributes come back
 * wrapped as XMLGosuExpression or XMLGosuStatement objects, enum attributes as enum values, and
 * all others as the raw attribute text.
 */
package gw.xml.parser2;

import gw.api.util.TypeUtil;
import gw.lang.parser.IProvidesContextClass;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;

import org.apache.commons.lang.StringUtils;

@Deprecated
public class XMLAttributePropertyInfo extends XMLFieldPropertyInfo {

  /**
   * Shared by all instances and filled on first construction; getHighLevelType returns them for
   * the expression and statement subtypes.
   */
  public static IType EXPRESSION_TYPE;
  public static IType STATEMENT_TYPE;

  private AttributePropertyAccessor _accessor;
  private IType _type;

  public XMLAttributePropertyInfo( XMLAttributeDeclaration field, XMLNodeInstanceTypeInfo typeInfo )
  {
    super( field, typeInfo );
    // These assignments must run before getHighLevelType below, or an expression or statement
    // attribute would get a null type.
    if( EXPRESSION_TYPE == null ) EXPRESSION_TYPE = JavaTypes.getSystemType( XMLGosuExpression.class );
    if( STATEMENT_TYPE == null ) STATEMENT_TYPE = JavaTypes.getSystemType( XMLGosuStatement.class );
    _accessor = new AttributePropertyAccessor();
      _type = getHighLevelType();
  }

  public boolean isProhibited()
  {
    return getField().isProhibited();
  }

  public boolean isRequired()
  {
    return getField().isRequired();
  }

  public XMLAttributeDeclaration getField()
  {
    return (XMLAttributeDeclaration) super.getField();
  }

  public IPropertyAccessor getAccessor()
  {
    return _accessor;
  }

  /**
   * Returns the type computed at construction, and recomputes and caches it only if that type was
   * null.
   */
  public IType getFeatureType()
  {
    IType highLevelType;
    if( _type == null )
    {
      _type = highLevelType = getHighLevelType();
    }
    else
    {
      highLevelType = _type;
    }
    return highLevelType;
  }

  /**
   * Without a subtype, String and primitive boolean map to their built-in types, and any other
   * class, boxed Boolean included, goes through getSystemType. With a subtype, positiveInteger
   * becomes Integer and any unrecognized subtype falls back to String.
   */
  protected IType getHighLevelType()
  {
    String strSubType = getField().getSubType();
    if (StringUtils.isEmpty(strSubType)) {
      Class fieldClass = getField().getType();
      if (fieldClass == String.class) {
        return JavaTypes.STRING();
      }
      else if (fieldClass == boolean.class) {
        return JavaTypes.pBOOLEAN();
      }
      else {
        return JavaTypes.getSystemType(fieldClass);
      }
    }
    if (strSubType.equals( "nmtoken" )) {
      return JavaTypes.STRING();
    }
    else if (strSubType.equals( "expression" )) {
      return EXPRESSION_TYPE;
    }
    else if (strSubType.equals( "statement" )) {
      return STATEMENT_TYPE;
    }
    else if (strSubType.equals( "positiveInteger" )) {
      return JavaTypes.INTEGER();
    }
    return JavaTypes.STRING();
  }

  public IPresentationInfo getPresentationInfo()
  {
    return new XmlAttributePresentationInfo(this);
  }

  protected class AttributePropertyAccessor implements IPropertyAccessor
  {
    public Object getValue( Object ctx )
    {
      PLXMLNode xmlNode = ( PLXMLNode )ctx;
      IType intrinsicType = getFeatureType();
      if (intrinsicType instanceof IJavaType && TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.getSystemType(XMLGosuExpression.class), intrinsicType)) {
        XMLGosuExpression expression;
        // XMLGosuStatement is checked inside the expression branch because it is itself assignable
        // to XMLGosuExpression. Without this inner check, a statement type would be built as a
        // plain expression.
        if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(XMLGosuStatement.class), intrinsicType)){
          expression = new XMLGosuStatement(xmlNode.getAttributeValue(getField()), getField().getAttributeName(), xmlNode);
        }else{
          expression = new XMLGosuExpression(xmlNode.getAttributeValue(getField()), getField().getAttributeName(), xmlNode);
        }        

        if (xmlNode instanceof IProvidesContextClass) {
          expression.setClassContextProvider((IProvidesContextClass) xmlNode);
        }
        // This is null for declarations made with the non-deprecated constructor.
        expression.setExpectedType(getField().getGosuExpressionType());
        return expression;
      }
      else if (intrinsicType instanceof IJavaType && intrinsicType.isEnum())
      {
        IEnumValue enumValue = ((IEnumType) intrinsicType).getEnumValue(xmlNode.getAttributeValue(getField()));
         // Attribute text that names no constant yields null rather than an error.
         return enumValue == null ? null : enumValue.getValue();
      }
      else
      {
        // Values of other types, such as Integer or boolean, come back as the unconverted string.
        return xmlNode.getAttributeValue( getField() );
      }
    }

    public void setValue( Object ctx, Object value )
    {
      // Null removes the attribute. Anything else is stored through toString, so Integer 5 becomes
      // "5".
      String valueString = value == null ? null : value.toString();
      if (valueString == null) {
        ((PLXMLNode)ctx).removeAttributeValue( getField().getAttributeName() );
      }
      else {
        ((PLXMLNode) ctx).setAttributeValue( getField(), valueString );
      }
    }
  }

  public boolean isPrimary() {
    return getField().isPrimary();
  }

  public String getCharacterMask() {
    return getField().getCharacterMask();
  }
}
