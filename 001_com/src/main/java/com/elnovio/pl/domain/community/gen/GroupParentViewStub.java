/*
 * Exposes a group and its parent as a keyed bean, with every accessor reading or writing one of
 * the two link properties declared in GroupParentViewStubI. Each link has a raw Key form, a bean
 * form and a merge hook.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class GroupParentViewStub extends AbstractKeyableBeanProxy
      implements GroupParentViewStubI {

  @Override
  public Key getGroupID() {
    return (Key) getFieldValue(GROUP_PROP.get());
  }

  @Override
  public void setGroupID( Key value ) {
    setFieldValue(GROUP_PROP.get(), value);
  }

  /**
   * Reads the same GROUP_PROP as getGroupID but passes true and casts to GroupBase, giving the
   * linked bean instead of its Key. Because both forms share one property, setGroupID and setGroup
   * overwrite each other.
   */
  @Override
  public GroupBase getGroup() {
    return (GroupBase) getFieldValue(GROUP_PROP.get(), true);
  }

  @Override
  public void setGroup( GroupBase value ) {
    setFieldValue(GROUP_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedGroup( GroupBase value ) {
    mergeForeignKeyBean( GROUP_PROP.get(), value );
  }

  @Override
  public Key getParentID() {
    return (Key) getFieldValue(PARENT_PROP.get());
  }

  @Override
  public void setParentID( Key value ) {
    setFieldValue(PARENT_PROP.get(), value);
  }

  /**
   * Parent mirrors Group: the Key and bean accessors share PARENT_PROP, so the last write through
   * either form is the one read back.
   */
  @Override
  public GroupBase getParent() {
    return (GroupBase) getFieldValue(PARENT_PROP.get(), true);
  }

  @Override
  public void setParent( GroupBase value ) {
    setFieldValue(PARENT_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedParent( GroupBase value ) {
    mergeForeignKeyBean( PARENT_PROP.get(), value );
  }

}
