/*
 * Reads an Editable bean's update or create user through the dynamic property resolved for that
 * bean's intrinsic type, then casts the value to User.
 */
package com.elnovio.pl.system.entity.util;

import entity.Editable;

public class EditableUtil
{
  public static entity.User getUpdateUser(Editable bean)
  {
    return (entity.User)bean.getFieldValue((entity.Editable.UPDATEUSER_DYNPROP.get(bean.getIntrinsicType())));
  }

  public static entity.User getCreateUser(Editable bean)
  {
    return (entity.User) bean.getFieldValue((entity.Editable.CREATEUSER_DYNPROP.get(bean.getIntrinsicType())));
  }
}
