/*
 * Wraps a run of typecode child elements in one list that JAXB fills in document order;
 * getTypecodes creates the list on first call and returns it live, the only way to change it.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"typecodes"})
@XmlRootElement(name = "typecodes")
public class Typecodes {

    @XmlElement(name = "typecode")
    protected List<Typecode> typecodes;

    public List<Typecode> getTypecodes() {
        if (typecodes == null) {
            typecodes = new ArrayList<Typecode>();
        }
        return this.typecodes;
    }

}
