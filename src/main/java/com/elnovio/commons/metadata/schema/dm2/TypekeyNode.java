/*
 * Describes a typekey field: a database column whose value comes from a named typelist. Attribute
 * getters parse their text through the static declarations, with soapnullok falling back to nullok
 * and keyfilters preferring an override element over the default one. getFieldType and
 * getTypelistData resolve the typelist name through the typelist type factory and the
 * MetadataLoader singleton, so they read global loader state rather than this node alone.
 * TableBaseNode's subtype column generator also obtains instances of this class from
 * SubtypeUtil.createColumn.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

/**
 * This class corresponds to the <typekey> element in the data model XSD.
 */
public class TypekeyNode extends FieldNodeBase implements ITypekeyNode {
  
  public String getDefaultElementName() {
    return "typekey";
  }
  
  public static String getClassDescription() {
    return null;
  }

  /**
   * Required; every typelist lookup in getFieldType and getTypelistData uses this name.
   */
  static public final XMLAttributeDeclaration<String> TYPELIST = 
    XMLNodeMetadataBuilder.attribute( "typelist", String.class).required().withDescription("typelist [required] Name of the type list from which this type key finds its value (and the set of potential values) [see TYPELIST in typelists.xsd]").build();
  @Override
  public String getTypelist() {
    return getAttributeValue(TYPELIST);
  }

  static public final XMLAttributeDeclaration<String> TYPEFILTER = 
    XMLNodeMetadataBuilder.attribute( "typefilter", String.class).withDescription("typefilter Name of a typefilter associated with the typekey's typelist. [see TYPEFILTER in typelists.xsd]").build();
  @Override
  public String getTypefilter() {
    return getAttributeValue(TYPEFILTER);
  }

  /**
   * No default is declared, which is what lets isSoapNullok detect a missing attribute as null.
   */
  static public final XMLAttributeDeclaration<Boolean> SOAPNULLOK = 
    XMLNodeMetadataBuilder.attribute( "soapnullok", Boolean.class).withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.").build();
  /**
   * Example: nullok="false" with no soapnullok yields false; adding soapnullok="true" yields true
   * regardless of nullok.
   */
  @Override
  public boolean isSoapNullok() {
    String value = getAttributeValue(SOAPNULLOK);
    return value == null ? isNullok() : Boolean.valueOf(value).booleanValue();
  }

  /**
   * Required; isNullok also drives allowNullValue and the soapnullok fallback.
   */
  static public final XMLAttributeDeclaration<Boolean> NULLOK = 
    XMLNodeMetadataBuilder.attribute( "nullok", Boolean.class).required().withDescription("nullok See COLUMN").build();
  @Override
  public boolean isNullok() {
    // Boolean.valueOf maps null, or any text other than "true" in any letter case, to false.
    return Boolean.valueOf(getAttributeValue(NULLOK));
  }

  static public final XMLAttributeDeclaration<String> DEFAULT = 
    XMLNodeMetadataBuilder.attribute( "default", String.class).build();
  @Override
  public String getDefault() {
    return getAttributeValue(DEFAULT);
  }

  static public final XMLAttributeDeclaration<Boolean> LOADABLE = 
    XMLNodeMetadataBuilder.attribute( "loadable", Boolean.class).withDefault("true").withDescription("importable If true (default), then a staging table will contain a column for the Code, as a String, of the typekey.").build();
  @Override
  public boolean isLoadable() {
    return Boolean.valueOf(getAttributeValue(LOADABLE));
  }

  static public final XMLAttributeDeclaration<Boolean> LOADED_BY_CALLBACK = 
    XMLNodeMetadataBuilder.attribute( "loadedByCallback", Boolean.class).withDefault("false").withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable without a default. Not usable by customers").build();
  @Override
  public boolean isLoadedByCallback() {
    return Boolean.valueOf(getAttributeValue(LOADED_BY_CALLBACK));
  }

  static public final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = 
    XMLNodeMetadataBuilder.attribute( "overwrittenInStagingTable", Boolean.class).withDefault("false").withDescription("If true (not the default) and loadable, then the staging table will contain a column mapping to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.) NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.").build();
  @Override
  public boolean isOverwrittenInStagingTable() {
    return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
  }

