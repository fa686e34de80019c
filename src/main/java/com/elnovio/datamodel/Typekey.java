/*
 * Binds a typekey XML element through JAXB: attributes fill the fields, and fulldescription,
 * keyfilters and tag children fill one list in document order. Optional attributes are wrapper
 * objects left null when absent, and each reader substitutes its own default, so the stored value
 * and the reported value can differ. Exportable and loadable read as true, the two scriptability
 * attributes as ScriptabilityType.ALL, and the remaining defaulted booleans as false.
 */
package com.elnovio.datamodel;

import com.elnovio.pl.metadata.codegen.metadata.EntityScriptableField;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"fulldescriptionsAndKeyfiltersAndTags"})
@XmlRootElement(name = "typekey")
public class Typekey
  implements EntityScriptableField
{

    // Each child becomes the class paired with its element name and is appended in document order;
    // on marshalling the element name follows each entry's class.
    @XmlElements({
        @XmlElement(name = "fulldescription", type = Fulldescription.class),
        @XmlElement(name = "keyfilters", type = Keyfilters.class),
        @XmlElement(name = "tag", type = Tag.class)
    })
    protected List<Object> fulldescriptionsAndKeyfiltersAndTags;
    // Whitespace is collapsed on unmarshalling, as for name, so columnName=" x " is stored as x;
    // the getter returns null when absent.
    @XmlAttribute(name = "columnName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String columnName;
    @XmlAttribute(name = "createhistogram")
    protected Boolean createhistogram;
    // Kept as the raw attribute text with no conversion or default.
    @XmlAttribute(name = "default")
    protected String _default;
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @XmlAttribute(name = "desc")
    protected String desc;
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;
    @XmlAttribute(name = "loadable")
    protected Boolean loadable;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // A primitive, so an absent nullok attribute leaves false, absence cannot be recorded, and the
    // attribute is always written when marshalling.
    @XmlAttribute(name = "nullok", required = true)
    protected boolean nullok;
    @XmlAttribute(name = "overwrittenInStagingTable")
    protected Boolean overwrittenInStagingTable;
    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;
    @XmlAttribute(name = "soapnullok")
    protected Boolean soapnullok;
    @XmlAttribute(name = "typefilter")
    protected String typefilter;
    // Plain text without whitespace collapsing; required lives in the binding only, so the field
    // may still be null.
    @XmlAttribute(name = "typelist", required = true)
    protected String typelist;

    // Creates the list on first call and returns the live list, the only way to add or remove
    // children.
    public List<Object> getFulldescriptionsAndKeyfiltersAndTags() {
        if (fulldescriptionsAndKeyfiltersAndTags == null) {
            fulldescriptionsAndKeyfiltersAndTags = new ArrayList<Object>();
        }
        return this.fulldescriptionsAndKeyfiltersAndTags;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String value) {
        this.columnName = value;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    // Unlike most boolean readers here, an absent exportable reads as true, so
    // setExportable(false) is needed to turn it off.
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

    // An absent getterScriptability reads as ScriptabilityType.ALL; setting null restores that
    // default.
    public ScriptabilityType getGetterScriptability() {
        if (getterScriptability == null) {
            return ScriptabilityType.ALL;
        } else {
            return getterScriptability;
        }
    }

    public void setGetterScriptability(ScriptabilityType value) {
        this.getterScriptability = value;
    }

    // Defaults to true when absent, like isExportable.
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

    // Same ALL default as getGetterScriptability but stored separately, so the two can differ.
    public ScriptabilityType getSetterScriptability() {
        if (setterScriptability == null) {
            return ScriptabilityType.ALL;
        } else {
            return setterScriptability;
        }
    }

    public void setSetterScriptability(ScriptabilityType value) {
        this.setterScriptability = value;
    }

    // Returns the raw Boolean with no default, so it is null when soapnullok is absent, unlike
    // isNullok, which returns only true or false.
    public Boolean isSoapnullok() {
        return soapnullok;
    }

    public void setSoapnullok(Boolean value) {
        this.soapnullok = value;
    }

    public String getTypefilter() {
        return typefilter;
    }

    public void setTypefilter(String value) {
        this.typefilter = value;
    }

    public String getTypelist() {
        return typelist;
    }

    public void setTypelist(String value) {
        this.typelist = value;
    }

}
