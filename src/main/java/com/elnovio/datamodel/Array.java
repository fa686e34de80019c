/*
 * Holds one array element of an XML data model as a JAXB-bound object. The unmarshaller copies the
 * element's attributes into the fields and puts its array-association, fulldescription,
 * link-association and tag children into one mixed list. Attributes are stored as read, so an
 * absent one stays null. The accessors fill in defaults only when a value is read, which keeps
 * marshalled output free of attributes that were never set. Five accessors also serve
 * EntityScriptableField, so code that handles scriptable fields can read name, description,
 * deprecation and getter and setter scriptability the same way for arrays as for other field
 * kinds.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * FIELD access makes JAXB read and write these fields directly, bypassing the getters, so the
 * defaults below never reach the fields themselves. The empty type name makes the type anonymous,
 * and the child list, the only element property, is the one entry in propOrder.
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
"arrayAssociationsAndFulldescriptionsAndLinkAssociations"
})
@javax.xml.bind.annotation.XmlRootElement(name = "array")
public class Array
    implements com.elnovio.pl.metadata.codegen.metadata.EntityScriptableField
{

    // Each child element is unmarshalled into the class paired with its name and appended in
    // document order, so the four kinds can interleave. Callers must test each entry's type with
    // instanceof before casting.
    @javax.xml.bind.annotation.XmlElements({
        @javax.xml.bind.annotation.XmlElement(name = "array-association", type = com.elnovio.datamodel.ArrayAssociation.class),
        @javax.xml.bind.annotation.XmlElement(name = "fulldescription", type = com.elnovio.datamodel.Fulldescription.class),
        @javax.xml.bind.annotation.XmlElement(name = "link-association", type = com.elnovio.datamodel.LinkAssociation.class),
        @javax.xml.bind.annotation.XmlElement(name = "tag", type = com.elnovio.datamodel.Tag.class)
    })
    protected List<Object> arrayAssociationsAndFulldescriptionsAndLinkAssociations;
    // Required by the binding. The collapsing adapter trims the value and folds inner whitespace
    // runs to one space, so an attribute written as " Foo  Bar " is stored as "Foo Bar".
    @javax.xml.bind.annotation.XmlAttribute(name = "arrayentity", required = true)
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String arrayentity;
    @javax.xml.bind.annotation.XmlAttribute(name = "arrayfield")
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String arrayfield;
    // Wrapper type, so a missing attribute can be told apart from an explicit false.
    // isCascadeDelete turns null into false.
    @javax.xml.bind.annotation.XmlAttribute(name = "cascadeDelete")
    protected Boolean cascadeDelete;
    @javax.xml.bind.annotation.XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @javax.xml.bind.annotation.XmlAttribute(name = "desc")
    protected String desc;
    @javax.xml.bind.annotation.XmlAttribute(name = "exportable")
    protected Boolean exportable;
    @javax.xml.bind.annotation.XmlAttribute(name = "getterScriptability")
    protected com.elnovio.datamodel.ScriptabilityType getterScriptability;
    @javax.xml.bind.annotation.XmlAttribute(name = "ignoreforevents")
    protected Boolean ignoreforevents;
    @javax.xml.bind.annotation.XmlAttribute(name = "name", required = true)
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @javax.xml.bind.annotation.XmlAttribute(name = "owner")
    protected Boolean owner;
    @javax.xml.bind.annotation.XmlAttribute(name = "requiredmatch")
    protected com.elnovio.datamodel.ContainerMatchType requiredmatch;
    @javax.xml.bind.annotation.XmlAttribute(name = "setterScriptability")
    protected com.elnovio.datamodel.ScriptabilityType setterScriptability;
    @javax.xml.bind.annotation.XmlAttribute(name = "trackssynchstate")
    protected Boolean trackssynchstate;
    @javax.xml.bind.annotation.XmlAttribute(name = "triggersValidation")
    protected Boolean triggersValidation;

    // Creates the list on first call, so it never returns null. The list is returned live and has
    // no setter, so adding or removing entries through it changes what gets marshalled.
    public List<Object> getArrayAssociationsAndFulldescriptionsAndLinkAssociations() {
        if (arrayAssociationsAndFulldescriptionsAndLinkAssociations == null) {
            arrayAssociationsAndFulldescriptionsAndLinkAssociations = new ArrayList<Object>();
        }
        return this.arrayAssociationsAndFulldescriptionsAndLinkAssociations;
    }

    public String getArrayentity() {
        return arrayentity;
    }

    public void setArrayentity(String value) {
        this.arrayentity = value;
    }

    public String getArrayfield() {
        return arrayfield;
    }

    public void setArrayfield(String value) {
        this.arrayfield = value;
    }

    // Passing null to setCascadeDelete clears the attribute and brings this default of false back.
    public boolean isCascadeDelete() {
        if (cascadeDelete == null) {
            return false;
        } else {
            return cascadeDelete;
        }
    }

    public void setCascadeDelete(Boolean value) {
        this.cascadeDelete = value;
    }

    // Overrides one of the EntityScriptableField members; an absent attribute reads as not
    // deprecated.
    @Override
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

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    // Unlike the other flags, exportable defaults to true when the attribute is absent, so only an
    // explicit false turns it off.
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

    // A missing getterScriptability attribute reads as ScriptabilityType.ALL;
    // setGetterScriptability(null) restores that default without writing the attribute.
    @Override
    public com.elnovio.datamodel.ScriptabilityType getGetterScriptability() {
        if (getterScriptability == null) {
            return com.elnovio.datamodel.ScriptabilityType.ALL;
        } else {
            return getterScriptability;
        }
    }

    public void setGetterScriptability(com.elnovio.datamodel.ScriptabilityType value) {
        this.getterScriptability = value;
    }

    public boolean isIgnoreforevents() {
        if (ignoreforevents == null) {
            return false;
        } else {
            return ignoreforevents;
        }
    }

    public void setIgnoreforevents(Boolean value) {
        this.ignoreforevents = value;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isOwner() {
        if (owner == null) {
            return false;
        } else {
            return owner;
        }
    }

    public void setOwner(Boolean value) {
        this.owner = value;
    }

    // Falls back to ContainerMatchType.NONE when no requiredmatch attribute was given.
    public com.elnovio.datamodel.ContainerMatchType getRequiredmatch() {
        if (requiredmatch == null) {
            return com.elnovio.datamodel.ContainerMatchType.NONE;
        } else {
            return requiredmatch;
        }
    }

    public void setRequiredmatch(com.elnovio.datamodel.ContainerMatchType value) {
        this.requiredmatch = value;
    }

    @Override
    public com.elnovio.datamodel.ScriptabilityType getSetterScriptability() {
        if (setterScriptability == null) {
            return com.elnovio.datamodel.ScriptabilityType.ALL;
        } else {
            return setterScriptability;
        }
    }

    public void setSetterScriptability(com.elnovio.datamodel.ScriptabilityType value) {
        this.setterScriptability = value;
    }

    public boolean isTrackssynchstate() {
        if (trackssynchstate == null) {
            return false;
        } else {
            return trackssynchstate;
        }
    }

    public void setTrackssynchstate(Boolean value) {
        this.trackssynchstate = value;
    }

    public boolean isTriggersValidation() {
        if (triggersValidation == null) {
            return false;
        } else {
            return triggersValidation;
        }
    }

    public void setTriggersValidation(Boolean value) {
        this.triggersValidation = value;
    }

}
