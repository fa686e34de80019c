/*
 * Describes GroupLibrary to the Gosu type system as a bean with no properties and four methods,
 * each built by BeanInfoUtil from the method name, the parameter names exposed to scripts and the
 * parameter classes.
 */
package com.elnovio.pl.system.gosu.custom.library;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.lang.reflect.BeanInfoUtil;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class GroupLibraryBeanInfo extends SimpleBeanInfo
{
  private static final PropertyDescriptor[] PROPERTIES = new PropertyDescriptor[]{};

  /**
   * Each name and class array has to match a GroupLibrary method signature, since the descriptor
   * is built from the method name and parameter classes; the string arrays give the parameter
   * names shown to script callers, and getRootGroupId takes none.
   */
  private static final MethodDescriptor[] METHODS = new MethodDescriptor[]{
    BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "getChildGroups", new String[]{"GroupParent"}, new Class[]{GroupBase.class} ),
    BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "getMembershipGroups", new String[]{"_User"}, new Class[]{UserBase.class} ),
    BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "isUserAMemberOfGroup", new String[]{"_Group", "_User"}, new Class[]{GroupBase.class, UserBase.class} ),
    BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "getRootGroupId", new String[]{}, new Class[]{} )
  };

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return PROPERTIES;
  }

  public MethodDescriptor[] getMethodDescriptors()
  {
    return METHODS;
  }
}
