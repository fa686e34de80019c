/*
 * XML node for one typecode entry in a typelist, with code, name, desc, priority, retired and
 * identifierCode attributes and category and categorylist child lists, all reached through typed
 * getters and setters. Setters store each value as a string attribute, and getPriority parses its
 * value back to a number. A separate in-memory extension flag, not kept as an attribute, backs
 * both the isExtension and isCustomerExtension accessor pairs and is copied on clone. When the
 * node is used as an associative array element, the code serves as both key and value.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;
import com.elnovio.commons.metadata.schema.dm2.AssociativeArrayElement;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class TypecodeNode extends InternallyDefinedNodeBase implements ExtensionAware, ITypecodeInternal, AssociativeArrayElement
{
  /**
   * Qualified element name in the typelists namespace, returned by getDefaultQName.
   */
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/typelists", "typecode" );

  /**
   * Lives outside the XML attributes, so clone copies it explicitly.
   */
  private boolean _extension;

  public static final XMLAttributeDeclaration<String> CODE = XMLNodeMetadataBuilder.attribute("code", String.class)
    .required()
    .asSubType("nmtoken")
    .withDescription("Unique, short string name for the typecode.  Think of this as the typecode's \"hotkeys\" or a set of keystrokes someone would use to refer to this typecode.  Categories and filters identify a typecode by its code.")
    .build();


  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
    .required()
    .withDescription("Name of the typecode.")
    .build();


  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class)
    .withDescription("Description of the typecode.")
    .build();


  /**
   * The default of -1 equals DEFAULT_PRIORITY and stands for a typecode with no priority set.
   */
  public static final XMLAttributeDeclaration<Integer> PRIORITY = XMLNodeMetadataBuilder.attribute("priority", Integer.class)
    .withDefault("-1")
    .withDescription("Priority of the type code in the list.  Type codes with high priority appear in a list before " +
      "those with lower priority or no priority defined.  Type Codes with the same priority are " +
      "ordered alphabetically by their code.")
    .build();


  public static final XMLAttributeDeclaration<Boolean> RETIRED = XMLNodeMetadataBuilder.attribute("retired", Boolean.class)
    .withDefault("false")
    .build();


  public static final XMLAttributeDeclaration<String> IDENTIFIER_CODE = XMLNodeMetadataBuilder.attribute("identifierCode", String.class)
    .asSubType("nmtoken")
    .withDescription("Optional code to use for building the identifier to be defined on the corresponding typekey type. " +
      "If present, the identifier will be \"TC_\" followed by the value of this attribute, " +
      "converted to upper case. The primary purpose of this attribute is to resolve conflicts that may " +
      "occur when multiple typecodes resolve to the same identifier, due to their having characters that " +
      "are illegal in identifiers. In such cases, the illegal characters are converted to underscores.")
    .build();


  public static final XMLChildListDeclaration<CategoryNode> CATEGORYS = XMLNodeMetadataBuilder.childList("category", CategoryNode.class)
    .withDescription("A set of categories to which this typecode belongs.  A typecodes is categorized so that it may be filtered using a typefilter or keyfilter (see TYPEKEY in datamodel.xsd). " +
      "Categorylist is a shorthand for including a category for every code in the given type list. For example, " +
      "suppose a type list X had two codes, a and b. categorylist typelist=X\" would be equivalent to " +
      "category typelist=\"X\" code=\"a\" and category typelist=\"X\" code=\"b\".")
    .build();


  public static final XMLChildListDeclaration<CategorylistNode> CATEGORYLISTS = XMLNodeMetadataBuilder.childList("categorylist", CategorylistNode.class)
    .withDescription("A set of categories to which this typecode belongs.  A typecodes is categorized so that it may be filtered using a typefilter or keyfilter (see TYPEKEY in datamodel.xsd). " +
      "Categorylist is a shorthand for including a category for every code in the given type list. For example, " +
      "suppose a type list X had two codes, a and b. categorylist typelist=X\" would be equivalent to " +
      "category typelist=\"X\" code=\"a\" and category typelist=\"X\" code=\"b\".")
    .build();

  public static final int DEFAULT_PRIORITY = -1;

  public static String getClassDescription()
  {
    return "A typecode is an entry in a type list.  Each type code has its own unique value (its ID) and code.  A typecode may be \"categorized\" under multiple other typecodes in the typelist.  A typecode is categorized so that it may be filtered using a typefilter or keyfilter (see TYPEKEY in datamodel.xsd)";
  }

  @Override
  public TypecodeNode clone() {
    TypecodeNode copy = (TypecodeNode) super.clone();
    copy._extension = _extension;
    return copy;
  }

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public boolean isRetired()
  {
    return Boolean.valueOf(getAttributeValue(RETIRED));
  }

  public String getCode()
  {
    return getAttributeValue(CODE);
  }

  /**
   * If parsing throws NumberFormatException, the result is 0 rather than DEFAULT_PRIORITY.
   */
  public Integer getPriority() {
    try {
      return Integer.valueOf(getAttributeValue(PRIORITY));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public List<? extends CategoryNode> getCategories()
  {
    return getChildList( CATEGORYS );
  }
  public List<? extends CategorylistNode> getCategoryLists()
  {
    return getChildList( CATEGORYLISTS );
  }

  @Override
  public boolean isExtension() {
    return _extension;
  }


  public void setExtension(boolean extension) {
    _extension = extension;
  }

  /**
   * Narrows the parent to TypelistNodeBase, and the cast throws ClassCastException if the typecode
   * sits under any other node type.
   */
  public TypelistNodeBase getParent()
  {
    return (TypelistNodeBase) super.getParent();
  }

  public String getName()
  {
    return getAttributeValue( NAME);
  }

  @Override
  public String getDesc()
  {
    return getAttributeValue( DESC);
  }

  /**
   * Reads and writes the same _extension field as isExtension and setExtension, so both pairs act
   * on one flag.
   */
  public boolean isCustomerExtension() {
    return _extension;
  }


  public void setCustomerExtension(boolean extension) {
    _extension = extension;
  }

  public void setCode(String code)
  {
    setAttributeValue(CODE, code);
  }

  public void setDesc(String desc)
  {
    setAttributeValue(DESC, desc);
  }

  public void setName(String name)
  {
    setAttributeValue(NAME, name);
  }

  /**
   * Stores the number as its decimal string, so 5 becomes "5", which getPriority parses back.
   */
  public void setPriority(int priority)
  {
    setAttributeValue(PRIORITY, String.valueOf(priority));
  }

  public void setRetired(boolean retired)
  {
    setAttributeValue(RETIRED, String.valueOf(retired));
  }

  /**
   * Key and value are both the code, so an associative array built from typecodes maps each code
   * to itself.
   */
  public String getKey() {
    return getCode();
  }

  public String getValue() {
    return getCode();
  }

  /**
   * Retired typecodes are left out as properties.
   */
  public boolean shouldIncludeAsProperty()
  {
    return !isRetired();
  }

  public String toString() {
    return getName();
  }

  @Override
  public String getIdentifierCode() {
    return getAttributeValue(IDENTIFIER_CODE);
  }
}
