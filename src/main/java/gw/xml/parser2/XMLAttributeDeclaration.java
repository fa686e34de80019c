/*
 * Declares one XML attribute of an element: its name, Java type, optional subtype, whether it is
 * required or prohibited, a default and a regex mask. validateSchema checks a node's actual
 * attribute text against these rules and records each breach as an error in
 * SchemaValidationResults. assertLegalOverride guards redeclaration of the attribute by a subclass
 * element.
 */
package gw.xml.parser2;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.reflect.FeatureCategory;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class XMLAttributeDeclaration<T> extends XMLFieldDeclaration
{
  private String _attributeName;
  private Class<T> _type;
  private boolean _required;
  /**
   * Neither constructor sets this, so it starts false until setPrimary is called.
   */
  private boolean _primary;
  private String _default;
  private String _subType;
  private boolean _prohibited;
  private FeatureCategory _category;
  /**
   * The non-deprecated constructor leaves this null; only the deprecated one sets it.
   */
  private DynamicReturnTypeProvider _gosuExpressionType;
  /**
   * A regex that the whole value must match, as with String.matches; null turns the check off.
   */
  private String _characterMask;

  @Deprecated
  public XMLAttributeDeclaration( String name, String attributeName, Class<T> type, boolean required, String description, String defaultValue, String subType, boolean prohibited, FeatureCategory category, DynamicReturnTypeProvider gosuExpressionType, String characterMask )
  {
    super( name, description );
    _attributeName = attributeName;
    _type = type;
    _required = required;
    _default = defaultValue;
    _subType = subType;
    _prohibited = prohibited;
    _category = category;
    _gosuExpressionType = gosuExpressionType;
    _characterMask = characterMask;
  }

  public XMLAttributeDeclaration( String name, String attributeName, Class<T> type, boolean required, String description, String defaultValue, String subType, boolean prohibited, FeatureCategory category, String characterMask )
  {
    super( name, description );
    _attributeName = attributeName;
    _type = type;
    _required = required;
    _default = defaultValue;
    _subType = subType;
    _prohibited = prohibited;
    _category = category;
    _characterMask = characterMask;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public Class<T> getType()
  {
    return _type;
  }

  public boolean isRequired()
  {
    return _required;
  }

  public String getDefault()
  {
    return _default;
  }

  public boolean isProhibited()
  {
    return _prohibited;
  }

  public String getSubType()
  {
    return _subType;
  }

  public FeatureCategory getCategory()
  {
    return _category;
  }

  public void setCategory( FeatureCategory category ) {
    _category = category;
  }

  @Override
  public void validateSchema( SchemaValidationResults results, PLXMLNode node )
  {
    String value = node.getAttributeValue( this );
    String elementName = node.getElementName();

    // A missing optional attribute produces no error at all. A prohibited attribute that is
    // present gets one error and skips the type and mask checks.
    if ( _required && value == null )
    {
      results.addError( new XMLParseError( node, new DisplayKey( "Java.XML.AttributeRequired" ), _attributeName, elementName ) );
    }
    else if ( value != null )
    {
      if ( _prohibited )
        results.addError( new XMLParseError( node, new DisplayKey( "Java.XML.AttributeProhibited" ), _attributeName, elementName ) );
      else
      {
        if ( _type == Boolean.class || _type == Boolean.TYPE )
        {
          // The comparison is case-sensitive, so "True" or "1" is reported as the wrong type.
          if ( !((value.equals( "true" )) || (value.equals( "false" ))) )
            results.addError( new XMLParseError( value, node, new DisplayKey( "Java.XML.AttributeWrongType" ), _attributeName, elementName, "boolean" ) );
        }
        else if ( _type == String.class && "nmtoken".equals( _subType ) )
        {
          if (!isNmtoken(value)) {
            results.addError( new XMLParseError( value, node, new DisplayKey( "Java.XML.AttributeWrongType" ), _attributeName, elementName, "valid nmtoken" ) );
          }
        }
        else if (_type.isEnum()) {
          try {
            // "long" is looked up as the "longint" constant
            if (value.equals("long")) {
              value = "longint";
            }
            // Enum.valueOf matches the constant name exactly, case included. The remapped value is
            // also what the mask check and any error message see.
            Enum.valueOf((Class<? extends Enum>) _type, value);
          }
          catch (IllegalArgumentException e) {
            results.addError( new XMLParseError( value, node, new DisplayKey( "Java.XML.AttributeWrongEnumerationValue" ), value, _attributeName, elementName, _type.getSimpleName()) );
          }
        }
        // Runs for every present, non-prohibited value whatever its type, even after a type error,
        // so one value can yield two errors. For example, mask "[a-z]+" rejects "ab1" because
        // matches needs the whole string to match.
        if (_characterMask != null && !value.matches(_characterMask))
        {
          results.addError( new XMLParseError( value,  node, new DisplayKey("Java.XML.AttributeContainsInvalidCharacters"),  _attributeName, elementName ) );
        }
      }
    }
  }

  @Override
  public void assertLegalOverride( XMLFieldDeclaration field, String declaringClassName )
  {
    if ( !( field instanceof XMLAttributeDeclaration) )
    {
      throw new IllegalStateException( "The attribute " + _attributeName + " on " + declaringClassName + " cannot be overridden by a field that isn't an attribute" );
    }

    XMLAttributeDeclaration attributeOverride = (XMLAttributeDeclaration) field;

    // Only the name and type must agree, compared null-safely. Required, default, mask and the
    // other settings may differ in the override.
    if ( !ObjectUtils.equals( _attributeName, attributeOverride._attributeName )
        || !ObjectUtils.equals( _type, attributeOverride._type ) )
    {
      throw new IllegalStateException( "The attribute " + _attributeName + " on " + declaringClassName + " must have the same name and type as the attribute it is overriding" );
    }
  }

  /**
   * Accepts Unicode letters and digits plus '.', '-', '_' and ':'. "a.b-1" passes and "a b" fails,
   * while an empty string passes because no character is checked.
   */
  public static boolean isNmtoken(String value) {
    for ( int i = 0; i < value.length(); i++ ) {
      char c = value.charAt( i );
      if ( !Character.isLetter( c ) && !Character.isDigit( c ) && c != '.' && c != '-' && c != '_' && c != ':' ) {
        return false;
      }
    }
    return true;
  }

  @Deprecated
  public DynamicReturnTypeProvider getGosuExpressionType() {
    return _gosuExpressionType;
  }


  public void setPrimary( boolean primary ) {
    _primary = primary;
  }

  public boolean isPrimary() {
    return _primary;
  }

  public String getCharacterMask() {
    return _characterMask;
  }

  @Override
  public List<Class<? extends PLXMLNode>> getClasses() {
    // An attribute contributes no node classes, so this list is always empty.
    return Collections.emptyList();
  }
}
