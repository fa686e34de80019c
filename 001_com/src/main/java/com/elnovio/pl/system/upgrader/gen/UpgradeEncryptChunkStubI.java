package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;

import gw.entity.EntityName;

/**
 * This is the generated declaration for UpgradeEncryptChunk.
 */
@SuppressWarnings("java:S116")
@EntityName(name="entity.UpgradeEncryptChunk")
public interface UpgradeEncryptChunkStubI extends KeyableBean, TimedUpgraderObject
{
    /**
     * Declared first because every property cache below is built from TYPE, and constants
     * initialize in textual order.
     */
    public static final EntityIntrinsicTypeReference<UpgradeEncryptChunk> TYPE
        = new EntityIntrinsicTypeReference<UpgradeEncryptChunk>("entity.UpgradeEncryptChunk");
    public static final ColumnPropertyInfoCache CHUNKSIZE_PROP
        = new ColumnPropertyInfoCache(TYPE, "ChunkSize");
    /**
     * EndTime, ExecDuration and StartTime get property caches here, but their accessors are
     * inherited from TimedUpgraderObject, which this interface extends.
     */
    public static final ColumnPropertyInfoCache ENDTIME_PROP
        = new ColumnPropertyInfoCache(TYPE, "EndTime");
    public static final ColumnPropertyInfoCache EXECDURATION_PROP
        = new ColumnPropertyInfoCache(TYPE, "ExecDuration");
    public static final ColumnPropertyInfoCache ID_PROP
        = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache STARTTIME_PROP
        = new ColumnPropertyInfoCache(TYPE, "StartTime");
    /**
     * Links each chunk to a single step. The step side lists its chunks through its
     * UpgradeEncryptChunks array.
     */
    public static final LinkPropertyInfoCache UPGRADEENCRYPTSTEP_PROP
        = new LinkPropertyInfoCache(TYPE, "UpgradeEncryptStep");

    /**
     * The value of the {@code ChunkSize} field on this entity.
     *
     * @return value of the {@code ChunkSize} field.
     */
    public Integer getChunkSize();

    /**
     * The value of the {@code ChunkSize} field on this entity.
     */
    public void setChunkSize(Integer value);

    /**
     * The key identifying the linked {@code UpgradeEncryptStep}.
     */
    public Key getUpgradeEncryptStepID();

    /**
     * The value of the {@code UpgradeEncryptStep} field on this entity.
     */
    public UpgradeEncryptStep getUpgradeEncryptStep();

    /**
     * The value of the {@code UpgradeEncryptStep} field on this entity.
     */
    public void setUpgradeEncryptStep(UpgradeEncryptStep value);

}
