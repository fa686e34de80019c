/*
 * Exposes the UpgradeDBStorageSet entity's stored fields as typed Java accessors over the generic
 * field store inherited from AbstractKeyableBeanProxy. Each accessor looks up its property through
 * the matching *_PROP cache declared in UpgradeDBStorageSetStubI and casts the stored value to the
 * declared type. Plain columns and the type key go through getFieldValueForCodegen and
 * setFieldValueForCodegen. The UpgradeInstance link goes through getFieldValue and setFieldValue.
 * The two child arrays, columns and results, go through addArrayElement and removeArrayElement.
 * The class is abstract, so a concrete entity class inherits these members rather than this stub
 * being instantiated directly.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import typekey.UpgradeDBStorageSetType;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;
import com.elnovio.pl.system.upgrader.UpgradeInstance;

import java.util.Date;

/**
 * This is the generated stub definition for UpgradeDBStorageSet.
 */
@SuppressWarnings("java:S116")
public abstract class UpgradeDBStorageSetStub extends AbstractKeyableBeanProxy
    implements UpgradeDBStorageSetStubI
{
    /**
     * The stored value is cast to a boxed Boolean, and a null stays null, so a caller that unboxes
     * the result must check it first.
     */
    @Override
    public Boolean isAfterUpgrade()
    {
        return (java.lang.Boolean) getFieldValueForCodegen(AFTERUPGRADE_PROP.get());
    }

    @Override
    public void setAfterUpgrade(Boolean value)
    {
        setFieldValueForCodegen(AFTERUPGRADE_PROP.get(), value);
    }

    @Override
    public String getName()
    {
        return (java.lang.String) getFieldValueForCodegen(NAME_PROP.get());
    }

    @Override
    public void setName(String value)
    {
        setFieldValueForCodegen(NAME_PROP.get(), value);
    }

    @Override
    public Date getTimeTaken()
    {
        return (java.util.Date) getFieldValueForCodegen(TIMETAKEN_PROP.get());
    }

    @Override
    public void setTimeTaken(Date value)
    {
        setFieldValueForCodegen(TIMETAKEN_PROP.get(), value);
    }

    /**
     * Array properties are read with getFieldValue rather than the codegen variant used for scalar
     * columns, and the result is cast to the element array type.
     */
    @Override
    public UpgradeDBStorageSetColumn[] getUpgradeDBStorageSetColumns()
    {
        return (UpgradeDBStorageSetColumn[]) getFieldValue(UPGRADEDBSTORAGESETCOLUMNS_PROP.get());
    }

    @Override
    public void addToUpgradeDBStorageSetColumns(UpgradeDBStorageSetColumn element)
    {
        addArrayElement(UPGRADEDBSTORAGESETCOLUMNS_PROP.get(), element);
    }

    /**
     * The Key overload first turns the key into a bean through getBundle().loadBean and then
     * removes that bean. Both removal overloads therefore end in the same removeArrayElement call,
     * and this one depends on the current bundle being able to load the key.
     */
    @Override
    public void removeFromUpgradeDBStorageSetColumns(Key elementID)
    {
        removeArrayElement(UPGRADEDBSTORAGESETCOLUMNS_PROP.get(), getBundle().loadBean(elementID));
    }

    @Override
    public void removeFromUpgradeDBStorageSetColumns(UpgradeDBStorageSetColumn element)
    {
        removeArrayElement(UPGRADEDBSTORAGESETCOLUMNS_PROP.get(), element);
    }

    /**
     * Results follow the same pattern as the columns array: one ArrayPropertyInfoCache backs the
     * getter, the add method and both remove overloads.
     */
    @Override
    public UpgradeDBStorageSetResult[] getUpgradeDBStorageSetResults()
    {
        return (UpgradeDBStorageSetResult[]) getFieldValue(UPGRADEDBSTORAGESETRESULTS_PROP.get());
    }

    @Override
    public void addToUpgradeDBStorageSetResults(UpgradeDBStorageSetResult element)
    {
        addArrayElement(UPGRADEDBSTORAGESETRESULTS_PROP.get(), element);
    }

    @Override
    public void removeFromUpgradeDBStorageSetResults(Key elementID)
    {
        removeArrayElement(UPGRADEDBSTORAGESETRESULTS_PROP.get(), getBundle().loadBean(elementID));
    }

    @Override
    public void removeFromUpgradeDBStorageSetResults(UpgradeDBStorageSetResult element)
    {
        removeArrayElement(UPGRADEDBSTORAGESETRESULTS_PROP.get(), element);
    }

    @Override
    public UpgradeDBStorageSetType getUpgradeDBStorageSetType()
    {
        return (typekey.UpgradeDBStorageSetType) getFieldValueForCodegen(UPGRADEDBSTORAGESETTYPE_PROP.get());
    }

    @Override
    public void setUpgradeDBStorageSetType(UpgradeDBStorageSetType value)
    {
        setFieldValueForCodegen(UPGRADEDBSTORAGESETTYPE_PROP.get(), value);
    }

    /**
     * UPGRADEINSTANCE_PROP serves both the ID and the bean. This one-argument getFieldValue call
     * is cast to Key, while getUpgradeInstance passes true and casts to UpgradeInstance.
     */
    @Override
    public Key getUpgradeInstanceID()
    {
        return (Key) getFieldValue(UPGRADEINSTANCE_PROP.get());
    }

    @Override
    public UpgradeInstance getUpgradeInstance()
    {
        return (UpgradeInstance) getFieldValue(UPGRADEINSTANCE_PROP.get(), true);
    }

    /**
     * Writes with the same true flag that getUpgradeInstance reads with.
     */
    @Override
    public void setUpgradeInstance(UpgradeInstance value)
    {
        setFieldValue(UPGRADEINSTANCE_PROP.get(), value, true);
    }
    
    /**
     * Imported values take a separate path, mergeForeignKeyBean, onto the same link property
     * instead of setFieldValue.
     */
    @Override
    public void mergeImportedUpgradeInstance(UpgradeInstance value) {
        mergeForeignKeyBean(UPGRADEINSTANCE_PROP.get(), value);
    }
    
}