  static public final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = 
    XMLNodeMetadataBuilder.attribute( "createhistogram", Boolean.class).withDefault("false").withDescription("createhistogram Whether or not to create a histogram on the column when updating the database statistics").build();
  @Override
  public boolean isCreateHistogram() {
    return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM));
  }

  static public final XMLChildElementDeclaration<KeyfiltersNode> KEYFILTERS = 
    XMLNodeMetadataBuilder.childElement( "keyfilters", KeyfiltersNode.class).withDescription("keyfilters Name of typekeys that also exists on this table; the typekeys refered to by the keyfilters must also use the same typelist.").build();
  /**
   * Returns the filters from the override element when one is present, otherwise from the default
   * keyfilters element, otherwise an empty list. The two sets are never merged.
   */
  @Override
  public List<? extends KeyfilterNode> getKeyfilters() {
    // This next line should result in a non-null value only if the user is overriding the
    // default filters with a set of their own filters.
    PLXMLNode keyfiltersNode = (PLXMLNode) getChildElement(KeyfiltersOverrideNode.class);
    if (keyfiltersNode == null) {
      // Otherwise fall back to the default keyfilters, which may be absent.
      keyfiltersNode = (PLXMLNode) getChildElement(KeyfiltersNode.class);
    }
    // Children are fetched by the KeyfilterNode class from whichever container was chosen; the
    // typed empty list covers the case where neither container exists.
    return keyfiltersNode == null ? Collections.<KeyfilterNode>emptyList() : keyfiltersNode.getChildList(KeyfilterNode.class);
  }

  /**
   * Handed to the superclass through getColumnNameAttribute rather than read directly in this
   * class.
   */
  static public final XMLAttributeDeclaration<String> COLUMN_NAME = 
    XMLNodeMetadataBuilder.attribute( "columnName", String.class).asSubType("nmtoken").withDescription("Name to use for the database column corresponding to this property. If unspecified, the property's name will be used.").build();
  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return COLUMN_NAME;
  }

  /**
   * Nullability of the field mirrors the nullok attribute exactly.
   */
  @Override
  public boolean allowNullValue() {
    return isNullok();
  }

  /**
   * A typekey always reports a real database column.
   */
  @Override
  public boolean isColumnInDb() {
    return true;
  }

  @Override
  public boolean isTypeKey() {
    return true;
  }

  /**
   * Asks the typelist type factory for the intrinsic type registered under this typekey's typelist
   * name; a null from the factory is returned as null.
   */
  @Override
  public IType getFieldType() {
    ITypeList intrinsicType =
        MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(getTypelist());
    return intrinsicType == null ? null : intrinsicType;
  }

  /**
   * Looks up the parsed typelist definition by name from the MetadataLoader singleton, not from
   * this node's own children.
   */
  @Override
  public TypelistNode getTypelistData() {
    return MetadataLoader.getInstance().getTypelist(getTypelist());
  }

  /**
   * Stored as text. The setters below write ScriptabilityType.name() and the getters parse with
   * ScriptabilityType.valueOf, so a value written by a setter parses back to the same constant.
   */
  static public final XMLAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = 
    XMLNodeMetadataBuilder.attribute( "getterScriptability", ScriptabilityType.class).withDefault("all") .withDescription("The scriptibility for the getter.").build();

  static public final XMLAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = 
    XMLNodeMetadataBuilder.attribute( "setterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the setter.").build();

  /**
   * scriptabilityType must be non-null, because name() is called on it directly.
   */
  @Override
  public void setGetterScriptability(final ScriptabilityType scriptabilityType) {
    setAttributeValue(GETTER_SCRIPTABILITY, scriptabilityType.name());
  }

  @Override
  public void setSetterScriptability(final ScriptabilityType scriptabilityType) {
    setAttributeValue(SETTER_SCRIPTABILITY, scriptabilityType.name());
  }

  /**
   * The default is true here, unlike the table-level exportable attribute in TableBaseNode, whose
   * default is false.
   */
  static public final XMLAttributeDeclaration<Boolean> EXPORTABLE = 
    XMLNodeMetadataBuilder.attribute("exportable", Boolean.class).withDefault("true").withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();
  @Override
  public boolean isExportable() {
    return Boolean.valueOf(getAttributeValue(EXPORTABLE));
  }

  static public final XMLAttributeDeclaration<Boolean> ALLOW_INITIAL_VALUE_FOR_UPGRADE = 
    XMLNodeMetadataBuilder.attribute("allowInitialValueForUpgrade", Boolean.class).withDefault("false").withDescription("allowInitialValueForUpgrade [default = false] True if this column can be created with an initial value during upgrade.").build();
  @Override
  public boolean allowInitialValueForUpgrade() {
    return Boolean.valueOf(getAttributeValue(ALLOW_INITIAL_VALUE_FOR_UPGRADE));
  }

  /**
   * Enum.valueOf is case-sensitive. It throws IllegalArgumentException for text that names no
   * constant, and NullPointerException for null.
   */
  @Override
  public ScriptabilityType getGetterScriptability() {
    return ScriptabilityType.valueOf(getAttributeValue(GETTER_SCRIPTABILITY));
  }

  @Override
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.valueOf(getAttributeValue(SETTER_SCRIPTABILITY));
  }
  
  /**
   * Declared with default false; isRequired parses it with the same Boolean.valueOf rule as the
   * other flags.
   */
  static public final XMLAttributeDeclaration<Boolean> REQUIRED = 
    XMLNodeMetadataBuilder.attribute( "required", Boolean.class).withDefault("false").withDescription("Indicates that a field is required to be provided on construction of instances of the owning entity. Defaults to false.").build();
  @Override
  public boolean isRequired() {
    return Boolean.valueOf(getAttributeValue(REQUIRED));
  }
}
