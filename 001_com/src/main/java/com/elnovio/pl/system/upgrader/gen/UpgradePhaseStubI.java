/*
 * Defines the UpgradePhase entity's contract: a phase type, a link to an UpgradeInstance, and
 * three child arrays of custom statements, encrypt steps and version triggers. It also takes the
 * start, end and duration fields from TimedUpgraderObject. The constants are property descriptors,
 * each bound to TYPE and a property name, and UpgradePhaseStub hands them to its proxy helpers on
 * every read and write. Column, typekey, link and array properties each use their own descriptor
 * class, which matches the helper the implementation calls for them.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.typelist.tl.UpgradeExecutionTimeType;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeCustomStatement;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradePhase")
public interface UpgradePhaseStubI extends KeyableBean, TimedUpgraderObject
{
  /**
   * TYPE must stay declared above the descriptors, because each of their initializers reads it.
   */
  public static final EntityIntrinsicTypeReference<UpgradePhase> TYPE = new EntityIntrinsicTypeReference<UpgradePhase>("entity.UpgradePhase");
  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final ColumnPropertyInfoCache EXECDURATION_PROP = new ColumnPropertyInfoCache(TYPE, "ExecDuration");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * This uses a typekey descriptor rather than a column one. The implementation still reads it
   * through the generic field path and casts the value to the typelist class.
   */
  public static final TypekeyPropertyInfoCache PHASETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "PhaseType");
  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * Array descriptors back the get, addTo and removeFrom methods declared below. Their names must
   * match the entity's array properties exactly.
   */
  public static final ArrayPropertyInfoCache UPGRADECUSTOMSTATEMENTS_PROP = new ArrayPropertyInfoCache(TYPE, "UpgradeCustomStatements");
  public static final ArrayPropertyInfoCache UPGRADEENCRYPTSTEPS_PROP = new ArrayPropertyInfoCache(TYPE, "UpgradeEncryptSteps");
  public static final LinkPropertyInfoCache UPGRADEINSTANCE_PROP = new LinkPropertyInfoCache(TYPE, "UpgradeInstance");
  public static final ArrayPropertyInfoCache UPGRADEVERSIONTRIGGERS_PROP = new ArrayPropertyInfoCache(TYPE, "UpgradeVersionTriggers");


  public abstract UpgradeExecutionTimeType getPhaseType();

  public abstract void setPhaseType(UpgradeExecutionTimeType phaseType);

  /**
   * Returns only the key of the link. getUpgradeInstance returns the bean for the same link.
   */
  public abstract Key getUpgradeInstanceID();

  public abstract UpgradeInstance getUpgradeInstance();

  public abstract void setUpgradeInstance(UpgradeInstance upgradeInstance);

  public abstract UpgradeCustomStatement[] getUpgradeCustomStatements();

  public abstract void addToUpgradeCustomStatements(UpgradeCustomStatement element);

  /**
   * Each array has two removal forms: one by Key, which the implementation first resolves to a
   * bean through the bundle, and one by the element itself.
   */
  public abstract void removeFromUpgradeCustomStatements(Key elementID);

  public abstract void removeFromUpgradeCustomStatements(UpgradeCustomStatement element);

  public abstract UpgradeEncryptStep[] getUpgradeEncryptSteps();

  public abstract void addToUpgradeEncryptSteps(UpgradeEncryptStep element);

  public abstract void removeFromUpgradeEncryptSteps(Key elementID);

  public abstract void removeFromUpgradeEncryptSteps(UpgradeEncryptStep element);

  public abstract UpgradeVersionTrigger[] getUpgradeVersionTriggers();

  public abstract void addToUpgradeVersionTriggers(UpgradeVersionTrigger element);

  public abstract void removeFromUpgradeVersionTriggers(Key elementID);

  public abstract void removeFromUpgradeVersionTriggers(UpgradeVersionTrigger element);

}
