/*
 * Maps an include element to this class through JAXB. FIELD access makes JAXB read and write the
 * code field directly, so the getter and setter play no part in binding.
 */
package com.elnovio.typelists;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;include&gt; element, as the metadata schema declares it (IncludeNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "include")
public class Include {

    /**
     * required = true marks the attribute as required in a generated schema. Unmarshalling without
     * schema validation does not enforce it and leaves code null.
     */
    @XmlAttribute(name = "code", required = true)
    protected String code;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }
}
