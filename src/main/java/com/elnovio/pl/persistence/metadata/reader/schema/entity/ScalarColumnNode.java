/*
 * Declares the schema of the "column" XML element. Each public static final field describes one
 * attribute or child element and adds to whatever FieldNodeBase supplies. Attributes are built
 * through XmlNodeMetadataBuilder's chained calls, and child elements through the declaration
 * constructors. Only TYPE and NULLOK_ATTRIBUTE are marked required. Most other attributes carry a
 * default written as text, while SOAPNULLOK, DEFAULT_ATTRIBUTE, AUTOINCREMENT and COLUMN_NAME
 * carry neither. The class has no instance state or methods; ScalarColumnOverrideNode reuses
 * several of its attribute names, and SubtypeNode and TableBaseNode list it as their COLUMNS
 * child.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "column")
public class ScalarColumnNode extends FieldNodeBase {
    /**
     * Required, with no default; the override element declares the same "type" name without
     * required(), so an override may leave the type out.
     */
    public static final XmlAttributeDeclaration<String> TYPE = XmlNodeMetadataBuilder.attribute("type", String.class)
            .required()
            .withDescription("Data type of the column (and field).")
            .build();

    /**
     * The description is concatenated from literal pieces, so it reads that the new column is
     * named after this column plus the text "Denorm" and applies only to varchar columns; changing
     * either literal changes the documented text only, since this class holds no naming logic.
     */
    public static final XmlAttributeDeclaration<Boolean> SUPPORTS_LINGUISTIC_SEARCH_ATTRIBUTE =
            XmlNodeMetadataBuilder.attribute("supportsLinguisticSearch", Boolean.class)
            .withDefault("false")
            .withDescription("If true a denormalized column will be created and maintained.  The new column will be the linguistic insensitive version (lower case for english) of this column." +
                    " The name of the new column will be this column + " + "Denorm" + "." +
                    " This attribute is only valid on columns that are of type " + "varchar" +
                    " in the database.")
            .build();

    /**
     * Required with no default, unlike most Boolean attributes here; SOAPNULLOK describes itself
     * as falling back to this value.
     */
    public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("nullok", Boolean.class)
            .required()
            .withDescription("Indicates if the column is nullable")
            .build();

    /**
     * There is no withDefault call, so the fallback to nullok that the description promises is not
     * expressed in this declaration.
     */
    public static final XmlAttributeDeclaration<Boolean> SOAPNULLOK = XmlNodeMetadataBuilder.attribute("soapnullok", Boolean.class)
            .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of " + "nullok" + ".")
            .build();

    /**
     * Default text "true"; LOADABLE and EXPORTABLE are the only attributes in this class whose
     * default is true.
     */
    public static final XmlAttributeDeclaration<Boolean> LOADABLE = XmlNodeMetadataBuilder.attribute("loadable", Boolean.class)
            .withDefault("true")
            .withDescription("If true (default), then a staging table will contain a column mapping to the column.")
            .build();

    public static final XmlAttributeDeclaration<Boolean> LOADED_BY_CALLBACK = XmlNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class)
            .withDefault("false")
            .withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable without a default. Not usable by customers")
            .build();

    /**
     * Its description ties it to LOADABLE, but the declaration sets no link between the two; each
     * is defaulted on its own.
     */
    public static final XmlAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XmlNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class)
            .withDefault("false")
            .withDescription("If true (not the default) and loadable, then the staging table will contain a column " +
                    "mapping to the column, but the loader will overwrite any user supplied data. (In other words, the " +
                    "user should not populate the column.) " +
                    "NOTE: This attribute is provided for informational purposes only.  The only place " +
                    "that it should be used is in the data dictionary.")
            .build();

    /**
     * Typed as String rather than by the column's TYPE, so this declaration places no type check
     * on the value against TYPE.
     */
    public static final XmlAttributeDeclaration<String> DEFAULT_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("default", String.class)
            .withDescription("The default value for the column")
            .build();

    /**
     * Tagged with the "nmtoken" subtype like COLUMN_NAME; the one-sequence-per-column and
     * one-autoincrement-per-table limits in its description are not checked by this declaration.
     */
    public static final XmlAttributeDeclaration<String> AUTOINCREMENT = XmlNodeMetadataBuilder.attribute("autoincrement", String.class)
            .asSubType("nmtoken")
            .withDescription("Only integer columns can be declared as autoincrement columns.  An autoincrement column is a column where we rely on the database to generate a unique montonically ascending value for us.  The value of this attribute must match the name of a sequence.  That sequence will be the source of the values for the column in those database implementations where we use sequences. " +
                    "NOTE: Do not share a sequence across multiple autoincrement columns. " +
                    "NOTE: There can be at most 1 autoincrement column per table.")
            .build();

    public static final XmlAttributeDeclaration<Boolean> IGNOREFOREVENTS = XmlNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class)
            .withDefault("false")
            .withDescription("When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity")
            .build();

    public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
            .withDefault("false")
            .withDescription("Whether or not to create a histogram on the column when updating the database statistics")
            .build();

    /**
     * Accepts any Boolean; the restriction to numeric, effective-dated types stated in the
     * description is not enforced here.
     */
    public static final XmlAttributeDeclaration<Boolean> SCALABLE = XmlNodeMetadataBuilder.attribute("scalable", Boolean.class)
            .withDefault("false")
            .withDescription("Whether this value scales as the effective and expired dates change. Only applicable to numbers (e.g. you can't scale a varchar) and only applicable to effective dated types.")
            .build();

    /**
     * No default, so the fallback to the property's name is not part of this declaration;
     * SearchFieldNodeBase declares the same attribute with identical text.
     */
    public static final XmlAttributeDeclaration<String> COLUMN_NAME = XmlNodeMetadataBuilder.attribute("columnName", String.class)
            .asSubType("nmtoken")
            .withDescription("Name to use for the database column corresponding to this " +
                    "property. If unspecified, the property's name will be " +
                    "used.")
            .build();

    /**
     * Built with the constructor directly rather than a childElement helper as in SubtypeNode;
     * ScalarColumnOverrideNode passes identical arguments.
     */
    public static final XmlChildElementDeclaration<LocalizationNode> LOCALIZATION = new XmlChildElementDeclaration<>(LocalizationNode.class, false, null, null);

    /**
     * Same constructor arguments as PARAMS in ScalarColumnOverrideNode, so a column and its
     * override declare the parameter list alike.
     */
    public static final XmlChildListDeclaration<ColumnParameterNode> PARAMS = new XmlChildListDeclaration<>(ColumnParameterNode.class, 0, -1, null, null);

    /**
     * The default text "all" matches the lowercase constant ScriptabilityType.all by spelling, so
     * renaming that constant means changing this default and SETTER_SCRIPTABILITY's with it.
     */
    public static final XmlAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("getterScriptability", ScriptabilityType.class)
            .withDefault("all")
            .withDescription("The scriptibility for the getter.")
            .build();

    public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class)
            .withDefault("all")
            .withDescription("The scriptibility for the setter.")
            .build();

    /**
     * Defaults to "true", the opposite of the table-level EXPORTABLE in TableBaseNode, whose
     * default is "false".
     */
    public static final XmlAttributeDeclaration<Boolean> EXPORTABLE = XmlNodeMetadataBuilder.attribute("exportable", Boolean.class)
            .withDefault("true")
            .withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP " +
                    "argument or result, in which case only a subset of the containing entity will be transmitted. This " +
                    "attribute is ignored if the containing table is not also marked exportable. If this field is " +
                    "applied to a foreign key field, then a reference to a Data object of the type defined by the " +
                    "referenced table will be created.")
            .build();

    /**
     * An attribute literally named "required" that is itself optional with default "false"; it is
     * unrelated to the required() builder call used on TYPE and NULLOK_ATTRIBUTE.
     */
    public static final XmlAttributeDeclaration<Boolean> REQUIRED = XmlNodeMetadataBuilder.attribute("required", Boolean.class)
            .withDefault("false")
            .withDescription("Indicates that a field is required to be provided on " +
                    "construction of instances of the owning entity. " +
                    "Defaults to false.")
            .build();

    /**
     * Defaults to "false"; the description states an effect only for column creation during
     * upgrade.
     */
    public static final XmlAttributeDeclaration<Boolean> ALLOW_INITIAL_VALUE_FOR_UPGRADE = XmlNodeMetadataBuilder.attribute("allowInitialValueForUpgrade", Boolean.class)
            .withDefault("false")
            .withDescription("allowInitialValueForUpgrade [default = false] True if this column can be created with an initial value during upgrade.")
            .build();
}
