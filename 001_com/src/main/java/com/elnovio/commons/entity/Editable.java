package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;

/**
 * This public interface is implemented by all editable business objects.
 */
@PublishInGosu
public interface Editable extends Versionable {
  /**
   * Create and update times are plain columns. The two user fields below are links, which is why
   * they use LinkDynPropertyInfo and return Key.
   */
  public static final ColumnDynPropertyInfo CREATETIME_DYNPROP = new ColumnDynPropertyInfo("CreateTime");
  public static final ColumnDynPropertyInfo UPDATETIME_DYNPROP = new ColumnDynPropertyInfo("UpdateTime");

  public static final LinkDynPropertyInfo CREATEUSER_DYNPROP = new LinkDynPropertyInfo("CreateUserID");
  public static final LinkDynPropertyInfo UPDATEUSER_DYNPROP = new LinkDynPropertyInfo("UpdateUserID");

  @Scriptable
  public Date getCreateTime();

  @Scriptable
  public void setCreateTime(Date time);

  /**
   * Hidden from Gosu and returns a Key rather than a bean. Same for getUpdateUserID.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public Key getCreateUserID();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public void setCreateUserID(Key id);

  @Scriptable
  public Date getUpdateTime();

  @Scriptable
  public void setUpdateTime(Date time);

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public Key getUpdateUserID();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public void setUpdateUserID(Key id);
}
