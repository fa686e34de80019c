/*
 * Binds the monetaryamount element, with its child elements in the content list and each attribute
 * in its own field. JAXB reads and writes those fields directly, so the getters' defaults take
 * effect only for callers of the getters. An attribute left out of the input stays null in its
 * field and is left out again on output. Most boolean flags default to false, exportable and
 * loadable default to true, and amountRange defaults to the string any. The remaining attributes,
 * including nullok, soapnullok, scale, precision and both scriptability values, are returned as
 * stored and may be null.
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
 * Binding of the &lt;monetaryamount&gt; element, as the metadata schema declares it (MonetaryAmountNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "monetaryamount")
public class Monetaryamount {

    // Child elements in document order, as elements or as the classes bound to their names.
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    /**
     * Marked required, but nothing here checks it, so getName returns null if the input lacks the
     * attribute.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "desc")
    protected String desc;

    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;

    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;

    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;

    @XmlAttribute(name = "exportable")
    protected Boolean exportable;

    /**
     * Marked required, yet kept as a Boolean and returned by isNullok without a default, so a
     * missing attribute reads as null rather than false.
     */
    @XmlAttribute(name = "nullok", required = true)
    protected Boolean nullok;

    /**
     * Optional and returned as stored, so a missing soapnullok reads as null; it takes no default
     * from nullok.
     */
    @XmlAttribute(name = "soapnullok")
    protected Boolean soapnullok;

    /**
     * The amount and currency name and column-name attributes below are plain strings with no
     * defaults; when absent, their getters return null.
     */
    @XmlAttribute(name = "amountName")
    protected String amountName;

    @XmlAttribute(name = "amountColumnName")
    protected String amountColumnName;

    @XmlAttribute(name = "currencyName")
    protected String currencyName;

    @XmlAttribute(name = "currencyColumnName")
    protected String currencyColumnName;

    /**
     * scale and precision are boxed Integers with no defaults, so a caller that unboxes a missing
     * scale or precision gets a NullPointerException.
     */
    @XmlAttribute(name = "scale")
    protected Integer scale;

    @XmlAttribute(name = "precision")
    protected Integer precision;

    @XmlAttribute(name = "scaleToCurrency")
    protected Boolean scaleToCurrency;

    /**
     * The three histogram flags are independent, and each is false when absent; createhistogram
     * does not feed into the amount or currency flags anywhere in this class.
     */
    @XmlAttribute(name = "createAmountHistogram")
    protected Boolean createAmountHistogram;

    @XmlAttribute(name = "createCurrencyHistogram")
    protected Boolean createCurrencyHistogram;

    @XmlAttribute(name = "createhistogram")
    protected Boolean createhistogram;

    /**
     * Kept as a free string; getAmountRange substitutes any when it is absent, and nothing here
     * checks other values.
     */
    @XmlAttribute(name = "amountRange")
    protected String amountRange;

    @XmlAttribute(name = "overwrittenInStagingTable")
    protected Boolean overwrittenInStagingTable;

    @XmlAttribute(name = "scalable")
    protected Boolean scalable;

    @XmlAttribute(name = "ignoreforevents")
    protected Boolean ignoreforevents;

    @XmlAttribute(name = "loadable")
    protected Boolean loadable;

    @XmlAttribute(name = "loadedByCallback")
    protected Boolean loadedByCallback;

    // Never null; add to the returned live list.
    public List<Object> getContent() {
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
     * An absent attribute reads as false; of the flags given a default, only exportable and
     * loadable default to true instead.
     */
    public boolean isDeprecated() {
        if (deprecated == null) {
            return false;
        }
        return deprecated.booleanValue();
    }

    public void setDeprecated(Boolean value) {
        this.deprecated = value;
    }

    /**
     * Returned as stored with no default, so the result is null when the attribute is absent.
     */
    public ScriptabilityType getGetterScriptability() {
        return getterScriptability;
    }

    public void setGetterScriptability(ScriptabilityType value) {
        this.getterScriptability = value;
    }

    public ScriptabilityType getSetterScriptability() {
        return setterScriptability;
    }

    public void setSetterScriptability(ScriptabilityType value) {
        this.setterScriptability = value;
    }

    /**
     * An absent attribute reads as true, so only an explicit false value turns exportable off.
     */
    public boolean isExportable() {
        if (exportable == null) {
            return true;
        }
        return exportable.booleanValue();
    }

    public void setExportable(Boolean value) {
        this.exportable = value;
    }

    /**
     * Returns null, not false, when the attribute is missing, so unboxing the result in a
     * condition would throw.
     */
    public Boolean isNullok() {
        return nullok;
    }

    public void setNullok(Boolean value) {
        this.nullok = value;
    }

    public Boolean isSoapnullok() {
        return soapnullok;
    }

    public void setSoapnullok(Boolean value) {
        this.soapnullok = value;
    }

    public String getAmountName() {
        return amountName;
    }

    public void setAmountName(String value) {
        this.amountName = value;
    }

    public String getAmountColumnName() {
        return amountColumnName;
    }

    public void setAmountColumnName(String value) {
        this.amountColumnName = value;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String value) {
        this.currencyName = value;
    }

    public String getCurrencyColumnName() {
        return currencyColumnName;
    }

    public void setCurrencyColumnName(String value) {
        this.currencyColumnName = value;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer value) {
        this.scale = value;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer value) {
        this.precision = value;
    }

    public boolean isScaleToCurrency() {
        if (scaleToCurrency == null) {
            return false;
        }
        return scaleToCurrency.booleanValue();
    }

    public void setScaleToCurrency(Boolean value) {
        this.scaleToCurrency = value;
    }

    public boolean isCreateAmountHistogram() {
        if (createAmountHistogram == null) {
            return false;
        }
        return createAmountHistogram.booleanValue();
    }

    public void setCreateAmountHistogram(Boolean value) {
        this.createAmountHistogram = value;
    }

    public boolean isCreateCurrencyHistogram() {
        if (createCurrencyHistogram == null) {
            return false;
        }
        return createCurrencyHistogram.booleanValue();
    }

    public void setCreateCurrencyHistogram(Boolean value) {
        this.createCurrencyHistogram = value;
    }

    public boolean isCreatehistogram() {
        if (createhistogram == null) {
            return false;
        }
        return createhistogram.booleanValue();
    }

    public void setCreatehistogram(Boolean value) {
        this.createhistogram = value;
    }

    /**
     * Only null is replaced by any; a value present in the document is returned unchanged, even
     * one not otherwise recognised.
     */
    public String getAmountRange() {
        if (amountRange == null) {
            return "any";
        }
        return amountRange;
    }

    public void setAmountRange(String value) {
        this.amountRange = value;
    }

    public boolean isOverwrittenInStagingTable() {
        if (overwrittenInStagingTable == null) {
            return false;
        }
        return overwrittenInStagingTable.booleanValue();
    }

    public void setOverwrittenInStagingTable(Boolean value) {
        this.overwrittenInStagingTable = value;
    }

    public boolean isScalable() {
        if (scalable == null) {
            return false;
        }
        return scalable.booleanValue();
    }

    public void setScalable(Boolean value) {
        this.scalable = value;
    }

    public boolean isIgnoreforevents() {
        if (ignoreforevents == null) {
            return false;
        }
        return ignoreforevents.booleanValue();
    }

    public void setIgnoreforevents(Boolean value) {
        this.ignoreforevents = value;
    }

    /**
     * An absent attribute reads as true, the same default as exportable; loadedByCallback below
     * defaults to false independently.
     */
    public boolean isLoadable() {
        if (loadable == null) {
            return true;
        }
        return loadable.booleanValue();
    }

    public void setLoadable(Boolean value) {
        this.loadable = value;
    }

    public boolean isLoadedByCallback() {
        if (loadedByCallback == null) {
            return false;
        }
        return loadedByCallback.booleanValue();
    }

    /**
     * Passing null restores the unset state, so isLoadedByCallback falls back to false and the
     * attribute is omitted when the element is marshalled.
     */
    public void setLoadedByCallback(Boolean value) {
        this.loadedByCallback = value;
    }
}
