package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import typekey.UpgradeDBStorageSetType;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;
import com.elnovio.pl.system.upgrader.UpgradeInstance;

import gw.entity.EntityName;

import java.util.Date;

/**
 * This is the generated declaration for UpgradeDBStorageSet.
 */
@SuppressWarnings("java:S116")
@EntityName(name="entity.UpgradeDBStorageSet")
public interface UpgradeDBStorageSetStubI extends KeyableBean
{
    /**
     * Declared first because each property cache below takes TYPE as its owner, and interface
     * constants initialize in textual order.
     */
    public static final EntityIntrinsicTypeReference<UpgradeDBStorageSet> TYPE
        = new EntityIntrinsicTypeReference<UpgradeDBStorageSet>("entity.UpgradeDBStorageSet");
    /**
     * The getter for this Boolean column is named isAfterUpgrade rather than getAfterUpgrade.
     * Being boxed, it can return null.
     */
    public static final ColumnPropertyInfoCache AFTERUPGRADE_PROP
        = new ColumnPropertyInfoCache(TYPE, "AfterUpgrade");
    public static final ColumnPropertyInfoCache ID_PROP
        = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache NAME_PROP
        = new ColumnPropertyInfoCache(TYPE, "Name");
    /**
     * TimeTaken is stored as a Date, not as a numeric duration.
     */
    public static final ColumnPropertyInfoCache TIMETAKEN_PROP
        = new ColumnPropertyInfoCache(TYPE, "TimeTaken");
    /**
     * An array property, so it has no setter. Elements are changed one at a time through
     * addToUpgradeDBStorageSetColumns and removeFromUpgradeDBStorageSetColumns.
     */
    public static final ArrayPropertyInfoCache UPGRADEDBSTORAGESETCOLUMNS_PROP
        = new ArrayPropertyInfoCache(TYPE, "UpgradeDBStorageSetColumns");
    /**
     * Handled the same way as the columns array: elements are added and removed one at a time, and
     * the whole array is only read.
     */
    public static final ArrayPropertyInfoCache UPGRADEDBSTORAGESETRESULTS_PROP
        = new ArrayPropertyInfoCache(TYPE, "UpgradeDBStorageSetResults");
    /**
     * A typekey property, so its value is an UpgradeDBStorageSetType typelist key rather than a
     * raw column value.
     */
    public static final TypekeyPropertyInfoCache UPGRADEDBSTORAGESETTYPE_PROP
        = new TypekeyPropertyInfoCache(TYPE, "UpgradeDBStorageSetType");
    /**
     * A link property. It backs both getUpgradeInstanceID, which returns the Key, and
     * getUpgradeInstance, which returns the bean.
     */
    public static final LinkPropertyInfoCache UPGRADEINSTANCE_PROP
        = new LinkPropertyInfoCache(TYPE, "UpgradeInstance");

    /**
     * The value of the {@code AfterUpgrade} field on this entity.
     *
     * @return value of the {@code AfterUpgrade} field.
     */
    public Boolean isAfterUpgrade();

    /**
     * The value of the {@code AfterUpgrade} field on this entity.
     */
    public void setAfterUpgrade(Boolean value);

    /**
     * The value of the {@code Name} field on this entity.
     *
     * @return value of the {@code Name} field.
     */
    public String getName();

    /**
     * The value of the {@code Name} field on this entity.
     */
    public void setName(String value);

    /**
     * The value of the {@code TimeTaken} field on this entity.
     *
     * @return value of the {@code TimeTaken} field.
     */
    public Date getTimeTaken();

    /**
     * The value of the {@code TimeTaken} field on this entity.
     */
    public void setTimeTaken(Date value);

    /**
     * The value of the {@code UpgradeDBStorageSetType} field on this entity.
     */
    public UpgradeDBStorageSetType getUpgradeDBStorageSetType();

    /**
     * The value of the {@code UpgradeDBStorageSetType} field on this entity.
     */
    public void setUpgradeDBStorageSetType(UpgradeDBStorageSetType value);

    /**
     * The key identifying the linked {@code UpgradeInstance}.
     */
    public Key getUpgradeInstanceID();

    /**
     * The value of the {@code UpgradeInstance} field on this entity.
     */
    public UpgradeInstance getUpgradeInstance();

    /**
     * The value of the {@code UpgradeInstance} field on this entity.
     */
    public void setUpgradeInstance(UpgradeInstance value);
    /**
     * Separate from setUpgradeInstance. In UpgradeDBStorageSetStub this goes through
     * mergeForeignKeyBean instead of setFieldValue.
     */
    public void mergeImportedUpgradeInstance(UpgradeInstance value);


    /**
     * Get the array containing the set of {@code UpgradeDBStorageSetColumn} elements.
     *
     * @return the current array.
     */
    public UpgradeDBStorageSetColumn[] getUpgradeDBStorageSetColumns();

    /**
     * Add a single {@code UpgradeDBStorageSetColumn} to the array.
     */
    public void addToUpgradeDBStorageSetColumns(UpgradeDBStorageSetColumn element);

    /**
     * Remove a single {@code UpgradeDBStorageSetColumn} from the array based on its ID.
     */
    public void removeFromUpgradeDBStorageSetColumns(Key elementID);

    /**
     * Remove a single {@code UpgradeDBStorageSetColumn} from the array.
     */
    public void removeFromUpgradeDBStorageSetColumns(UpgradeDBStorageSetColumn element);

    /**
     * Get the array containing the set of {@code UpgradeDBStorageSetResult} elements.
     *
     * @return the current array.
     */
    public UpgradeDBStorageSetResult[] getUpgradeDBStorageSetResults();

    /**
     * Add a single {@code UpgradeDBStorageSetResult} to the array.
     */
    public void addToUpgradeDBStorageSetResults(UpgradeDBStorageSetResult element);

    /**
     * Remove a single {@code UpgradeDBStorageSetResult} from the array based on its ID.
     */
    public void removeFromUpgradeDBStorageSetResults(Key elementID);

    /**
     * Remove a single {@code UpgradeDBStorageSetResult} from the array.
     */
    public void removeFromUpgradeDBStorageSetResults(UpgradeDBStorageSetResult element);

}
