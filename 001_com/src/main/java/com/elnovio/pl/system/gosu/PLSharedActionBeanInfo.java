/*
 * Describes the bean-info for PLSharedAction: no properties and a fixed list of method
 * descriptors. The method list is built on the first getMethodDescriptors call and kept in a
 * static field, so later calls from any instance return that same array. Each descriptor pairs a
 * method name with parameter names and parameter classes, which must agree in count and order with
 * the real method's signature.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.entity.EditableBean;

import gw.entity.TypeKey;
import gw.lang.reflect.BeanInfoUtil;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PLSharedActionBeanInfo extends SimpleBeanInfo
{
  /**
   * Shared zero-length array: every instance reports no properties and gets back this same object.
   */
  private static PropertyDescriptor[] PROPERTIES = new PropertyDescriptor[]{};
  /**
   * Lazily filled cache of the method list; null means it has not been built yet.
   */
  private static MethodDescriptor[] g_methods = null;

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return PROPERTIES;
  }

  /**
   * Builds the list once and caches it, so the descriptor builders run only on the first call that
   * sees g_methods as null. Each entry passes two parallel arrays, names and classes; for example,
   * formatNumber has "number" matched to Double and "format" matched to String.
   */
  public MethodDescriptor[] getMethodDescriptors()
  {
    if (g_methods != null)
    {
      return g_methods;
    }
    // Collects 5 descriptors from the hidden builder, followed by 14 from the
    // scriptable-deprecated builder, in the order listed.
    List descriptors = new ArrayList();
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "formatNumber", new String[]{"number", "format"}, new Class[] {Double.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "formatDate", new String[]{"date", "format"}, new Class[] {Date.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "formatTime", new String[]{"date", "format"}, new Class[] {Date.class, String.class}));
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "convertNulls", new String[]{"value", "intendedClass"}, new Class[] {Object.class, String.class}));
    // Methods with no parameters pass empty name and class arrays, not null.
    descriptors.add(BeanInfoUtil.buildHiddenMethodDescriptor(PLSharedAction.class, "getNow", new String[]{}, new Class[] {}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getLastTouchedByUser", new String[]{"editableBean"}, new Class[] {EditableBean.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getLastUpdateTime", new String[]{"editableBean"}, new Class[] {EditableBean.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityUpdatedOrEscalatedValue", new String[]{"activity"}, new Class[] {ActivityBase.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityUpdatedValue", new String[]{"activity"}, new Class[] {ActivityBase.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityEscalatedValue", new String[]{"activity"}, new Class[] {ActivityBase.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "activityRowEscalatedValue", new String[]{"row", "status"}, new Class[] {Date.class, TypeKey.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getActivityStatus", new String[]{"activity"}, new Class[] {ActivityBase.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getContactCompany", new String[]{"contact"}, new Class[] {Contact.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getContactPrimaryAddress", new String[]{"contact"}, new Class[] {Contact.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getContactPrimaryPhone", new String[]{"contact"}, new Class[] {Contact.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getPrimaryPhoneNumber", new String[]{"type", "workPhone", "homePhone", "cellPhone"}, new Class[] {TypeKey.class, String.class, String.class, String.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "constructAddress", new String[]{"address1", "address2", "address3", "city", "state", "postalCode"}, new Class[] {String.class, String.class, String.class, String.class, TypeKey.class, String.class}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getCurrentUser", new String[]{}, new Class[] {}));
    descriptors.add(BeanInfoUtil.buildScriptableDeprecatedMethodDescriptor(PLSharedAction.class, "getTemplate", new String[]{"configRelativeFolder", "templateName"}, new Class[] {String.class, String.class}));
    // The array is sized to the list first, so toArray fills it in place and the cached array
    // keeps exactly these 19 entries.
    g_methods = new MethodDescriptor[descriptors.size()];
    descriptors.toArray(g_methods);
    return g_methods;
  }

}
