package gw.xml.parser2;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.reflect.FeatureCategory;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;
import gw.xml.xsd.info.XSDElementRefInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A utility class for defining the structure of a given tag of an XML document.
 * The relevant pieces of information you can specify are the following:
 * <ul>
 *   <li> Optional and required attributes of the node (specifying name, type, and default value)</li>
 *   <li> Optional and required child elements (specifying name and type)</li>
 *   <li> An optional node value (if this node has a value in addition to attributes and child
 *        elements) </li>
 *   <li> "Primary attributes" that discriminate between nodes with the same tag</li>
 * </ul>
 *
 * Using the returned builders, you chain together a series of calls in order to specify the above.
 */
@PublishInGosu
public class XMLNodeMetadataBuilder {

  /**
   * <p>
   * The default attribute category used when building a new attribute.
   * </p>
   */
  @Scriptable
  public static final FeatureCategory DEFAULT_XML_NODE_ATTRIBUTE_CATEGORY = new FeatureCategory( "Default", 0, true );


  /**
   * Defines a new attribute for the node you are building. By default the property is named
   * the same as the attribute; use {@link AttributeBuilder#withPropertyName(String)} to change it.
   */
  @Scriptable
  public static <T> AttributeBuilder<T> attribute( String attributeName, Class<T> attributeType ) {
    return new AttributeBuilder<T>( attributeName, attributeType );
  }

  /**
   * Defines a new child element for the node you are building. You should use a
   * {@link gw.xml.parser2.XMLChildListDeclaration} in order to capture multiple child elements of
   * the same name.
   */
  @Scriptable
  public static <T extends IXMLNode> ChildElementBuilder<T> childElement( String elementName, Class<T> elementClass ) {
    return new ChildElementBuilder<T>( elementName, elementClass );
  }

  /**
   * Defines a new child element for the node you are building. This element can have multiple values,
   * and will be stored as a list. By default the child list will have no minimum or maximum occurrences,
   * but that can be changed on the returned builder.
   */
  @Scriptable
  public static <T extends IXMLNode> ChildListBuilder<T> childList( String elementName, Class<T> elementClass ) {
    return new ChildListBuilder<T>( elementName, elementClass );
  }

  /**
   * Defines a new child element for the node you are building. You should use a
   * {@link gw.xml.parser2.XMLChildListDeclaration} in order to capture multiple child elements of
   * the same name.
   */
  @Scriptable
  public static <T extends IXMLNode> ChildElementBuilder<T> childElement( QName qName, Class<T> elementClass ) {
    return new ChildElementBuilder<T>( qName, elementClass );
  }

  /**
   * Defines a new child element for the node you are building. This element can have multiple values,
   * and will be stored as a list. By default the child list will have no minimum or maximum occurrences,
   * but that can be changed on the returned builder.
   */
  @Scriptable
  public static <T extends IXMLNode> ChildListBuilder<T> childList( QName qName, Class<T> elementClass ) {
    return new ChildListBuilder<T>( qName, elementClass );
  }

  /**
   * Defines a value for the node being built. For example, the node "<string>Hi</string>"
   * has the value "Hi".
   */
  @Scriptable
  public static NodeValueBuilder value( String propertyName, Class valueType ) {
    // Unlike the other factories, there is no element or attribute name to default from, so the
    // caller supplies the property name.
    return new NodeValueBuilder( propertyName, valueType );
  }

  /**
   * Specifies an attribute which is a primary discriminator for this node, used for discriminating
   * between different types of nodes whose tags are the same but whose attributes are different.
   */
  @Scriptable
  public static XMLPrimaryAttribute primaryAttribute(XMLAttributeDeclaration<?> attr) {
    // Takes an already built declaration, so the attribute builder's build() must run first.
    return new XMLPrimaryAttribute( attr );
  }


