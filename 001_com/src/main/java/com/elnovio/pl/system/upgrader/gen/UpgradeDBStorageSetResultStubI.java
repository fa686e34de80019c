package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;

import gw.entity.EntityName;

/**
 * This is the generated declaration for UpgradeDBStorageSetResult.
 */
@SuppressWarnings("java:S116")
@EntityName(name="entity.UpgradeDBStorageSetResult")
public interface UpgradeDBStorageSetResultStubI extends KeyableBean
{
    public static final EntityIntrinsicTypeReference<UpgradeDBStorageSetResult> TYPE
        = new EntityIntrinsicTypeReference<UpgradeDBStorageSetResult>("entity.UpgradeDBStorageSetResult");
    public static final ColumnPropertyInfoCache COLUMNORDER_PROP
        = new ColumnPropertyInfoCache(TYPE, "ColumnOrder");
    /**
     * ID has a property cache like any other column, but no getter or setter of its own is
     * declared here.
     */
    public static final ColumnPropertyInfoCache ID_PROP
        = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache ROWORDER_PROP
        = new ColumnPropertyInfoCache(TYPE, "RowOrder");
    /**
     * A link property rather than a plain column, so it is exposed both as a Key through
     * getUpgradeDBStorageSetID and as a bean through getUpgradeDBStorageSet.
     */
    public static final LinkPropertyInfoCache UPGRADEDBSTORAGESET_PROP
        = new LinkPropertyInfoCache(TYPE, "UpgradeDBStorageSet");
    public static final ColumnPropertyInfoCache VALUE_PROP
        = new ColumnPropertyInfoCache(TYPE, "Value");

    /**
     * The value of the {@code ColumnOrder} field on this entity.
     *
     * @return value of the {@code ColumnOrder} field.
     */
    public Integer getColumnOrder();

    /**
     * The value of the {@code ColumnOrder} field on this entity.
     */
    public void setColumnOrder(Integer value);

    /**
     * The value of the {@code RowOrder} field on this entity.
     *
     * @return value of the {@code RowOrder} field.
     */
    public Integer getRowOrder();

    /**
     * The value of the {@code RowOrder} field on this entity.
     */
    public void setRowOrder(Integer value);

    /**
     * The key identifying the linked {@code UpgradeDBStorageSet}.
     */
    public Key getUpgradeDBStorageSetID();

    /**
     * The value of the {@code UpgradeDBStorageSet} field on this entity.
     */
    public UpgradeDBStorageSet getUpgradeDBStorageSet();

    /**
     * The value of the {@code UpgradeDBStorageSet} field on this entity.
     */
    public void setUpgradeDBStorageSet(UpgradeDBStorageSet value);
    /**
     * Kept apart from setUpgradeDBStorageSet. The matching method on UpgradeDBStorageSetStub goes
     * through mergeForeignKeyBean instead of setFieldValue.
     */
    public void mergeImportedUpgradeDBStorageSet(UpgradeDBStorageSet value);

    /**
     * The value of the {@code Value} field on this entity.
     *
     * @return value of the {@code Value} field.
     */
    public String getValue();

    /**
     * The value of the {@code Value} field on this entity.
     */
    public void setValue(String value);

}
