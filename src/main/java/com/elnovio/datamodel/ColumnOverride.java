/*
 * Binds a column-override element: a required name, optional attributes, and a mixed list of
 * columnParam, localization and tag children. Unlike the Column binding, none of its flag
 * accessors supplies a default. Each returns the raw Boolean, so null signals that the attribute
 * was absent from the element.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
"columnParamsAndLocalizationsAndTags"
})
@javax.xml.bind.annotation.XmlRootElement(name = "column-override")
public class ColumnOverride {

    // Entries keep document order and are typed by element name. The getter creates the list on
    // first use and hands out the live list.
    @javax.xml.bind.annotation.XmlElements({
        @javax.xml.bind.annotation.XmlElement(name = "columnParam", type = com.elnovio.datamodel.ColumnParam.class),
        @javax.xml.bind.annotation.XmlElement(name = "localization", type = com.elnovio.datamodel.Localization.class),
        @javax.xml.bind.annotation.XmlElement(name = "tag", type = com.elnovio.datamodel.Tag.class)
    })
    protected List<Object> columnParamsAndLocalizationsAndTags;
    @javax.xml.bind.annotation.XmlAttribute(name = "createhistogram")
    protected Boolean createhistogram;
    @javax.xml.bind.annotation.XmlAttribute(name = "default")
    protected String _default;
    // The only required attribute; its value is whitespace-collapsed on unmarshal.
    @javax.xml.bind.annotation.XmlAttribute(name = "name", required = true)
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Optional here, in contrast to the required primitive nullok on Column, so it can be null.
    @javax.xml.bind.annotation.XmlAttribute(name = "nullok")
    protected Boolean nullok;
    @javax.xml.bind.annotation.XmlAttribute(name = "supportsLinguisticSearch")
    protected Boolean supportsLinguisticSearch;
    @javax.xml.bind.annotation.XmlAttribute(name = "type")
    protected String type;

    public List<Object> getColumnParamsAndLocalizationsAndTags() {
        if (columnParamsAndLocalizationsAndTags == null) {
            columnParamsAndLocalizationsAndTags = new ArrayList<Object>();
        }
        return this.columnParamsAndLocalizationsAndTags;
    }

    // Returns Boolean rather than boolean, so callers must check for null before unboxing. Setting
    // null removes the attribute from marshalled output.
    public Boolean isCreatehistogram() {
        return createhistogram;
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

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Boolean isNullok() {
        return nullok;
    }

    public void setNullok(Boolean value) {
        this.nullok = value;
    }

    public Boolean isSupportsLinguisticSearch() {
        return supportsLinguisticSearch;
    }

    public void setSupportsLinguisticSearch(Boolean value) {
        this.supportsLinguisticSearch = value;
    }

    // Null when the type attribute is absent; no default is substituted.
    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
