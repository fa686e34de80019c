/*
 * Binds a column element of the data model for JAXB, taking its attributes into fields and its
 * columnParam, fulldescription, localization and tag children into one mixed list in document
 * order. Most optional attributes are nullable wrappers whose accessors turn null into a default,
 * so the fields mirror exactly what the XML held while callers get a settled value. Name, type and
 * nullok are required by the binding. Five accessors also implement EntityScriptableField, so
 * column fields can be handled by the same code as other scriptable entity fields.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Field access means the unmarshaller writes straight into these fields; the getter defaults apply
 * only when code reads through the accessors.
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
"columnParamsAndFulldescriptionsAndLocalizations"
})
@javax.xml.bind.annotation.XmlRootElement(name = "column")
public class Column
    implements com.elnovio.pl.metadata.codegen.metadata.EntityScriptableField
{

    // Child elements of the four kinds may interleave. Each becomes an instance of the class
    // paired with its name, so readers need instanceof checks.
    @javax.xml.bind.annotation.XmlElements({
        @javax.xml.bind.annotation.XmlElement(name = "columnParam", type = com.elnovio.datamodel.ColumnParam.class),
        @javax.xml.bind.annotation.XmlElement(name = "fulldescription", type = com.elnovio.datamodel.Fulldescription.class),
        @javax.xml.bind.annotation.XmlElement(name = "localization", type = com.elnovio.datamodel.Localization.class),
        @javax.xml.bind.annotation.XmlElement(name = "tag", type = com.elnovio.datamodel.Tag.class)
    })
    protected List<Object> columnParamsAndFulldescriptionsAndLocalizations;
    // Kept as a whitespace-collapsed token rather than a boolean. It has no default and reads as
    // null when absent.
    @javax.xml.bind.annotation.XmlAttribute(name = "autoincrement")
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String autoincrement;
    @javax.xml.bind.annotation.XmlAttribute(name = "columnName")
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String columnName;
    @javax.xml.bind.annotation.XmlAttribute(name = "createhistogram")
    protected Boolean createhistogram;
    // The leading underscore is needed because default is a Java keyword. The accessors are still
    // getDefault and setDefault, and the XML attribute is still named default.
    @javax.xml.bind.annotation.XmlAttribute(name = "default")
    protected String _default;
    @javax.xml.bind.annotation.XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @javax.xml.bind.annotation.XmlAttribute(name = "desc")
    protected String desc;
    @javax.xml.bind.annotation.XmlAttribute(name = "exportable")
    protected Boolean exportable;
    @javax.xml.bind.annotation.XmlAttribute(name = "getterScriptability")
    protected com.elnovio.datamodel.ScriptabilityType getterScriptability;
    @javax.xml.bind.annotation.XmlAttribute(name = "ignoreforevents")
    protected Boolean ignoreforevents;
    @javax.xml.bind.annotation.XmlAttribute(name = "loadable")
    protected Boolean loadable;
    @javax.xml.bind.annotation.XmlAttribute(name = "name", required = true)
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Primitive and required: unlike the wrapper flags it cannot hold null, so an object built in
    // code without setNullok reads as false.
    @javax.xml.bind.annotation.XmlAttribute(name = "nullok", required = true)
    protected boolean nullok;
    @javax.xml.bind.annotation.XmlAttribute(name = "overwrittenInStagingTable")
    protected Boolean overwrittenInStagingTable;
    @javax.xml.bind.annotation.XmlAttribute(name = "scalable")
    protected Boolean scalable;
    @javax.xml.bind.annotation.XmlAttribute(name = "setterScriptability")
    protected com.elnovio.datamodel.ScriptabilityType setterScriptability;
    // Left as a wrapper with no default, so isSoapnullok can return null; callers must handle null
    // before unboxing it to boolean.
    @javax.xml.bind.annotation.XmlAttribute(name = "soapnullok")
    protected Boolean soapnullok;
    @javax.xml.bind.annotation.XmlAttribute(name = "supportsLinguisticSearch")
    protected Boolean supportsLinguisticSearch;
    @javax.xml.bind.annotation.XmlAttribute(name = "type", required = true)
    protected String type;

    // Lazily creates the list so it never returns null. There is no setter, and changes made to
    // the returned list are what gets marshalled.
    public List<Object> getColumnParamsAndFulldescriptionsAndLocalizations() {
        if (columnParamsAndFulldescriptionsAndLocalizations == null) {
            columnParamsAndFulldescriptionsAndLocalizations = new ArrayList<Object>();
        }
        return this.columnParamsAndFulldescriptionsAndLocalizations;
    }

    public String getAutoincrement() {
        return autoincrement;
    }

    public void setAutoincrement(String value) {
        this.autoincrement = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String value) {
        this.columnName = value;
    }

    // Reads false when the createhistogram attribute is absent; setCreatehistogram(null) brings
    // that default back.
    public boolean isCreatehistogram() {
        if (createhistogram == null) {
            return false;
        } else {
            return createhistogram;
        }
    }

    public void setCreatehistogram(Boolean value) {
        this.createhistogram = value;
    }

    public String getDefault() {
        return _default;
    }

    public void setDefault(String value) {
        this._default = value;
    }

    @Override
    public boolean isDeprecated() {
        if (deprecated == null) {
            return false;
        } else {
            return deprecated;
        }
    }

    public void setDeprecated(Boolean value) {
        this.deprecated = value;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    // exportable and loadable are the two flags in this class that default to true when absent.
    // All other wrapper flags except soapnullok default to false.
    public boolean isExportable() {
        if (exportable == null) {
            return true;
        } else {
            return exportable;
        }
    }

    public void setExportable(Boolean value) {
        this.exportable = value;
    }

    // Both scriptability accessors fall back to ScriptabilityType.ALL, the same default that Array
    // and Computedcolumn use.
    @Override
    public com.elnovio.datamodel.ScriptabilityType getGetterScriptability() {
        if (getterScriptability == null) {
            return com.elnovio.datamodel.ScriptabilityType.ALL;
        } else {
            return getterScriptability;
        }
    }

    public void setGetterScriptability(com.elnovio.datamodel.ScriptabilityType value) {
        this.getterScriptability = value;
    }

    public boolean isIgnoreforevents() {
        if (ignoreforevents == null) {
            return false;
        } else {
            return ignoreforevents;
        }
    }

    public void setIgnoreforevents(Boolean value) {
        this.ignoreforevents = value;
    }

    // An absent loadable attribute makes the column loadable.
    public boolean isLoadable() {
        if (loadable == null) {
            return true;
        } else {
            return loadable;
        }
    }

    public void setLoadable(Boolean value) {
        this.loadable = value;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isNullok() {
        return nullok;
    }

    public void setNullok(boolean value) {
        this.nullok = value;
    }

    // Defaults to false, so overwrittenInStagingTable reads false unless the attribute explicitly
    // says true.
    public boolean isOverwrittenInStagingTable() {
        if (overwrittenInStagingTable == null) {
            return false;
        } else {
            return overwrittenInStagingTable;
        }
    }

    public void setOverwrittenInStagingTable(Boolean value) {
        this.overwrittenInStagingTable = value;
    }

    public boolean isScalable() {
        if (scalable == null) {
            return false;
        } else {
            return scalable;
        }
    }

    public void setScalable(Boolean value) {
        this.scalable = value;
    }

    @Override
    public com.elnovio.datamodel.ScriptabilityType getSetterScriptability() {
        if (setterScriptability == null) {
            return com.elnovio.datamodel.ScriptabilityType.ALL;
        } else {
            return setterScriptability;
        }
    }

    public void setSetterScriptability(com.elnovio.datamodel.ScriptabilityType value) {
        this.setterScriptability = value;
    }

    public Boolean isSoapnullok() {
        return soapnullok;
    }

    public void setSoapnullok(Boolean value) {
        this.soapnullok = value;
    }

    public boolean isSupportsLinguisticSearch() {
        if (supportsLinguisticSearch == null) {
            return false;
        } else {
            return supportsLinguisticSearch;
        }
    }

    public void setSupportsLinguisticSearch(Boolean value) {
        this.supportsLinguisticSearch = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
