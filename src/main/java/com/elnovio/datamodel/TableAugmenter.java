/*
 * Binds a tableAugmenter element whose single className attribute JAXB copies into the field as
 * written, with no whitespace collapsing; the setter accepts null, as required is recorded in the
 * binding only.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "tableAugmenter")
public class TableAugmenter {

    @XmlAttribute(name = "className", required = true)
    protected String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

}
