/*
 * Describes the "typekey" element, a field whose required typelist attribute names a typelist,
 * optionally narrowed by a typefilter attribute and a keyfilters child, on top of what
 * FieldNodeBase declares. Every member is a public static final declaration built once when the
 * class initialises, in textual order, so an exception from any builder call aborts class
 * initialisation. Defaults are written as strings such as "true", "false" or "all", whatever the
 * declared value type.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "typekey")
public class TypekeyNode extends FieldNodeBase {
    /**
     * Required but with no asSubType call, so no nmtoken restriction is declared for the typelist
     * name.
     */
    public static final XmlAttributeDeclaration<String> TYPELIST
        = attribute("typelist", String.class).required()
            .withDescription("typelist [required] Name of the typelist from which this type key finds its value (and the set of potential values) [see TYPELIST in typelists.xsd]").build();
    /**
     * Optional with no default; TypekeyOverrideNode declares the same XML attribute name as
     * TYPEFILTER_ATTRIBUTE.
     */
    public static final XmlAttributeDeclaration<String> TYPEFILTER
        = attribute("typefilter", String.class)
            .withDescription("typefilter Name of a typefilter associated with the typekey's typelist. [see TYPEFILTER in typelists.xsd]").build();
    /**
     * The only optional Boolean in this class built without withDefault, so this declaration
     * itself supplies no value when the attribute is absent.
     */
    public static final XmlAttributeDeclaration<Boolean> SOAPNULLOK
        = attribute("soapnullok", Boolean.class)
            .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.").build();
    /**
     * Required here, so each typekey element has to state it; TypekeyOverrideNode redeclares
     * nullok as optional.
     */
    public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE
        = attribute("nullok", Boolean.class).required()
            .withDescription("nullok See COLUMN").build();
    /**
     * Free-form string; TypekeyOverrideNode.DEFAULT_ATTRIBUTE adds an nmtoken restriction that
     * this one lacks.
     */
    public static final XmlAttributeDeclaration<String> DEFAULT_ATTRIBUTE
        = attribute("default", String.class).build();
    /**
     * Defaults to "true", while the other two loading flags below, LOADED_BY_CALLBACK and
     * OVERWRITTEN_IN_STAGING_TABLE, default to "false".
     */
    public static final XmlAttributeDeclaration<Boolean> LOADABLE
        = attribute("loadable", Boolean.class).withDefault("true")
            .withDescription("importable If true (default), then a staging table will contain a column for the Code, as a String, of the typekey.").build();
    public static final XmlAttributeDeclaration<Boolean> LOADED_BY_CALLBACK
        = attribute("loadedByCallback", Boolean.class).withDefault("false").withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable without a default. Not usable by customers").build();
    public static final XmlAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE
        = attribute("overwrittenInStagingTable", Boolean.class).withDefault("false")
            .withDescription("If true (not the default) and loadable, then the staging table will contain a column mapping to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.) NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.").build();
    /**
     * TypekeyOverrideNode redeclares createhistogram without this "false" default.
     */
    public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE
        = attribute("createhistogram", Boolean.class).withDefault("false")
            .withDescription("createhistogram Whether or not to create a histogram on the column when updating the database statistics").build();
    /**
     * childElement is inherited, as it has no static import, and here takes only the child class,
     * whereas the typekey set validation nodes also pass true.
     */
    public static final XmlChildElementDeclaration<KeyfiltersNode> KEYFILTERS
        = childElement(KeyfiltersNode.class);
    public static final XmlAttributeDeclaration<String> COLUMN_NAME
        = attribute("columnName", String.class).asSubType("nmtoken")
            .withDescription("Name to use for the database column corresponding to this property. If unspecified, the property's name will be used.").build();
    /**
     * GETTER_SCRIPTABILITY, SETTER_SCRIPTABILITY and EXPORTABLE repeat ViewEntityFieldNodeBase's
     * declarations of the same names; TypekeyNode extends FieldNodeBase directly, so editing one
     * copy leaves the other unchanged.
     */
    public static final XmlAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY
        = attribute("getterScriptability", ScriptabilityType.class).withDefault("all")
            .withDescription("The scriptibility for the getter.").build();
    public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY
        = attribute("setterScriptability", ScriptabilityType.class).withDefault("all")
            .withDescription("The scriptibility for the setter.").build();
    public static final XmlAttributeDeclaration<Boolean> EXPORTABLE
        = attribute("exportable", Boolean.class).withDefault("true")
            .withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();
    /**
     * The XML attribute named required is distinct from the builder's required() call, which this
     * declaration does not make; it defaults to "false".
     */
    public static final XmlAttributeDeclaration<Boolean> REQUIRED
        = attribute("required", Boolean.class).withDefault("false")
            .withDescription("Indicates that a field is required to be provided on construction of instances of the owning entity. Defaults to false.").build();
    public static final XmlAttributeDeclaration<Boolean> ALLOW_INITIAL_VALUE_FOR_UPGRADE
        = attribute("allowInitialValueForUpgrade", Boolean.class).withDefault("false")
            .withDescription("allowInitialValueForUpgrade [default = false] True if this column can be created with an initial value during upgrade.").build();

}
