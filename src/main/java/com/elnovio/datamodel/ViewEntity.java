/*
 * Binds a viewEntity element through JAXB: its attributes fill the fields and its seven kinds of
 * child element share one list in document order. Optional attributes stay null when absent and
 * the readers apply defaults: exportable, extendable and final read as true, abstract and platform
 * as false, priority as -1, while showRetiredBeans and the strings have none.
 */
package com.elnovio.datamodel;

import java.math.BigInteger;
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
@XmlType(name = "", propOrder = {"computedcolumnsAndComputedtypekeiesAndFulldescriptions"})
@XmlRootElement(name = "viewEntity")
public class ViewEntity {

    // Each entry is built from the class paired with its child's element name; marshalling picks
    // the element name from each entry's class, so only these seven classes belong here.
    @XmlElements({
        @XmlElement(name = "computedcolumn", type = Computedcolumn.class),
        @XmlElement(name = "computedtypekey", type = Computedtypekey.class),
        @XmlElement(name = "fulldescription", type = Fulldescription.class),
        @XmlElement(name = "viewEntityColumn", type = ViewEntityColumn.class),
        @XmlElement(name = "viewEntityLink", type = ViewEntityLink.class),
        @XmlElement(name = "viewEntityName", type = ViewEntityName.class),
        @XmlElement(name = "viewEntityTypekey", type = ViewEntityTypekey.class)
    })
    protected List<Object> computedcolumnsAndComputedtypekeiesAndFulldescriptions;
    // Null means the attribute was absent; isAbstract then reports false and marshalling omits it.
    @XmlAttribute(name = "abstract")
    protected Boolean _abstract;
    @XmlAttribute(name = "desc")
    protected String desc;
    @XmlAttribute(name = "displayName")
    protected String displayName;
    // Unlike subpackage and supertypeEntity, entity and primaryEntity have no collapsing adapter,
    // so their text arrives exactly as written, surrounding spaces included.
    @XmlAttribute(name = "entity", required = true)
    protected String entity;
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;
    @XmlAttribute(name = "extendable")
    protected Boolean extendable;
    @XmlAttribute(name = "final")
    protected Boolean _final;
    @XmlAttribute(name = "platform")
    protected Boolean platform;
    @XmlAttribute(name = "primaryEntity", required = true)
    protected String primaryEntity;
    @XmlAttribute(name = "priority")
    protected BigInteger priority;
    @XmlAttribute(name = "showRetiredBeans")
    protected Boolean showRetiredBeans;
    // Whitespace is collapsed on unmarshalling, so subpackage=" a  b " becomes "a b".
    @XmlAttribute(name = "subpackage")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String subpackage;
    @XmlAttribute(name = "supertypeEntity")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String supertypeEntity;
    @XmlAttribute(name = "typelistTableName")
    protected String typelistTableName;

    // Created on first call and returned live; this is the only way to add or remove children.
    public List<Object> getComputedcolumnsAndComputedtypekeiesAndFulldescriptions() {
        if (computedcolumnsAndComputedtypekeiesAndFulldescriptions == null) {
            computedcolumnsAndComputedtypekeiesAndFulldescriptions = new ArrayList<Object>();
        }
        return this.computedcolumnsAndComputedtypekeiesAndFulldescriptions;
    }

    public boolean isAbstract() {
        if (_abstract == null) {
            return false;
        } else {
            return _abstract;
        }
    }

    public void setAbstract(Boolean value) {
        this._abstract = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String value) {
        this.entity = value;
    }

    // An absent exportable reads as true.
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

    // Also defaults to true when absent.
    public boolean isExtendable() {
        if (extendable == null) {
            return true;
        } else {
            return extendable;
        }
    }

    public void setExtendable(Boolean value) {
        this.extendable = value;
    }

    // Defaults to true when absent, whereas Subtype.isFinal defaults to false, so a viewEntity
    // with no final attribute reads as final.
    public boolean isFinal() {
        if (_final == null) {
            return true;
        } else {
            return _final;
        }
    }

    // setFinal(null) brings back the true default; setFinal(false) is needed to make it non-final.
    public void setFinal(Boolean value) {
        this._final = value;
    }

    public boolean isPlatform() {
        if (platform == null) {
            return false;
        } else {
            return platform;
        }
    }

    public void setPlatform(Boolean value) {
        this.platform = value;
    }

    public String getPrimaryEntity() {
        return primaryEntity;
    }

    public void setPrimaryEntity(String value) {
        this.primaryEntity = value;
    }

    // Returns a fresh BigInteger of -1 on each call when unset, and priority="3" yields 3; compare
    // with equals or compareTo.
    public BigInteger getPriority() {
        if (priority == null) {
            return new BigInteger("-1");
        } else {
            return priority;
        }
    }

    public void setPriority(BigInteger value) {
        this.priority = value;
    }

    // No default: returns null when showRetiredBeans is absent, so unboxing the result straight
    // into a boolean would throw NullPointerException.
    public Boolean isShowRetiredBeans() {
        return showRetiredBeans;
    }

    public void setShowRetiredBeans(Boolean value) {
        this.showRetiredBeans = value;
    }

    public String getSubpackage() {
        return subpackage;
    }

    public void setSubpackage(String value) {
        this.subpackage = value;
    }

    public String getSupertypeEntity() {
        return supertypeEntity;
    }

    public void setSupertypeEntity(String value) {
        this.supertypeEntity = value;
    }

    public String getTypelistTableName() {
        return typelistTableName;
    }

    public void setTypelistTableName(String value) {
        this.typelistTableName = value;
    }

}
