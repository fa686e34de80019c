/*
 * Declares the contract for the upgrade-instance entity. It holds cached descriptors for the
 * timing and ID columns, the six version columns and six child collections, all tied to one entity
 * type reference, plus the accessors that UpgradeInstanceStub implements by passing those
 * descriptors to the bean proxy. The timing getters and setters are inherited from
 * TimedUpgraderObject, so only their descriptors appear here. The source and target versions are
 * each split into major, minor and platform integers.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradeRowCount;
import com.elnovio.pl.system.upgrader.UpgradeStep;
import com.elnovio.pl.system.upgrader.UpgradeTableRegistry;

import gw.entity.EntityName;

/**
 * Must name the same entity as the TYPE string below.
 */
@EntityName(name = "entity.UpgradeInstance")
public interface UpgradeInstanceStubI extends KeyableBean, TimedUpgraderObject {
	/**
	 * Implicitly public static final; every descriptor below takes it as its first argument, and
	 * Java rejects a simple-name forward reference to it, so it has to stay above them.
	 */
	EntityIntrinsicTypeReference<UpgradeInstance>	TYPE									= new EntityIntrinsicTypeReference<UpgradeInstance>(
																										"entity.UpgradeInstance");

	/**
	 * Declared for the timing columns, yet UpgradeInstanceStub serves those values through its
	 * TimedUpgraderObjectImpl delegate instead of reading these descriptors itself.
	 */
	public static final ColumnPropertyInfoCache		ENDTIME_PROP							= new ColumnPropertyInfoCache(TYPE,
																										"EndTime");
	public static final ColumnPropertyInfoCache		EXECDURATION_PROP						= new ColumnPropertyInfoCache(TYPE,
																										"ExecDuration");
	/**
	 * No getter for ID is declared in this interface; the descriptor only names the column.
	 */
	public static final ColumnPropertyInfoCache		ID_PROP									= new ColumnPropertyInfoCache(TYPE,
																										"ID");
	/**
	 * Each version descriptor is read through .get() by the matching getter and setter in
	 * UpgradeInstanceStub, which cast the stored value to Integer.
	 */
	public static final ColumnPropertyInfoCache		SOURCEMAJORVERSION_PROP					= new ColumnPropertyInfoCache(
																										TYPE, "SourceMajorVersion");
	public static final ColumnPropertyInfoCache		SOURCEMINORVERSION_PROP					= new ColumnPropertyInfoCache(
																										TYPE, "SourceMinorVersion");
	public static final ColumnPropertyInfoCache		SOURCEPLATFORMVERSION_PROP				= new ColumnPropertyInfoCache(
																										TYPE,
																										"SourcePlatformVersion");
	public static final ColumnPropertyInfoCache		STARTTIME_PROP							= new ColumnPropertyInfoCache(
																										TYPE, "StartTime");
	public static final ColumnPropertyInfoCache		TARGETMAJORVERSION_PROP					= new ColumnPropertyInfoCache(
																										TYPE, "TargetMajorVersion");
	public static final ColumnPropertyInfoCache		TARGETMINORVERSION_PROP					= new ColumnPropertyInfoCache(
																										TYPE, "TargetMinorVersion");
	public static final ColumnPropertyInfoCache		TARGETPLATFORMVERSION_PROP				= new ColumnPropertyInfoCache(
																										TYPE,
																										"TargetPlatformVersion");
	/**
	 * Collection descriptors are ArrayPropertyInfoCache instances, which the stub passes to
	 * getFieldValue, addArrayElement and removeArrayElement rather than to the codegen column
	 * accessors.
	 */
	public static final ArrayPropertyInfoCache		UPGRADEDBPARAMETERSETS_PROP				= new ArrayPropertyInfoCache(
																										TYPE, "UpgradeDBParameterSets");
	public static final ArrayPropertyInfoCache		UPGRADEDBSTORAGESETS_PROP				= new ArrayPropertyInfoCache(
																										TYPE, "UpgradeDBStorageSets");
	public static final ArrayPropertyInfoCache		UPGRADEPHASES_PROP						= new ArrayPropertyInfoCache(TYPE,
																										"UpgradePhases");
	public static final ArrayPropertyInfoCache		UPGRADEROWCOUNTS_PROP					= new ArrayPropertyInfoCache(TYPE,
																										"UpgradeRowCounts");
	public static final ArrayPropertyInfoCache		UPGRADESTEPS_PROP						= new ArrayPropertyInfoCache(TYPE,
																										"UpgradeSteps");
	public static final ArrayPropertyInfoCache		UPGRADETABLEREGISTRIES_PROP				= new ArrayPropertyInfoCache(TYPE,
																										"UpgradeTableRegistries");

	/**
	 * Boxed Integer, so a null stored value reaches the caller as null, and unboxing it would
	 * throw NullPointerException.
	 */
	public Integer getSourceMajorVersion();

	public void setSourceMajorVersion(Integer value);

	public Integer getSourceMinorVersion();

	public void setSourceMinorVersion(Integer value);

	public Integer getSourcePlatformVersion();

	public void setSourcePlatformVersion(Integer value);

	public Integer getTargetMajorVersion();

	public void setTargetMajorVersion(Integer value);

	public Integer getTargetMinorVersion();

	public void setTargetMinorVersion(Integer value);

	public Integer getTargetPlatformVersion();

	public void setTargetPlatformVersion(Integer value);

	public UpgradeDBParameterSet[] getUpgradeDBParameterSets();

	public void addToUpgradeDBParameterSets(UpgradeDBParameterSet value);

	/**
	 * Lets callers drop a child knowing only its key; the stub resolves the key through its bundle
	 * before removing the child.
	 */
	public void removeFromUpgradeDBParameterSets(Key key);

	public void removeFromUpgradeDBParameterSets(UpgradeDBParameterSet value);

	public UpgradeDBStorageSet[] getUpgradeDBStorageSets();

	public void addToUpgradeDBStorageSets(UpgradeDBStorageSet value);

	public void removeFromUpgradeDBStorageSets(Key key);

	public void removeFromUpgradeDBStorageSets(UpgradeDBStorageSet value);

	public UpgradePhase[] getUpgradePhases();

	public void addToUpgradePhases(UpgradePhase value);

	public void removeFromUpgradePhases(Key key);

	public void removeFromUpgradePhases(UpgradePhase value);

	public UpgradeRowCount[] getUpgradeRowCounts();

	public void addToUpgradeRowCounts(UpgradeRowCount value);

	public void removeFromUpgradeRowCounts(Key key);

	public void removeFromUpgradeRowCounts(UpgradeRowCount value);

	public UpgradeStep[] getUpgradeSteps();

	public void addToUpgradeSteps(UpgradeStep value);

	public void removeFromUpgradeSteps(Key key);

	public void removeFromUpgradeSteps(UpgradeStep value);

	public UpgradeTableRegistry[] getUpgradeTableRegistries();

	public void addToUpgradeTableRegistries(UpgradeTableRegistry value);

	public void removeFromUpgradeTableRegistries(Key key);

	public void removeFromUpgradeTableRegistries(UpgradeTableRegistry value);
}
