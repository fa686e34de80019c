/*
 * Models a typekey field, a column whose value is a code from a named typelist. Attribute getters
 * read raw strings and convert them with Boolean.valueOf. The exception is isSoapNullok, which
 * falls back to isNullok when soapnullok is absent. The typelist name drives two lookups:
 * getFieldType resolves a type through EntityUtil and TypeSystem, and getTypelistData fetches the
 * typelist definition from the MetadataLoader singleton. Fixed overrides report the field as a
 * typekey held in a database column.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

public class TypekeyNode extends FieldNodeBase implements ITypekeyNode {

    /**
     * Required, because both getFieldType and getTypelistData depend on this name.
     */
    public static final XMLAttributeDeclaration<String> TYPELIST = XMLNodeMetadataBuilder.attribute("typelist", String.class)
            .required()
            .withDescription("typelist [required] Name of the type list from which this type key finds its value (and the set of potential values) [see TYPELIST in typelists.xsd]")
            .build();

    public static final XMLAttributeDeclaration<String> TYPEFILTER = XMLNodeMetadataBuilder.attribute("typefilter", String.class)
            .withDescription("typefilter Name of a typefilter associated with the typekey's typelist. [see TYPEFILTER in typelists.xsd]")
            .build();

    /**
     * Has no default, so isSoapNullok can treat a null value as "not set".
     */
    public static final XMLAttributeDeclaration<Boolean> SOAPNULLOK = XMLNodeMetadataBuilder.attribute("soapnullok", Boolean.class)
            .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.")
            .build();

    public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class)
            .withDefault("true")
            .withDescription("nullok See COLUMN")
            .build();

    public static final XMLAttributeDeclaration<String> DEFAULT = XMLNodeMetadataBuilder.attribute("default", String.class)
            .build();

    public static final XMLAttributeDeclaration<Boolean> LOADABLE = XMLNodeMetadataBuilder.attribute("loadable", Boolean.class)
            .withDefault("true")
            .withDescription("importable If true (default), then a staging table will contain a column for the Code, as a String, of the typekey.")
            .build();

    public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XMLNodeMetadataBuilder.attribute(
        "overwrittenInStagingTable", Boolean.class)
            .withDefault("false")
            .withDescription("If true (not the default) and loadable, then the staging table will contain a " +
                    "column mapping to the column, but the loader will overwrite any user supplied data. " +
                    "(In other words, the user should not populate the column.) NOTE: This attribute is provided for " +
                    "informational purposes only.  The only place that it should be used is in the data dictionary.")
            .build();

    public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = XMLNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
            .withDefault("false")
            .withDescription("createhistogram Whether or not to create a histogram on the column when updating the database statistics")
            .build();

    /**
     * An optional wrapper element that holds the keyfilter list; getKeyfilters unwraps it.
     */
    public static final XMLChildElementDeclaration<KeyfiltersNode> KEYFILTERS = XMLNodeMetadataBuilder.childElement(
        "Keyfilters", KeyfiltersNode.class)
            .withDescription("keyfilters Name of typekeys that also exists on this table; the typekeys refered to by the keyfilters must also use the same typelist.")
            .build();

    public static final XMLAttributeDeclaration<String> COLUMN_NAME = XMLNodeMetadataBuilder.attribute("columnName", String.class)
        .asSubType("nmtoken")
        .withDescription("Name to use for the database column corresponding to this property. " +
            "If unspecified, the property's name will be used.")
        .build();

    @SuppressWarnings({"UnusedDeclaration"})
    public static String getClassDescription() {
        return null;
    }

    @Override
    protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
        return COLUMN_NAME;
    }

    @Override
    public String getDefaultElementName() {
        return "typekey";
    }

    @Override
    public String getTypelist() {
        return getAttributeValue(TYPELIST);
    }

    @Override
    public String getTypefilter() {
        return getAttributeValue(TYPEFILTER);
    }

    @Override
    public boolean isSoapNullok() {
        // Example: with nullok="false" and no soapnullok, the result is false from isNullok. With
        // soapnullok="true", the result is true whatever nullok says.
        final String value = getAttributeValue(SOAPNULLOK);
        if (value == null) {
            return isNullok(); // default if not specified
        } else {
            return Boolean.valueOf(value);
        }
    }

    @Override
    public boolean isNullok() {
        return Boolean.valueOf(getAttributeValue(NULLOK));
    }

    @Override
    public String getDefault() {
        return getAttributeValue(DEFAULT);
    }

    @Override
    public boolean isLoadable() {
        return Boolean.valueOf(getAttributeValue(LOADABLE));
    }

    @Override
    public boolean isOverwrittenInStagingTable() {
        return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
    }

    @Override
    public boolean isCreateHistogram() {
        return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM));
    }

    @Override
    public List<? extends KeyfilterNode> getKeyfilters() {
        final KeyfiltersNode keyfilters = getChildElement(KEYFILTERS);
        // A missing Keyfilters element yields an immutable empty list rather than null, so callers
        // can iterate without a null check.
        return keyfilters == null ? Collections.emptyList() : keyfilters.getKeyfilters();
    }

    @Override
    public boolean isTypeKey() {
        // Every node of this class reports itself as a typekey and, through isColumnInDb, as
        // stored in a database column.
        return true;
    }

    @Override
    public boolean allowNullValue() {
        // Null permission mirrors nullok exactly; soapnullok has no effect here.
        return isNullok();
    }

    @Override
    public boolean isColumnInDb() {
        return true;
    }

    @Override
    public IType getFieldType() {
        // Turns the typelist name into a full type name with EntityUtil, then resolves it through
        // TypeSystem on each call.
        return TypeSystem.getByFullName(EntityUtil.getTypelistTypeName(getTypelist()));
    }

    @Override
    public TypelistNode getTypelistData() {
        // Looks up the typelist definition by name in the MetadataLoader singleton on every call.
        // Nothing is cached on the node.
        return MetadataLoader.getInstance().getTypelist(getTypelist());
    }

}