  /**
   * Mutable, single-use-per-field builder: every setter overwrites its field and returns this, so
   * a later call replaces an earlier one, and build() reads whatever state is current at that
   * moment.
   */
  public static class AttributeBuilder<T> implements DeclarationBuilder {
    private String                       _attributeName;
    private String                       _propertyName;
    private Class<T>                     _attributeType;
    private boolean                      _required           = false;
    private String                       _description;
    private String                       _default;
    private String                       _subType;
    private FeatureCategory              _category;
    private boolean                      _prohibited;
    /**
     * Symbol providers accumulate in call order; duplicates are kept, not filtered.
     */
    private List<InferredSymbolProvider> _specialSymbols     = new ArrayList<InferredSymbolProvider>();
    private List<InferredSymbolProvider> _symbolsToIgnore    = new ArrayList<InferredSymbolProvider>();
    private DynamicReturnTypeProvider    _gosuExpressionType = null;
    private String                       _characterMask;

    /**
     * The property name starts equal to the attribute name and only changes through
     * withPropertyName.
     */
    public AttributeBuilder( String attributeName, Class<T> attributeType ) {
      _attributeName = attributeName;
      _propertyName = attributeName;
      _attributeType = attributeType;
      setDefaultCategory();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers; it
     * must not depend on subclass state.
     */
    protected void setDefaultCategory() {
      _category = DEFAULT_XML_NODE_ATTRIBUTE_CATEGORY;
    }

    /**
     * Alters the property name of the element being built. The attribute name is preserved.
     */
    public AttributeBuilder<T> withPropertyName( String propertyName ) {
      _propertyName = propertyName;
      return this;
    }

    /**
     * Marks this attribute as required when validating the grammar of the XML document.
     */
    public AttributeBuilder<T> required() {
      _required = true;
      return this;
    }

    /**
     * Attaches a descriptive string to this attribute, in order to describe what content it contains.
     */
    public AttributeBuilder<T> withDescription( String description ) {
      _description = description;
      return this;
    }

    /**
     * Attaches a default value string to this attribute, in order to define what content it has when
     * not set by the user.
     */
    public AttributeBuilder<T> withDefault( String defaultValue ) {
      _default = defaultValue;
      return this;
    }

    /**
     * Sets the subtype of this attribute.
     */
    public AttributeBuilder<T> asSubType( String subType ) {
      _subType = subType;
      return this;
    }

    /**
     * Prohibits this attribute from being set by the user.
     */
    public AttributeBuilder<T> prohibited() {
      _prohibited = true;
      return this;
    }

    /**
     * Places this attribute into the given category.
     */
    public AttributeBuilder<T> inCategory( FeatureCategory cat ) {
      // Replaces the default category outright; passing null is not checked here.
      _category = cat;
      return this;
    }

    /**
     * Adds a custom inferred symbol with a fixed name and type to this attribute, when parsing a Gosu
     * expression. For more complicated type inference rules, use the other overload of this method
     * which takes in a {@link gw.xml.parser2.InferredSymbolProvider}.
     */
    public AttributeBuilder<T> withSpecialSymbol( String name, IType type ) {     
      // Convenience for a fixed name and type; it adds to the same list as the provider overload.
      return withSpecialSymbol(new StaticInferredSymbolProvider( name, type ));     
    }

    /**
     * Adds a custom inferred symbol provider to this attribute, when parsing a Gosu expression.
     * If your symbols are static, then please use the other overload of this method which takes
     * in a name and type.
     */
    public AttributeBuilder<T> withSpecialSymbol( InferredSymbolProvider inferredSymbolProvider ) {
      _specialSymbols.add( inferredSymbolProvider );
      return this;
    }

    /**
     * Ignores the given inferred symbol provider when parsing this attribute's Gosu expression.
     */
    public AttributeBuilder<T> withIgnoredSymbol( InferredSymbolProvider inferredSymbolProvider ) {
      _symbolsToIgnore.add( inferredSymbolProvider );
      return this;
    }

    /**
     * Specifies the resulting type(s) of this attribute's Gosu expression, in the form of a type string.
     *
     * If you wish to provide a more complex function to dynamically return types, then please use
     * {@link AttributeBuilder#withGosuExpressionType(DynamicReturnTypeProvider)}
     */
    public AttributeBuilder<T> withGosuExpressionType( String type ) {
      // Only one provider is kept, so this replaces any provider set earlier, whichever overload
      // set it.
      return withGosuExpressionType( new StaticReturnTypeProvider( type ) );
    }

    /**
     * Specifies a provider for the resulting type(s) of this attribute's Gosu expression.
     *
     * If you don't need a more complicated function, you can just pass in a type string
     * to {@link AttributeBuilder#withGosuExpressionType(String)}
     */
    public AttributeBuilder<T> withGosuExpressionType( DynamicReturnTypeProvider returnTypeProvider ) {
      _gosuExpressionType = returnTypeProvider;
      return this;
    }

    /**
     * Stored as given; no format check happens here.
     */
    public AttributeBuilder<T> withCharacterMask( String characterMask ) {
      _characterMask = characterMask;
      return this;
    }

    /**
     * Can be called repeatedly; each call creates a new declaration from the current field values.
     */
    @Override
    public XMLAttributeDeclaration<T> build() {
      return new XMLAttributeDeclaration<T>(_propertyName,
              _attributeName,
              _attributeType,
              _required,
              _description,
              _default,
              _subType,
              _prohibited,
              _category,
              _gosuExpressionType,
              _characterMask);
    }
  }

