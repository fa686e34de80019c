/*
 * Describes PLSharedAction to Gosu as a bean with no properties and a fixed list of method
 * descriptors. getMethodDescriptors builds the list once and caches it in a static array. Each
 * entry names a PLSharedAction method together with the parameter names scripts see and the
 * parameter classes it takes.
 */
package com.elnovio.pl.system.gosu;

import entity.Activity;
import entity.Contact;
import entity.Editable;

import gw.entity.TypeKey;
import gw.lang.reflect.BeanInfoUtil;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gosu BeanInfo class for the PLSharedAction class.
 */
public class PLSharedActionBeanInfo extends SimpleBeanInfo
{
  /**
   * Empty, so no PLSharedAction getters are exposed as properties.
   */
  private static PropertyDescriptor[] PROPERTIES = new PropertyDescriptor[] {};

  /**
   * Shared by all instances; filled on the first getMethodDescriptors call and returned as-is
   * afterwards.
   */
  private static MethodDescriptor[] g_methods = null;

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    return PROPERTIES;
  }

  @Override
  public MethodDescriptor[] getMethodDescriptors() {
    // Later calls return the same array object, so a caller that changes an element changes it for
    // every other caller too.
    if (g_methods != null) return g_methods;
    
    List<MethodDescriptor> descriptors = new ArrayList<MethodDescriptor>();
    // The first five entries go through buildHiddenMethodDescriptor and the rest through
    // buildScriptableDeprecatedMethodDescriptor. Script-facing names can differ from the Java
    // ones, for example value and strFormat appear here as number and format.
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "formatNumber", new String[]{"number", "format"}, new Class[]{Double.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "formatDate", new String[]{"date", "format"}, new Class[]{Date.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "formatTime", new String[]{"date", "format"}, new Class[]{Date.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "convertNulls", new String[]{"value", "intendedClass"}, new Class[]{Object.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "getNow", new String[] {}, new Class[] {}));
       
    // Each Class array repeats the declared parameter types of the PLSharedAction method, for
    // example Editable here. Renaming a method or changing its signature there means changing the
    // matching entry here.
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getLastTouchedByUser", new String[]{"editableBean"}, new Class[]{Editable.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getLastUpdateTime", new String[]{"editableBean"}, new Class[]{Editable.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityUpdatedOrEscalatedValue", new String[]{"activity"}, new Class[]{Activity.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityUpdatedValue", new String[]{"activity"}, new Class[]{Activity.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityEscalatedValue", new String[]{"activity"}, new Class[]{Activity.class}));
    // The first parameter is a Date escalation date in PLSharedAction but is exposed to scripts
    // under the name "row".
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityRowEscalatedValue", new String[]{"row", "status"}, new Class[]{Date.class, TypeKey.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getActivityStatus", new String[]{"activity"}, new Class[]{Activity.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getContactCompany", new String[]{"contact"}, new Class[]{Contact.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getContactPrimaryAddress", new String[]{"contact"}, new Class[]{Contact.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getContactPrimaryPhone", new String[]{"contact"}, new Class[]{Contact.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getPrimaryPhoneNumber", new String[]{"type", "workPhone", "homePhone", "cellPhone"}, new Class[]{TypeKey.class, String.class, String.class, String.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "constructAddress", new String[]{"address1", "address2", "address3", "city", "state", "postalCode"}, new Class[]{String.class, String.class, String.class, String.class, TypeKey.class, String.class} ));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getCurrentUser", new String[]{}, new Class[]{}));
    // getTemplate is listed like the others, although PLSharedAction always throws
    // UnsupportedOperationException from it.
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getTemplate", new String[]{"configRelativeFolder", "templateName"}, new Class[]{String.class, String.class}));

    // 19 descriptors in all, one for each public method of PLSharedAction.
    g_methods = new MethodDescriptor[descriptors.size()];
    descriptors.toArray(g_methods);
    return g_methods;
  }

}
