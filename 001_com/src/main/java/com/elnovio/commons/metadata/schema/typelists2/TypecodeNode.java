/*
 * Maps a typecode element of a typelist XML file to a node object. Static declarations describe
 * its attributes (id, code, name, desc, priority, retired) and its three child lists
 * (localizations, categories and category lists). The getters and setters read and write through
 * those declarations: they parse the stored text into Integer and Boolean, and they write numbers
 * and flags back as text. One in-memory flag, kept outside the XML, records whether the typecode
 * is an extension, and clone carries it over. As an associative array element, the code serves as
 * both key and value, and retired typecodes are left out as properties.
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

public class TypecodeNode
  extends InternallyDefinedNodeBase
  implements ExtensionAware, ITypecodeInternal, AssociativeArrayElement
{
  public static String getClassDescription() {
    return "A typecode is an entry in a type list.  Each type code has its own unique value " +
      "(its ID) and code.  A typecode may be " +
      "\"categorized\" under multiple other typecodes in the typelist.  A typecode is categorized " +
      "so that it may be filtered using a typefilter or keyfilter (see TYPEKEY in datamodel.xsd)";
  }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "typecode");
  /**
   * Optional and without a default, unlike code, name and desc, which are all required.
   */
  public static final XMLAttributeDeclaration<Integer> ID = new XMLNodeMetadataBuilder()
    .attribute("id", Integer.class)
    .build();
  /**
   * Typed as an nmtoken, so the code must be a single XML name token with no whitespace.
   */
  public static final XMLAttributeDeclaration<String> CODE = new XMLNodeMetadataBuilder()
    .attribute("code", String.class)
      .required().asSubType("nmtoken")
      .withDescription( "Unique, short string name for the typecode.  Think of this as the " +
                        "typecode's \"hotkeys\" or a set of keystrokes someone would use " +
                        "to refer to this typecode.  Categories and filters identify a " +
                        "typecode by its code." )
    .build();
  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
    .attribute("name", String.class)
      .required()
      .withDescription( "Name of the typecode." )
    .build();
  public static final XMLAttributeDeclaration<String> DESC = new XMLNodeMetadataBuilder()
    .attribute("desc", String.class)
      .required()
      .withDescription( "Description of the typecode." )
    .build();
  /**
   * When the attribute is absent, the declared default makes the priority read back as -1.
   */
  public static final XMLAttributeDeclaration<Integer> PRIORITY = new XMLNodeMetadataBuilder()
    .attribute("priority", Integer.class).withDefault("-1")
      .withDescription( "Priority of the type code in the list.  Type codes with high priority " +
                        "appear in a list before those with lower priority or no priority defined.  " +
                        "Type Codes with the same priority are ordered alphabetically by their code." )
    .build();
  /**
   * When the attribute is absent, the default makes isRetired read false.
   */
  public static final XMLAttributeDeclaration<Boolean> RETIRED = new XMLNodeMetadataBuilder()
    .attribute("retired", Boolean.class)
    .withDefault("false")
    .build();

  public static final XMLChildListDeclaration<TypecodelocalizationNode> LOCALIZATIONS = new XMLNodeMetadataBuilder()
    .childList("typecodelocalization", TypecodelocalizationNode.class)
      .withDescription( "Localizations of this typecode." )
    .build();

  /**
   * Holds only explicit category children; the categorylist shorthand lives in CATEGORYLISTS, and
   * getCategories never expands it into this list.
   */
  public static final XMLChildListDeclaration<CategoryNode> CATEGORYS = new XMLNodeMetadataBuilder()
    .childList("category", CategoryNode.class)
      .withDescription( "A set of categories to which this typecode belongs.  " +
                        "A typecodes is categorized so that it may be filtered using a typefilter " +
                        "or keyfilter (see TYPEKEY in datamodel.xsd). " +
                        "Categorylist is a shorthand for including a category for " +
                        "every code in the given type list. " +
                        "For example, suppose a type list X had two codes, a and b. " +
                        "categorylist typelist=X\" would be equivalent to " +
                        "category typelist=\"X\" code=\"a\" and category typelist=\"X\" code=\"b\"." )
    .build();
  public static final XMLChildListDeclaration<CategorylistNode> CATEGORYLISTS = new XMLNodeMetadataBuilder()
    .childList("categorylist", CategorylistNode.class)
      .withDescription( "A set of categories to which this typecode belongs.  " +
                        "A typecodes is categorized so that it may be filtered using a typefilter " +
                        "or keyfilter (see TYPEKEY in datamodel.xsd). " +
                        "Categorylist is a shorthand for including a category for " +
                        "every code in the given type list. " +
                        "For example, suppose a type list X had two codes, a and b. " +
                        "categorylist typelist=X\" would be equivalent to " +
                        "category typelist=\"X\" code=\"a\" and category typelist=\"X\" code=\"b\"." )
    .build();

  /**
   * Backs both isExtension and isCustomerExtension, so the two accessor pairs always agree; it is
   * not stored as an XML attribute.
   */
  private boolean _extension;

  @Override
  public TypecodeNode clone() {
    TypecodeNode clone = (TypecodeNode) super.clone();
    // Copies the flag explicitly so the clone reports the same extension state as this node.
    clone._extension = _extension;
    return clone;
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public boolean isRetired() {
    // Boolean.valueOf yields true only for the text "true" in any letter case, so "TRUE" gives
    // true while "yes" or "1" give false.
    return Boolean.valueOf(getAttributeValue(RETIRED));
  }

  @Override
  public Integer getId() {
    // Parses the id text into an Integer; the attribute is neither required nor defaulted, so the
    // caller relies on the element carrying an id.
    return Integer.valueOf(getAttributeValue(ID));
  }

  @Override
  public String getCode() {
    return getAttributeValue(CODE);
  }

  @Override
  public Integer getPriority() {
    // Parses the priority text; for example, stored text "5" gives 5, and with no priority
    // attribute the default "-1" gives -1.
    return Integer.valueOf(getAttributeValue(PRIORITY));
  }

  @Override
  public List<? extends CategoryNode> getCategories() {
    // Returns the explicit category children only; categorylist entries come from
    // getCategoryLists.
    return getChildList(CATEGORYS);
  }

  @Override
  public List<? extends CategorylistNode> getCategoryLists() {
    return getChildList(CATEGORYLISTS);
  }

  @Override
  public List<? extends TypecodelocalizationNode> getLocalizations() {
    return getChildList(TypecodeNode.LOCALIZATIONS);
  }

  @Override
  public boolean isExtension() {
    return _extension;
  }

  @Override
  public void setExtension(boolean extension) {
    _extension = extension;
  }

  @Override
  public TypelistNodeBase getParent() {
    // Narrows the parent to TypelistNodeBase, so a typecode must sit under such a parent or this
    // cast fails.
    return (TypelistNodeBase) super.getParent();
  }

  @Override
  public String getName()
  {
    return getAttributeValue(NAME);
  }

  @Override
  public String getDesc()
  {
    return getAttributeValue(DESC);
  }

  /**
   * Returns the first localization whose locale equals the argument ignoring case, or null if none
   * matches; for example, "en_us" finds one with locale "en_US". The argument must not be null
   * because equalsIgnoreCase is called on it, while a localization with no locale simply fails to
   * match.
   */
  public TypecodelocalizationNode getLocalization(String locale){
    for (TypecodelocalizationNode localization : getLocalizations()){
      if (locale.equalsIgnoreCase(localization.getLocale())){
        return localization;
      }
    }
    return null;
  }

  @Override
  public boolean isCustomerExtension()
  {
    // Reads the same flag as isExtension, so setting either one changes both.
    return _extension;
  }

  @Override
  public void setCustomerExtension(boolean customerExtension)
  {
    _extension=customerExtension;
  }

  public void setCode(String code) {
    setAttributeValue(CODE, code);
  }

  public void setDesc(String desc) {
    setAttributeValue(DESC, desc);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public void setPriority(int priority){
    // Stores the number as decimal text, so setPriority(5) followed by getPriority() gives 5.
    setAttributeValue(TypecodeNode.PRIORITY, String.valueOf(priority));
  }

  public void setRetired(boolean retired){
    // Writes "true" or "false", which isRetired parses back.
    setAttributeValue(TypecodeNode.RETIRED, String.valueOf(retired));
  }

  public String getKey() {
    // Key and value are both the code, so in an associative array the typecode appears under its
    // code.
    return getCode();
  }

  public String getValue() {
    return getCode();
  }

  public boolean shouldIncludeAsProperty()
  {
    // Retired typecodes are excluded, so only active codes become properties.
    return !isRetired();
  }
}
