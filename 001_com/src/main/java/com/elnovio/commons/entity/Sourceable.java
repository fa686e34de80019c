package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This public interface is implemented by all objects which have a public ID.
 */
@PublishInGosu
public interface Sourceable {
  /**
   * Declared here at the base of the hierarchy, so Keyable, Versionable and EditableRetireable can
   * list it in their field arrays.
   */
  public static final ColumnDynPropertyInfo PUBLICID_DYNPROP = new ColumnDynPropertyInfo("PublicID");

  @Scriptable( ScriptabilityModifier.ALL )
  public String getPublicID();

  @Scriptable( ScriptabilityModifier.ALL )
  public void setPublicID(String publicID);

  /**
   * @return true if this object was imported at some point in the past
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public boolean isNewlyImported();

  public void setNewlyImported(boolean newlyImported);
}
