package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.DynPropertyInfo;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.pl.persistence.core.Key;

/**
 * This public interface is implemented by all objects which have IDs.
 */
@PublishInGosu
public interface Keyable extends Sourceable {
  public static final ColumnDynPropertyInfo ID_DYNPROP = new ColumnDynPropertyInfo("ID");

  /**
   * PublicID comes before ID, the same tail order used by VERSIONABLE_FIELDS and
   * EDITABLE_RETIREABLE_FIELDS.
   */
  public static final DynPropertyInfo[] KEYABLE_FIELDS = new DynPropertyInfo[]{
    PUBLICID_DYNPROP,
    ID_DYNPROP
  };

  /**
   * getId is exposed to Gosu and getID is hidden. Both return the Key.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public Key getId();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public Key getID();
}
