/*
 * Binds a computedcolumn element, whose required expression and paths attributes and optional
 * function and primaryPath are held as plain strings with no parsing or defaults. Its
 * fulldescription and tag children share one mixed list kept in document order. As with the other
 * scriptable field bindings, wrapper attributes stay null when absent. The deprecated, exportable
 * and scriptability accessors turn null into false, true and ScriptabilityType.ALL. The five
 * overriding accessors let it take part in EntityScriptableField handling alongside ordinary
 * columns.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * FIELD access binds attributes straight into the fields, so defaults never appear in the stored
 * state or in marshalled output.
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
"fulldescriptionsAndTags"
})
@javax.xml.bind.annotation.XmlRootElement(name = "computedcolumn")
public class Computedcolumn
    implements com.elnovio.pl.metadata.codegen.metadata.EntityScriptableField
{

    // Only two child kinds are bound here; each entry is a Fulldescription or a Tag, told apart by
    // instanceof.
    @javax.xml.bind.annotation.XmlElements({
        @javax.xml.bind.annotation.XmlElement(name = "fulldescription", type = com.elnovio.datamodel.Fulldescription.class),
        @javax.xml.bind.annotation.XmlElement(name = "tag", type = com.elnovio.datamodel.Tag.class)
    })
    protected List<Object> fulldescriptionsAndTags;
    @javax.xml.bind.annotation.XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @javax.xml.bind.annotation.XmlAttribute(name = "desc")
    protected String desc;
    @javax.xml.bind.annotation.XmlAttribute(name = "exportable")
    protected Boolean exportable;
    // Required by the binding and stored verbatim, without the whitespace collapsing applied to
    // name.
    @javax.xml.bind.annotation.XmlAttribute(name = "expression", required = true)
    protected String expression;
    @javax.xml.bind.annotation.XmlAttribute(name = "function")
    protected String function;
    @javax.xml.bind.annotation.XmlAttribute(name = "getterScriptability")
    protected com.elnovio.datamodel.ScriptabilityType getterScriptability;
    @javax.xml.bind.annotation.XmlAttribute(name = "name", required = true)
    @javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter(javax.xml.bind.annotation.adapters.CollapsedStringAdapter.class)
    @javax.xml.bind.annotation.XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Also required; kept as one raw string, and this class does no splitting of it.
    @javax.xml.bind.annotation.XmlAttribute(name = "paths", required = true)
    protected String paths;
    @javax.xml.bind.annotation.XmlAttribute(name = "primaryPath")
    protected String primaryPath;
    @javax.xml.bind.annotation.XmlAttribute(name = "setterScriptability")
    protected com.elnovio.datamodel.ScriptabilityType setterScriptability;

    // Lazily created so it is never null; edits to the returned list change the object directly.
    public List<Object> getFulldescriptionsAndTags() {
        if (fulldescriptionsAndTags == null) {
            fulldescriptionsAndTags = new ArrayList<Object>();
        }
        return this.fulldescriptionsAndTags;
    }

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

    // An absent exportable attribute reads as true, matching the other bindings.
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

    public String getExpression() {
        return expression;
    }

    public void setExpression(String value) {
        this.expression = value;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String value) {
        this.function = value;
    }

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

    @Override
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String value) {
        this.paths = value;
    }

    // Optional; returns null when no primaryPath attribute was given.
    public String getPrimaryPath() {
        return primaryPath;
    }

    public void setPrimaryPath(String value) {
        this.primaryPath = value;
    }

    // A null setterScriptability reads as ScriptabilityType.ALL, the same fallback the getter
    // scriptability uses.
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

}
