/*
 * Binds a validatetypekeynotinset element with the same shape as validatetypekeyinset: a required
 * columnname attribute collapsed of surrounding and repeated whitespace, and a lazily created live
 * list of typecodes groups.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"typecodes"})
@XmlRootElement(name = "validatetypekeynotinset")
public class Validatetypekeynotinset {

    // Unannotated, so JAXB maps it by field name to typecodes child elements, each unmarshalled
    // into a Typecodes holding its own typecode list.
    protected List<Typecodes> typecodes;
    @XmlAttribute(name = "columnname", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String columnname;

    public List<Typecodes> getTypecodes() {
        if (typecodes == null) {
            typecodes = new ArrayList<Typecodes>();
        }
        return this.typecodes;
    }

    public String getColumnname() {
        return columnname;
    }

    public void setColumnname(String value) {
        this.columnname = value;
    }

}
