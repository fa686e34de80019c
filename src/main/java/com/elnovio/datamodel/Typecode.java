/*
 * Binds a typecode element with one required attribute, whitespace-collapsed on unmarshalling so
 * typecode=" a " is stored as a; Typecodes gathers these, mapping each typecode child element into
 * its list.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "typecode")
public class Typecode {

    @XmlAttribute(name = "typecode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String typecode;

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String value) {
        this.typecode = value;
    }

}
