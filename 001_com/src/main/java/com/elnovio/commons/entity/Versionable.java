package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This public interface is implemented by all versioned business
 * objects, which provide methods for update conflict avoidance.
 */
@PublishInGosu
public interface Versionable extends Keyable {
  // CONSTANT
  public static final ColumnDynPropertyInfo BEANVERSION_DYNPROP = new ColumnDynPropertyInfo("BeanVersion");

  /**
   * Typed as ColumnDynPropertyInfo[] because every entry is a column, unlike EditableRetireable's
   * DynPropertyInfo[], which also holds link descriptors.
   */
  public static final ColumnDynPropertyInfo[] VERSIONABLE_FIELDS = new ColumnDynPropertyInfo[]{
    BEANVERSION_DYNPROP,
    PUBLICID_DYNPROP,
    ID_DYNPROP
  };

  /**
   * Boxed Integer and hidden from Gosu. The setter below is hidden too, so Gosu code cannot set
   * the version directly.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Integer getBeanVersion();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setBeanVersion(Integer version);

  /**
   * Touches this bean.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public void touch();

  /**
   * Touches this bean, but only for the purpose of locking it, e.g. for
   * a commit. This touch does not compute validation results.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public void touchToLockObject();

  /**
   * Touches this bean invoking invariant rules (aka touch rules) only.
   * This touch touches the bean without bumping up the bean version
   * and does not trigger any validation.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public void touchToFireRules();

  /**
   * Touches this bean invoking invariant rules like "touch()",
   * but without validating the bean.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public void touchWithoutValidation();
}
