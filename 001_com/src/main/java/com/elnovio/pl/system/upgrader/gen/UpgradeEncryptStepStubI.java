/*
 * Describes the stored shape of an upgrader encrypt-step record. Its column, array and link
 * properties are published as cached property descriptors, each tied to one entity type reference,
 * and matching accessors are declared for implementers. The timing values come from
 * TimedUpgraderObject rather than from getters declared here, though their descriptors are listed
 * with the rest.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.UpgradePhase;

import gw.entity.EntityName;

/**
 * The entity name given here matches the string passed to TYPE, so both refer to the same entity.
 */
@EntityName(name = "entity.UpgradeEncryptStep")
public interface UpgradeEncryptStepStubI extends KeyableBean, TimedUpgraderObject {
	/**
	 * Interface fields are implicitly public static final, so TYPE is a shared constant even
	 * without modifiers; every descriptor below takes it as its first argument, and Java rejects a
	 * simple-name forward reference to it, so it has to stay first.
	 */
	EntityIntrinsicTypeReference<UpgradeEncryptStep>	TYPE							= new EntityIntrinsicTypeReference<UpgradeEncryptStep>(
																								"entity.UpgradeEncryptStep");

	public static final ColumnPropertyInfoCache			AFFECTEDROWCOUNT_PROP			= new ColumnPropertyInfoCache(
																								TYPE, "AffectedRowCount");
	public static final ColumnPropertyInfoCache			COLUMNSTODECRYPT_PROP			= new ColumnPropertyInfoCache(
																								TYPE, "ColumnsToDecrypt");
	public static final ColumnPropertyInfoCache			COLUMNSTOENCRYPT_PROP			= new ColumnPropertyInfoCache(
																								TYPE, "ColumnsToEncrypt");
	public static final ColumnPropertyInfoCache			ENDTIME_PROP					= new ColumnPropertyInfoCache(
																								TYPE, "EndTime");
	public static final ColumnPropertyInfoCache			EXECDURATION_PROP				= new ColumnPropertyInfoCache(
																								TYPE, "ExecDuration");
	public static final ColumnPropertyInfoCache			ID_PROP							= new ColumnPropertyInfoCache(
																								TYPE, "ID");
	public static final ColumnPropertyInfoCache			SELECTSTMT_PROP					= new ColumnPropertyInfoCache(
																								TYPE, "SelectStmt");
	/**
	 * Keep this string and the getSizeOfTimedChuck/setSizeOfTimedChuck names spelled alike; the
	 * descriptor is identified only by the text passed here.
	 */
	public static final ColumnPropertyInfoCache			SIZEOFTIMEDCHUCK_PROP			= new ColumnPropertyInfoCache(
																								TYPE, "SizeOfTimedChuck");
	public static final ColumnPropertyInfoCache			STARTTIME_PROP					= new ColumnPropertyInfoCache(
																								TYPE, "StartTime");
	public static final ColumnPropertyInfoCache			TABLENAME_PROP					= new ColumnPropertyInfoCache(
																								TYPE, "TableName");
	public static final ColumnPropertyInfoCache			UPDATESTMT_PROP					= new ColumnPropertyInfoCache(
																								TYPE, "UpdateStmt");
	/**
	 * Chunks and the owning phase use array and link descriptor kinds rather than column
	 * descriptors, so an implementation treats them as a collection and a reference, not as plain
	 * values.
	 */
	public static final ArrayPropertyInfoCache			UPGRADEENCRYPTCHUNKS_PROP		= new ArrayPropertyInfoCache(
																								TYPE, "UpgradeEncryptChunks");
	public static final LinkPropertyInfoCache			UPGRADEPHASE_PROP				= new LinkPropertyInfoCache(TYPE,
																								"UpgradePhase");

	public Integer getAffectedRowCount();

	public void setAffectedRowCount(Integer value);

	public String getColumnsToDecrypt();

	public void setColumnsToDecrypt(String value);

	public String getColumnsToEncrypt();

	public void setColumnsToEncrypt(String value);

	public String getSelectStmt();

	public void setSelectStmt(String value);

	public Integer getSizeOfTimedChuck();

	public void setSizeOfTimedChuck(Integer value);

	public String getTableName();

	public void setTableName(String value);

	public String getUpdateStmt();

	public void setUpdateStmt(String value);

	/**
	 * Returns only the key of the owning phase, while getUpgradePhase returns the phase bean; no
	 * ID setter is declared, so the link is changed through setUpgradePhase.
	 */
	public Key getUpgradePhaseID();

	public UpgradePhase getUpgradePhase();

	public void setUpgradePhase(UpgradePhase value);

	public UpgradeEncryptChunk[] getUpgradeEncryptChunks();

	public void addToUpgradeEncryptChunks(UpgradeEncryptChunk value);

	/**
	 * In the stub pattern shown for UpgradeInstance, removal by key loads the element from the
	 * bean's bundle and then removes it exactly as removal by element does.
	 */
	public void removeFromUpgradeEncryptChunks(Key key);

	public void removeFromUpgradeEncryptChunks(UpgradeEncryptChunk value);
}