  /**
   * Same chaining rules as AttributeBuilder: setters overwrite and return this.
   */
  public static class ChildElementBuilder<T extends IXMLNode> implements DeclarationBuilder {
    private QName                _qName;
    private String               _propertyName;
    private boolean              _required = false;
    private Class<T>             _elementClass;
    private String               _description;
    private String               _elementRefClass;
    private XSDElementRefInfo    _refInfo;

    /**
     * A plain string becomes a QName with no namespace URI.
     */
    public ChildElementBuilder( String elementName, Class<T> elementClass ) {
      this( new QName(elementName), elementClass);
    }

    public ChildElementBuilder( QName qName, Class<T> elementClass ) {
      // The local part must be prefix-free: "xs:item" throws, while "item" with the namespace
      // carried in the QName's namespace URI is accepted.
      if (qName.getLocalPart().indexOf(':') >= 0)
        throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
      _qName = qName;
      // The default property name ignores the namespace, so two elements with the same local part
      // in different namespaces get the same property name unless withPropertyName is used.
      _propertyName = _qName.getLocalPart();
      _elementClass = elementClass;
    }

    /**
     * Alters the property name of the element being built. The element name is preserved.
     */
    public ChildElementBuilder<T> withPropertyName( String propertyName ) {
      _propertyName = propertyName;
      return this;
    }

    /**
     * Marks this child element as required when validating the grammar of the XML document.
     */
    public ChildElementBuilder<T> required() {
      _required = true;
      return this;
    }

    /**
     * Attaches a descriptive string to this child element, in order to describe what content it contains.
     */
    public ChildElementBuilder<T> withDescription( String description ) {
      _description = description;
      return this;
    }

    /**
     * Defines a ref class for this element.
     */
    public ChildElementBuilder<T> elementRefClass( String refClass ) {
      _elementRefClass = refClass;
      return this;
    }

    public ChildElementBuilder<T> withRef(XSDElementRefInfo refInfo) {
      _refInfo = refInfo;
      return this;
    }

