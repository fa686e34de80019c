package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * FOREIGNKEY Specifies a foreign key column.
 */
public class ForeignKeyNode extends LinkNodeBase {

    // SOAPNULLOK Indicates if the column can be nullable in soap calls.  If not set, defaults
    // to the value of nullok.
    public static final XMLAttributeDeclaration<Boolean> SOAPNULLOK;

    // LOADABLE If true (default), then a staging table will contain a column for the PublicID
    // of the referenced object, instead of the internal id.
    public static final XMLAttributeDeclaration<Boolean> LOADABLE;

    // LOADEDBYCALLBACK If true then the loading code will not use a default value nor report a
    // warning if the column is nullable without a default. Not usable by customers
    public static final XMLAttributeDeclaration<Boolean> LOADED_BY_CALLBACK;

    // OVERWRITTENINSTAGINGTABLE If true (not the default) and loadable, then the staging table will
    // contain a column mapping to the column, but the loader will overwrite any user supplied data.
    // (In other words, the user should not populate the column.)
    // NOTE: This attribute is provided for informational purposes only.  The only place that it
    // should be used is in the data dictionary.
    public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE;

    // IMPORTABLEAGAINSTEXISTINGOBJECT If true (default) and loadable, then the value in the
    // staging table can be a reference to an existing object. (The publicid of a row in the
    // source table for the referenced object.)
    public static final XMLAttributeDeclaration<Boolean> IMPORTABLEAGAINSTEXISTINGOBJECT;

    // EXISTINGREFERENCESALLOWED If loadable and importableagainstexistingobject and false (not the
    // default), then the value in the staging table can only be a reference to an existing object
    // if there are no rows in the matching source table that reference that same object. Given
    // cc_root(id) and cc_node(id, rootid), where we allow rows from ccst_node to reference rows in
    // cc_root, but we only allow that to happen once per root.  (Once there are rows in cc_node that
    // reference a row in cc_root, we want to prevent any new rows that reference the row in cc_root
    // from being added via ccst_node.)  This attribute will do that.
    public static final XMLAttributeDeclaration<Boolean> EXISTINGREFERENCESALLOWED;

    // EXPORTASID  If specified this causes the creation of an ExternalIdentifier instance of a type
    // appropriate to the referred to entity, e.g. ClaimIdentifier if the foreign key points to the claim table.
    public static final XMLAttributeDeclaration<Boolean> EXPORTASID;

    /**
     * Read through isNonEffDatedMarkedAsTrue. When true, isEffDated reports false whatever the
     * base class says.
     */
    public static final XMLAttributeDeclaration<Boolean> NON_EFF_DATED;

    // ARCHIVINGOWNER By default, a foreign key implies ownership that the link target type owns the source of the
    // foreign key. If archivingOwner is source, the direction of this ownership relationship is reversed. If
    // archivingOwner is none, this is no ownership relationship between the source and the target of the link.
    public static final XMLAttributeDeclaration<ArchivingOwner> ARCHIVING_OWNER;

    /**
     * Whether to create a histogram on the column when database statistics are updated; defaults
     * to false.
     */
    public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM;

    // TRIGGERSVALIDATION Whether or not to changes to the object pointed to by this foreign key should trigger
    // validation
    public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION;

    // INCLUDEIDININDEX Whether or not to include the id as the last column in the backing index for the foreign key.
    // This is useful when the access pattern in 1 or more important queries is to join to this table through the
    // foreign key and use the id to probe into a referencing table, where the only columns that are accessed from the
    // table are this foreign key, retired and id.  In that case, adding the id column to the index creates a covering
    // index and eliminates the need to access the table.
    public static final XMLAttributeDeclaration<Boolean> INCLUDE_ID_IN_INDEX;

    // CREATECONSTRAINT Tells the database to create a foreign key constraint for this FK. Defaults to true.
    public static final XMLAttributeDeclaration<Boolean> CREATE_CONSTRAINT;

    // COLUMNNAME Name to use for the database column corresponding to this property. If unspecified, the property's
    // name will be used.
    public static final XMLAttributeDeclaration<String> COLUMN_NAME;

    // CREATEBACKINGINDEX Tells the database to create a backing index for this foreign key. Defaults to true.
    public static final XMLAttributeDeclaration<Boolean> CREATE_BACKING_INDEX;

    // REQUIRED Indicates that a field is required to be provided on construction of instances of the owning
    // entity. Defaults to false.
    public static final XMLAttributeDeclaration<Boolean> REQUIRED;

