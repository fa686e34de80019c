/*
 * Binds one typekey-override element through JAXB field access: a required name, optional
 * description, default, type filter and two flags, plus its child elements kept in order as
 * untyped objects. Unlike NonPersistentEntity, the flags here have no defaults; their is-getters
 * return the nullable Boolean itself.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;typekey-override&gt; element, as the metadata schema declares it (TypekeyOverrideNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "typekey-override")
public class TypekeyOverride {

    // Child elements in document order, as elements or as the classes bound to their names.
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "desc")
    protected String desc;

    @XmlAttribute(name = "createhistogram")
    protected Boolean createhistogram;

    /**
     * The underscore is there because default is a Java keyword; the attribute name stays default.
     * It is kept as text, unparsed.
     */
    @XmlAttribute(name = "default")
    protected String _default;

    @XmlAttribute(name = "nullok")
    protected Boolean nullok;

    @XmlAttribute(name = "typefilter")
    protected String typefilter;

    // Never null; add to the returned live list.
    public List<Object> getContent() {
        // Lazily created; the returned list is the field itself, so changes to it change this
        // object.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Returns null, not false, when createhistogram is absent, so unboxing it directly can throw
     * NullPointerException.
     */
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

    /**
     * Same for nullok: null means the attribute was absent.
     */
    public Boolean isNullok() {
        return nullok;
    }

    public void setNullok(Boolean value) {
        this.nullok = value;
    }

    public String getTypefilter() {
        return typefilter;
    }

    public void setTypefilter(String value) {
        this.typefilter = value;
    }
}