    @Override
    public XMLChildElementDeclaration<T> build() {
      return new XMLChildElementDeclaration<T>( _propertyName, _qName, _elementClass, _required, _description, _elementRefClass, _refInfo );
    }
  }
  /**
   * Builder for repeated child elements; same chaining and overwrite rules as ChildElementBuilder.
   */
  public static class ChildListBuilder<T extends IXMLNode> implements DeclarationBuilder {
    private QName                _qName;
    private String               _propertyName;
    private Class<T>             _elementClass;
    /**
     * Defaults mean zero or more occurrences; -1 for the maximum stands for no upper bound.
     */
    private int                  _minOccurs = 0;
    private int                  _maxOccurs = -1;
    private String               _description;
    private String               _elementRefClass;
    private XSDElementRefInfo    _refInfo;

    public ChildListBuilder( String elementName, Class<T> elementClass ) {
      this(new QName(elementName), elementClass);
    }

    public ChildListBuilder( QName qName, Class<T> elementClass ) {
      if (qName.getLocalPart().indexOf(':') >= 0)
        throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
      _qName = qName;
      // The default property name is the local part plus "s", e.g. "item" gives "items"; irregular
      // plurals need withPropertyName.
      _propertyName = qName.getLocalPart() + "s";
      _elementClass = elementClass;
    }

    /**
     * Alters the property name of the element being built. The element name is preserved.
     */
    public ChildListBuilder<T> withPropertyName( String propertyName ) {
      _propertyName = propertyName;
      return this;
    }

    /**
     * Requires this child list to have 1 or more elements.
     */
    public ChildListBuilder<T> atLeastOne() {
      // Same as minOccurs(1); whichever of the two is called last wins.
      _minOccurs = 1;
      return this;
    }

    /**
     * Requires this child list to have <tt>minOccurs</tt> or more elements.
     */
    public ChildListBuilder<T> minOccurs(int minOccurs) {
      // Stored as given, with no range check against the maximum.
      _minOccurs = minOccurs;
      return this;
    }

    /**
     * Marks this child list to have no more than <tt>maxOccurs</tt> elements.
     */
    public ChildListBuilder<T> maxOccurs(int maxOccurs) {
      // Stored as given; -1 keeps the list unbounded.
      _maxOccurs = maxOccurs;
      return this;
    }

    /**
     * Attaches a descriptive string to this child list, in order to describe what content it contains.
     */
    public ChildListBuilder<T> withDescription( String description ) {
      _description = description;
      return this;
    }

    /**
     * Defines a ref class for this element.
     */
    public ChildListBuilder<T> elementRefClass(String refClass) {
      _elementRefClass = refClass;
      return this;
    }

    public ChildListBuilder<T> withRef(XSDElementRefInfo refInfo) {
      _refInfo = refInfo;
      return this;
    }

    @Override
    public XMLChildListDeclaration<T> build() {
      return new XMLChildListDeclaration<T>( _propertyName, _qName, _elementClass, _minOccurs, _maxOccurs, _description, _elementRefClass, _refInfo );
    }
  }
  /**
   * The value type is a raw Class, so no generic type is tied to the declaration.
   */
  public static class NodeValueBuilder implements DeclarationBuilder {
    private String               _propertyName;
    private Class                _valueType;
    private boolean              _required = false;
    private String               _description;

    public NodeValueBuilder( String propertyName, Class valueType ) {
      _propertyName = propertyName;
      _valueType = valueType;
    }

    /**
     * Marks this node value as required when validating the grammar of the XML document.
     */
    public NodeValueBuilder required() {
      _required = true;
      return this;
    }

    /**
     * Attaches a descriptive string to this node value, in order to describe what content it contains.
     */
    public NodeValueBuilder withDescription( String description ) {
      _description = description;
      return this;
    }

    @Override
    public XMLNodeValueDeclaration build() {
      return new XMLNodeValueDeclaration( _propertyName, _valueType, _required, _description );
    }
  }

  /**
   * Common contract that lets attribute, child element, child list and value builders be handled
   * alike.
   */
  public static interface DeclarationBuilder {
    public XMLFieldDeclaration build();
  }
}