    static {
        XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
        // No default is declared, so an absent soapnullok stays null and isSoapNullok falls back
        // to nullok.
        SOAPNULLOK = b.attribute("soapnullok", Boolean.class)
                .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults " +
                        "to the value of nullok.").build();
        // Defaults to true, so the staging table refers to the target by PublicID unless loadable
        // is set to false.
        LOADABLE = b.attribute("loadable", Boolean.class).withDefault("true")
                .withDescription("If true (default), then a staging table will contain a column for the PublicID " +
                        "of the referenced object, instead of the internal id.").build();
        LOADED_BY_CALLBACK = b.attribute("loadedByCallback", Boolean.class).withDefault("false")
                .withDescription("If true then the loading code will not use a default value nor report a " +
                        "warning if the column is nullable without a default. Not usable by customers").build();
        OVERWRITTEN_IN_STAGING_TABLE = b.attribute("overwrittenInStagingTable", Boolean.class).withDefault("false")
                .withDescription("If true (not the default) and loadable, then the staging table will " +
                        "contain a column mapping to the column, but the loader will overwrite any user supplied data. " +
                        "(In other words, the user should not populate the column.) " +
                        "NOTE: This attribute is provided for informational purposes only.  The only place that it " +
                        "should be used is in the data dictionary.").build();
        IMPORTABLEAGAINSTEXISTINGOBJECT = b.attribute("importableagainstexistingobject", Boolean.class)
                .withDefault("true")
                .withDescription("If true (default) and loadable, then the value in the " +
                        "staging table can be a reference to an existing object. (The publicid of a row in the " +
                        "source table for the referenced object.)").build();
        // Defaults to true, so the once-per-object restriction applies only when this is
        // explicitly set to "false".
        EXISTINGREFERENCESALLOWED = b.attribute("existingreferencesallowed", Boolean.class).withDefault("true")
                .withDescription("If loadable and importableagainstexistingobject and false (not the " +
                        "default), then the value in the staging table can only be a reference to an existing object " +
                        "if there are no rows in the matching source table that reference that same object. Given " +
                        "cc_root(id) and cc_node(id, rootid), where we allow rows from ccst_node to reference rows in " +
                        "cc_root, but we only allow that to happen once per root.  (Once there are rows in cc_node " +
                        "that " +
                        "reference a row in cc_root, we want to prevent any new rows that reference the row in cc_root" +
                        " " +
                        "from being added via ccst_node.)  This attribute will do that.").build();
        EXPORTASID = b.attribute("exportasid", Boolean.class).withDefault("false")
                .withDescription("If specified this causes the creation of an ExternalIdentifier instance of a type " +
                        "appropriate to the referred to entity, e.g. ClaimIdentifier if the foreign key points to " +
                        "the claim table.").build();
        // The default "target", and any value given, must match an ArchivingOwner constant name
        // exactly, because getArchivingOwner uses Enum.valueOf.
        ARCHIVING_OWNER = b.attribute("archivingOwner", ArchivingOwner.class).withDefault("target")
                .withDescription("By default, a foreign key implies ownership that the link target type owns the " +
                        "source of the foreign key. If archivingOwner is source, the direction of this ownership " +
                        "relationship is reversed. If archivingOwner is none, this is no ownership relationship " +
                        "between the source and the target of the link.").build();
        CREATEHISTOGRAM = b.attribute("createhistogram", Boolean.class).withDefault("false")
                .withDescription("Whether or not to create a histogram on the column when updating the database " +
                        "statistics").build();
        TRIGGERS_VALIDATION = b.attribute("triggersValidation", Boolean.class).withDefault("false")
                .withDescription("Whether or not to changes to the object pointed to by this foreign key should " +
                        "trigger validation").build();
        INCLUDE_ID_IN_INDEX = b.attribute("includeIdInIndex", Boolean.class).withDefault("false")
                .withDescription("Whether or not to include the id as the last column in the backing index for " +
                        "the foreign key. This is useful when the access pattern in 1 or more important queries is " +
                        "to join to this table through the foreign key and use the id to probe into a referencing " +
                        "table, where the only columns that are accessed from the table are this foreign key, retired " +
                        "and id.  In that case, adding the id column to the index creates a covering index and " +
                        "eliminates the need to access the table.").build();
        NON_EFF_DATED = b.attribute("nonEffDated", Boolean.class).withDefault("false")
                .withDescription("This applies only to FKs that are between effdated elements. " +
                        "If an FK is between effdated elements and this attribute is true then a real FK is " +
                        "created between the elements. Essentially this attribute allows one to say \"FK" +
                        " to a specific version of the given entity\". It is an error to set this attribute on " +
                        "a reverse FK. It is simply ignored if the FK is not effdated.").build();
        CREATE_CONSTRAINT = b.attribute("createConstraint", Boolean.class).withDefault("true")
                .withDescription("Tells the database to create a foreign key constraint for this FK. Defaults to " +
                        "true.").build();
        // No default is declared. When the attribute is absent, getColumnName falls back to the
        // field name.
        COLUMN_NAME = b.attribute("columnName", String.class).asSubType("nmtoken")
                .withDescription("Name to use for the database column corresponding to this property. If " +
                        "unspecified, the property's name will be used.").build();
        CREATE_BACKING_INDEX = b.attribute("createbackingindex", Boolean.class).withDefault("true")
                .withDescription("Tells the database to create a backing index for this foreign key. Defaults to true.").build();
        REQUIRED = b.attribute("required", Boolean.class).withDefault("false")
                .withDescription("Indicates that a field is required to be provided on construction of instances " +
                        "of the owning entity. Defaults to false.").build();
    }

    public static String getClassDescription() {
        return null;
    }

    /**
     * Supplies the columnName attribute so that the base class getColumnName and setColumnName can
     * read and write it.
     */
    @Override
    protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
        return COLUMN_NAME;
    }

    public String getDefaultElementName() {
        return "foreignkey";
    }

    /**
     * Three cases. If soapnullok is absent, the result follows nullok, so nullok true gives true.
     * If soapnullok is "false", the result is false even when nullok is true.
     */
    public boolean isSoapNullok() {
        final String value = getAttributeValue(SOAPNULLOK);
        return value == null
                ? isNullok()
                : Boolean.valueOf(value).booleanValue();
    }

    public boolean isLoadable() {
        return Boolean.valueOf(getAttributeValue(LOADABLE));
    }

    public boolean isLoadedByCallback() {
        return Boolean.valueOf(getAttributeValue(LOADED_BY_CALLBACK));
    }

    public boolean isOverwrittenInStagingTable() {
        return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
    }

    public boolean isImportableAgainstExistingObject() {
        return Boolean.valueOf(getAttributeValue(IMPORTABLEAGAINSTEXISTINGOBJECT));
    }

    public boolean isExistingReferencesAllowed() {
        return Boolean.valueOf(getAttributeValue(EXISTINGREFERENCESALLOWED));
    }

    public boolean isExportAsId() {
        return Boolean.valueOf(getAttributeValue(EXPORTASID));
    }

    /**
     * Enum.valueOf is case-sensitive and throws IllegalArgumentException for a value that matches
     * no constant.
     */
    public ArchivingOwner getArchivingOwner() {
        return ArchivingOwner.valueOf(getAttributeValue(ARCHIVING_OWNER));
    }

    public boolean isCreateHistogram() {
        return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM));
    }

    public boolean isTriggersValidation() {
        return Boolean.valueOf(getAttributeValue(TRIGGERS_VALIDATION));
    }

    public boolean isIncludeIdInIndex() {
        return Boolean.valueOf(getAttributeValue(INCLUDE_ID_IN_INDEX));
    }

    @Override
    public boolean isEffDated() {
        // nonEffDated="true" overrides the inherited answer, so a key that would otherwise be
        // eff-dated reports false. When the attribute is unset, the base class decides.
        return !isNonEffDatedMarkedAsTrue() && super.isEffDated();
    }

    public boolean isNonEffDatedMarkedAsTrue() {
        return Boolean.valueOf(getAttributeValue(NON_EFF_DATED));
    }

    public boolean isCreateConstraint() {
        // Nothing should be able to disable the link constraint between an effdated bean and an effdated branch.
        final EntityNodeBase linkedType = getTargetEntity();
        final boolean linkFromBeanToBranch =
                getOwner().getEntityType().isEffDated() && linkedType.getEntityType().isEffDatedBranch();
        return !linkFromBeanToBranch && Boolean.valueOf(getAttributeValue(CREATE_CONSTRAINT));
    }

    public boolean isRequired() {
        return Boolean.valueOf(getAttributeValue(REQUIRED));
    }

    public boolean isCreateBackingIndex() {
        return Boolean.valueOf(getAttributeValue(CREATE_BACKING_INDEX));
    }

    /**
     * Nullability follows nullok rather than the base class default of always allowing null.
     */
    @Override
    public boolean allowNullValue() {
        return isNullok();
    }

    @Override
    public boolean isColumnInDb() {
        return true;
    }

    @Override
    public Collection<? extends IArrayNode> getArrays() {
        // A fresh list on each call; it is empty when no array in the target hierarchy links
        // through this key.
        final ArrayList<ArrayNode> arrays = new ArrayList<ArrayNode>();

        // collect the arrays on the target and its subtypes that use this foreign key as their link
        for (EntityNodeBase subtype : getTargetEntity().getDescendants()) {
            // Scans every declared field of every descendant, so the cost grows with the size of
            // the target's subtype tree.
            for (FieldNodeBase field : subtype.getDeclaredFields()) {
                if (field instanceof ArrayNode) {
                    final ArrayNode array = (ArrayNode) field;
                    // Matched by equals against the array's link, so arrays on the same target
                    // that link through a different foreign key are left out.
                    if (this.equals(array.getLink())) {
                        arrays.add(array);
                    }
                }
            }
        }

        return arrays;
    }
}
