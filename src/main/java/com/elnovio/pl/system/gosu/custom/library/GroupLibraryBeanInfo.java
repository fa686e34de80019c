/*
 * Describes GroupLibrary to JavaBeans introspection, which Gosu reads to decide what to expose: no
 * properties and four method descriptors, built once in static fields and returned as the same
 * arrays on every call.
 */
package com.elnovio.pl.system.gosu.custom.library;

import entity.Group;
import entity.User;

import gw.lang.reflect.BeanInfoUtil;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Gosu uses this class to find out which methods are visible in Gosu.
 *
 */
public class GroupLibraryBeanInfo extends SimpleBeanInfo {
  private static final PropertyDescriptor[] PROPERTIES = new PropertyDescriptor[0];
  /**
   * Each descriptor pairs a GroupLibrary method name with the parameter names shown in Gosu and
   * their types, in matching order; a public method left out of this list is not described here.
   */
  private static final MethodDescriptor[] METHODS = {
      BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "getChildGroups", new String[]{"GroupParent"}, new Class[]{Group.class} ),
      BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "getMembershipGroups", new String[]{"_User"}, new Class[]{User.class} ),
      BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "isUserAMemberOfGroup", new String[]{"_Group", "_User"}, new Class[]{Group.class, User.class} ),
      BeanInfoUtil.buildMethodDescriptor( GroupLibrary.class, "getRootGroupId", new String[]{}, new Class[]{} )
  };

  public PropertyDescriptor[] getPropertyDescriptors() {
    return PROPERTIES;
  }

  public MethodDescriptor[] getMethodDescriptors() {
    return METHODS;
  }
}
