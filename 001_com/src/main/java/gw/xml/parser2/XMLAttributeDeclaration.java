/*
 * Describes one XML attribute of an element type: its name, Java value type, whether it is
 * required or prohibited, and the default, subtype, character mask and Gosu symbol and type
 * providers that go with it. validateSchema reads the attribute's value from a node and adds
 * errors to the results for an absent required value, a present prohibited value, a value that
 * doesn't fit the boolean, nmtoken or enum type, or one that fails the mask. assertLegalOverride
 * accepts a redeclaring field only if it is an attribute with the same name and type. An attribute
 * owns no child node classes, so getClasses is empty.
 */
package gw.xml.parser2;

import gw.lang.reflect.FeatureCategory;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class XMLAttributeDeclaration<T> extends XMLFieldDeclaration {
  private String _attributeName;
  private Class<T> _type;
  private boolean _required;
  /**
   * The constructor doesn't take this flag, so it stays false until setPrimary is called.
   */
  private boolean _primary;
  /**
   * Stored only as text; validateSchema never fills it in, so an absent optional attribute yields
   * neither an error nor a substituted value.
   */
  private String _default;
  /**
   * validateSchema acts only on "nmtoken" here; XMLAttributePropertyInfo also maps "expression",
   * "statement" and "positiveInteger" to types.
   */
  private String _subType;
  private boolean _prohibited;
  private FeatureCategory _category;
  private List<InferredSymbolProvider> _specialSymbols;
  private List<InferredSymbolProvider> _symbolsToIgnore;
  private DynamicReturnTypeProvider _gosuExpressionType;
  /**
   * A regular expression that must match the whole value, since String.matches is used; null turns
   * the check off.
   */
  private String _characterMask;

  /**
   * The two symbol lists are kept as the references passed in, so later changes the caller makes
   * to them show through the getters.
   */
  public XMLAttributeDeclaration(String name, String attributeName, Class<T> type, boolean required, String description, String defaultValue,
      String subType, boolean prohibited, FeatureCategory category, List<InferredSymbolProvider> specialSymbols, List<InferredSymbolProvider> symbolsToIgnore,
      DynamicReturnTypeProvider gosuExpressionType, String characterMask) {
    super(name, description);
    _attributeName = attributeName;
    _type = type;
    _required = required;
    _default = defaultValue;
    _subType = subType;
    _prohibited = prohibited;
    _category = category;
    _specialSymbols = specialSymbols;
    _symbolsToIgnore = symbolsToIgnore;
    _gosuExpressionType = gosuExpressionType;
    _characterMask = characterMask;
  }

  public String getAttributeName() {
    return _attributeName;
  }

  public Class<T> getType() {
    return _type;
  }

  public boolean isRequired() {
    return _required;
  }

  public String getDefault() {
    return _default;
  }

  public boolean isProhibited() {
    return _prohibited;
  }

  public String getSubType() {
    return _subType;
  }

  public FeatureCategory getCategory() {
    return _category;
  }

  public void setCategory(FeatureCategory category) {
    _category = category;
  }

  @Override
  public void validateSchema(SchemaValidationResults results, PLXMLNode node) {
    // A null value means the node has no such attribute.
    String value = node.getAttributeValue( this );
    String elementName = node.getElementName();
    // The required check comes first, so an attribute marked both required and prohibited reports
    // "required" when absent and "prohibited" when present.
    if( _required && value == null ) {
      results.addError(new SchemaValidationError(node, "Attribute '" + _attributeName + "' in element '" + elementName + "' is required."));
    } else if( value != null ) {
      if( _prohibited ) {
        results.addError(new SchemaValidationError(node, "Attribute '" + _attributeName + "' in element '" + elementName + "' is prohibited."));
      } else {
        // The comparison is exact and case-sensitive, so "True" or "1" is reported as not boolean.
        if( _type == Boolean.class || _type == boolean.class ) {
          if( !value.equals("true") && !value.equals("false") ) {
            results.addError(new SchemaValidationError(node, "Attribute '" + _attributeName + "' in element '" + elementName + "' must be a boolean value."));
          }
        } else if( _type == String.class && "nmtoken".equals(_subType)) {
          if( !isNmtoken( value ) ) {
            results.addError(new SchemaValidationError(node, "The value \"" + value + "\" for " + _attributeName + " in element '" + elementName + "' is not a valid nmtoken."));
          }
        } else if( _type.isEnum() ) {
          try {
            // the enum constant for "long" is named longint
            if( value.equals("long") ) {
              value = "longint";
            }
            // Enum.valueOf matches the constant's name exactly, so "Foo" doesn't match a constant
            // named FOO.
            Enum.valueOf( (Class<? extends Enum>) _type, value );
          } catch( IllegalArgumentException e ) {
            results.addError(new SchemaValidationError(node, "The value \"" + value + "\" for " + _attributeName + " in element '" +
                elementName + "' is not a valid member of enumeration " + _type.getSimpleName() + "."));
          }
        }
        // The mask runs even after a type error, so one value can produce two errors, for example
        // a bad nmtoken that also fails the mask.
        if( _characterMask != null ) {
          if( !value.matches(_characterMask) ) {
            results.addError(new SchemaValidationError(node, "The value \"" + value + "\" for " + _attributeName + " in element '" + elementName + "' contains invalid characters."));
          }
        }
      }
    }
  }

  public void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName) {
    if (!(field instanceof XMLAttributeDeclaration)) {
      throw new IllegalStateException("The attribute " + _attributeName + " on " + declaringClassName + " cannot be overridden by a field that isn't an attribute");
    }
    XMLAttributeDeclaration attributeOverride = (XMLAttributeDeclaration) field;
    // ObjectUtils.equals is null-safe, so two null names count as equal; other settings such as
    // required or default may differ between the two.
    if (!ObjectUtils.equals(_attributeName, attributeOverride._attributeName) || !ObjectUtils.equals(_type, attributeOverride._type)) {
      throw new IllegalStateException("The attribute " + _attributeName + " on " + declaringClassName + " must have the same name and type as the attribute it is overriding");
    }
  }

  /**
   * An empty value passes because the loop never runs. Character.isLetter and isDigit accept any
   * Unicode letter or digit, so "é1.x" passes, while "a b" fails at the space.
   */
  private boolean isNmtoken(String value) {
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt( i );
      if( !Character.isLetter( c ) && !Character.isDigit( c ) && c != '.' && c != '-' && c != '_' && c != ':' ) {
        return false;
      }
    }
    return true;
  }

  public List<InferredSymbolProvider> getSpecialSymbols() {
    return _specialSymbols;
  }

  public DynamicReturnTypeProvider getGosuExpressionType() {
    return _gosuExpressionType;
  }

  public void setPrimary(boolean primary) {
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
    return Collections.emptyList();
  }

  public List<InferredSymbolProvider> getSymbolsToIgnore() {
    return _symbolsToIgnore;
  }

}
