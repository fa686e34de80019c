/*
 * Binds an array-association element for JAXB. Attributes go into nullable fields, and
 * constant-map, subtype-map and typelist-map children go into one mixed list in document order.
 * The accessors supply defaults for attributes that were absent, while the fields keep null, so
 * marshalling writes back only what was set.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
"constantMapsAndSubtypeMapsAndTypelistMaps"
})
@javax.xml.bind.annotation.XmlRootElement(name = "array-association")
public class ArrayAssociation {

    // Entries are ConstantMap, SubtypeMap or TypelistMap instances chosen by element name. The
    // getter creates the list lazily and returns it live.
    @javax.xml.bind.annotation.XmlElements({
        @javax.xml.bind.annotation.XmlElement(name = "constant-map", type = com.elnovio.datamodel.ConstantMap.class),
        @javax.xml.bind.annotation.XmlElement(name = "subtype-map", type = com.elnovio.datamodel.SubtypeMap.class),
        @javax.xml.bind.annotation.XmlElement(name = "typelist-map", type = com.elnovio.datamodel.TypelistMap.class)
    })
    protected List<Object> constantMapsAndSubtypeMapsAndTypelistMaps;
    @javax.xml.bind.annotation.XmlAttribute(name = "hasContains")
    protected Boolean hasContains;
    @javax.xml.bind.annotation.XmlAttribute(name = "hasGetter")
    protected Boolean hasGetter;
    @javax.xml.bind.annotation.XmlAttribute(name = "hasSetter")
    protected Boolean hasSetter;
    @javax.xml.bind.annotation.XmlAttribute(name = "valueField")
    protected String valueField;

    public List<Object> getConstantMapsAndSubtypeMapsAndTypelistMaps() {
        if (constantMapsAndSubtypeMapsAndTypelistMaps == null) {
            constantMapsAndSubtypeMapsAndTypelistMaps = new ArrayList<Object>();
        }
        return this.constantMapsAndSubtypeMapsAndTypelistMaps;
    }

    public boolean isHasContains() {
        if (hasContains == null) {
            return false;
        } else {
            return hasContains;
        }
    }

    public void setHasContains(Boolean value) {
        this.hasContains = value;
    }

    // hasGetter is the one flag here that defaults to true; hasContains and hasSetter default to
    // false.
    public boolean isHasGetter() {
        if (hasGetter == null) {
            return true;
        } else {
            return hasGetter;
        }
    }

    public void setHasGetter(Boolean value) {
        this.hasGetter = value;
    }

    public boolean isHasSetter() {
        if (hasSetter == null) {
            return false;
        } else {
            return hasSetter;
        }
    }

    public void setHasSetter(Boolean value) {
        this.hasSetter = value;
    }

    // With no valueField attribute this returns "ID" while the field itself stays null, so a
    // marshalled copy still omits the attribute.
    public String getValueField() {
        if (valueField == null) {
            return "ID";
        } else {
            return valueField;
        }
    }

    public void setValueField(String value) {
        this.valueField = value;
    }

}
