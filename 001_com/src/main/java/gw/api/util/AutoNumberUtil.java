package gw.api.util;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

/**
 * Utility methods for auto-numbering beans within an array of siblings.
 */
@PublishInGosu
public class AutoNumberUtil {

  /**
   * Sets AutoNumberProperty on the bean to one more than the largest value among its siblings.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void autoNumber(KeyableBean beanToAutoNumber, String autoNumberProperty, KeyableBean owner, String arrayProperty) {
    // Both property names are looked up on the respective bean's type, then the IPropertyInfo
    // overload does the work.
    autoNumber(beanToAutoNumber, beanToAutoNumber.getIntrinsicType().getTypeInfo().getProperty(autoNumberProperty), owner, owner.getIntrinsicType().getTypeInfo().getProperty(arrayProperty));
  }

  /**
   * Sets AutoNumberProperty on the bean to one more than the largest value among its siblings.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void autoNumber(KeyableBean beanToAutoNumber, IPropertyInfo autoNumberProperty, KeyableBean owner, IPropertyInfo arrayProperty) {
    // The array property's value must be a KeyableBean[]; otherwise the cast fails.
    KeyableBean[] arrayContents = (KeyableBean[]) arrayProperty.getAccessor().getValue(owner);
    autoNumber(beanToAutoNumber, autoNumberProperty, owner, arrayContents);
  }

  /**
   * Sets AutoNumberProperty on the bean to one more than the largest value among its siblings.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void autoNumber(KeyableBean beanToAutoNumber, IPropertyInfo autoNumberProperty, KeyableBean owner, KeyableBean[] arrayContents) {
    // Starting at 0 makes the result at least 1: no siblings, all-null values or all-negative
    // values give 1.
    int currentMax = 0;
    for (KeyableBean sibling : arrayContents) {
      // Each sibling's value must be an Integer or null, and nulls are ignored. Siblings 3, null
      // and 7 give 8. If beanToAutoNumber is already in the array, its own current value counts
      // too.
      Integer siblingValue = (Integer) autoNumberProperty.getAccessor().getValue(sibling);
      if (siblingValue != null) {
        currentMax = java.lang.Math.max(currentMax, siblingValue.intValue());
      }
    }
    autoNumberProperty.getAccessor().setValue(beanToAutoNumber, StaticInt.get(currentMax + 1));
  }
}
