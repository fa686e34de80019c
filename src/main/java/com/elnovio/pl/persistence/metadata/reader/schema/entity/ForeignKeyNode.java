/*
 * Schema for the foreignkey element, adding to what LinkNodeBase declares a set of attributes that
 * govern staging-table loading, the database constraint and backing index, the column name,
 * archiving ownership, statistics and validation. All members are static declarations. Most are
 * Boolean flags with a string default, so the value seen for an absent attribute comes from each
 * default; SOAPNULLOK is the one Boolean without a default. Several loading flags only matter in
 * combination: LOADABLE gates IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE, which in turn gates
 * EXISTINGREFERENCESALLOWED.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="foreignkey")
public class ForeignKeyNode extends LinkNodeBase {
    /**
     * Has no default, unlike every other Boolean here; its description says an unset value follows
     * nullok, so a default would make "unset" and "false" indistinguishable.
     */
    public static final XmlAttributeDeclaration<Boolean> SOAPNULLOK = XmlNodeMetadataBuilder.attribute("soapnullok", Boolean.class)
            .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.")
            .build();
    /**
     * Defaults to "true"; OVERWRITTEN_IN_STAGING_TABLE,
     * IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE and EXISTINGREFERENCESALLOWED only take effect,
     * per their descriptions, while this stays true.
     */
    public static final XmlAttributeDeclaration<Boolean> LOADABLE = XmlNodeMetadataBuilder.attribute("loadable", Boolean.class)
            .withDefault("true")
            .withDescription("If true (default), then a staging table will contain a column for the PublicID of the referenced object, instead of the internal id.")
            .build();
    /**
     * Defaults to "false", so the loader keeps its usual default-value and warning behaviour for
     * nullable columns unless a definition sets it.
     */
    public static final XmlAttributeDeclaration<Boolean> LOADED_BY_CALLBACK = XmlNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class)
            .withDefault("false")
            .withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable without a default. Not usable by customers")
            .build();
    /**
     * Defaults to "false" and, per its description, only has meaning when LOADABLE is also true.
     */
    public static final XmlAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XmlNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class)
            .withDefault("false")
            .withDescription("If true (not the default) and loadable, then the staging table will contain a column mapping to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.) NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.")
            .build();
    /**
     * Defaults to "true" and is the second condition, after LOADABLE, for
     * EXISTINGREFERENCESALLOWED; ForeignKeyOverrideNode redeclares the same XML name without a
     * default.
     */
    public static final XmlAttributeDeclaration<Boolean> IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("importableagainstexistingobject", Boolean.class)
            .withDefault("true")
            .withDescription("If true (default) and loadable, then the value in the staging table can be a reference to an existing object. (The publicid of a row in the source table for the referenced object.)")
            .build();
    /**
     * Only acts when LOADABLE and IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE are both true and
     * this is false: with the three defaults true, true, true the restriction is off, and setting
     * just this one to false turns it on.
     */
    public static final XmlAttributeDeclaration<Boolean> EXISTINGREFERENCESALLOWED = XmlNodeMetadataBuilder.attribute("existingreferencesallowed", Boolean.class)
            .withDefault("true")
            .withDescription("If loadable and importableagainstexistingobject and false (not the default), then the value in the staging table can only be a reference to an existing object if there are no rows in the matching source table that reference that same object. Given cc_root(id) and cc_node(id, rootid), where we allow rows from ccst_node to reference rows in cc_root, but we only allow that to happen once per root.  (Once there are rows in cc_node that reference a row in cc_root, we want to prevent any new rows that reference the row in cc_root from being added via ccst_node.)  This attribute will do that.")
            .build();
    /**
     * Defaults to "false", so no external identifier is created unless a definition opts in.
     */
    public static final XmlAttributeDeclaration<Boolean> EXPORTASID = XmlNodeMetadataBuilder.attribute("exportasid", Boolean.class)
            .withDefault("false")
            .withDescription("If specified this causes the creation of an ExternalIdentifier instance of a type appropriate to the referred to entity, e.g. ClaimIdentifier if the foreign key points to the claim table.")
            .build();
    /**
     * Typed as the ArchivingOwner enum with the string default "target"; the description refers to
     * the values target, source and none, and the default string has to name one of the enum's
     * constants.
     */
    public static final XmlAttributeDeclaration<ArchivingOwner> ARCHIVING_OWNER = XmlNodeMetadataBuilder.attribute("archivingOwner",ArchivingOwner.class)
            .withDefault("target")
            .withDescription("By default, a foreign key implies ownership that the link target type owns the source of "
                    + "the foreign key. If archivingOwner is source, the direction of this ownership relationship is "
                    + "reversed. If archivingOwner is none, this is no ownership relationship between the source and "
                    + "the target of the link.").build();
    /**
     * Defaults to "false", so histograms on foreign key columns are opt-in per definition.
     */
    public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
            .withDefault("false")
            .withDescription("Whether or not to create a histogram on the column when updating the database statistics")
            .build();
    /**
     * Defaults to "false" here; ForeignKeyOverrideNode declares the same XML attribute with the
     * same description but no default.
     */
    public static final XmlAttributeDeclaration<Boolean> TRIGGERS_VALIDATION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("triggersValidation", Boolean.class)
            .withDefault("false")
            .withDescription("Whether changes to the object pointed to by this foreign key should trigger validation")
            .build();
    /**
     * With the default false the backing index keeps its columns as they are; when true, id is
     * appended last, e.g. a backing index on the key column alone gains id as its second column.
     * It only concerns a backing index, which CREATE_BACKING_INDEX creates by default.
     */
    public static final XmlAttributeDeclaration<Boolean> INCLUDE_ID_IN_INDEX = XmlNodeMetadataBuilder.attribute("includeIdInIndex", Boolean.class)
            .withDefault("false")
            .withDescription("Whether or not to include the id as the last column in the backing index for the " +
                    "foreign key. This is useful when the access pattern in 1 or more important queries is to join to this " +
                    "table through the foreign key and use the id to probe into a referencing table, where the only " +
                    "columns that are accessed from the table are this foreign key, retired and id.  In that case," +
                    " adding the id column to the index creates a covering index and eliminates the need to access the table.")
            .build();


    /**
     *  NonEffDated - allows an FK between two effective dated objects to be a real fk only to one branch of the effdated object
     */
    public static final XmlAttributeDeclaration<Boolean> NON_EFF_DATED = XmlNodeMetadataBuilder.attribute("nonEffDated", Boolean.class)
            .withDefault("false")
            .withDescription("This applies only to FKs that are between effdated elements. If an FK is between "
                    + "effdated elements and this attribute is true then a real FK is created between the elements. Essentially "
                    + "this attribute allows one to say \"FK to a specific version of the given entity\". It is an error to set "
                    + "this attribute on a reverse FK. It is simply ignored if the FK is not effdated.")
            .build();


    /**
     *  Tells the database to create a foreign key constraint for this FK.
     */
    public static final XmlAttributeDeclaration<Boolean> CREATE_CONSTRAINT = XmlNodeMetadataBuilder.attribute("createConstraint", Boolean.class)
            .withDefault("true")
            .withDescription("Tells the database to create a foreign key constraint for this FK. Defaults to true.")
            .build();

    /**
     * Optional name of the database column for this foreign key.
     */
    public static final XmlAttributeDeclaration<String> COLUMN_NAME = XmlNodeMetadataBuilder
            .attribute("columnName", String.class)
            .asSubType("nmtoken")
            .withDescription("Name to use for the database column corresponding to this property. If unspecified, the property's name will be used.")
            .build();

    /**
     *  Tells the database to create a backing index for this foreign key.
     */
    public static final XmlAttributeDeclaration<Boolean> CREATE_BACKING_INDEX = XmlNodeMetadataBuilder.attribute("createbackingindex", Boolean.class)
            .withDefault("true")
            .withDescription("Tells the database to create a backing index for this foreign key. Defaults to true.")
            .build();

    /**
     * Defaults to "false"; unlike the database-facing flags above it concerns construction of the
     * owning entity, per its description.
     */
    public static final XmlAttributeDeclaration<Boolean> REQUIRED = XmlNodeMetadataBuilder.attribute("required", Boolean.class)
            .withDefault("false")
            .withDescription("Indicates that a field is required to be provided on construction of instances of "
            + "the owning entity. Defaults to false.")
            .build();
}
