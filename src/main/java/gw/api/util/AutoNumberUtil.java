/*
 * Gives a bean the next number in a sequence: one more than the largest integer that a chosen
 * property holds across the beans in an owner's array. The name-based overload looks the two
 * properties up by name, and the property-info overloads read the array from the owner. All of
 * them end in the two array-taking overloads, which do the scan and the write. Sibling values that
 * are null are skipped, and an empty array gives the bean the number 1.
 */
package gw.api.util;

import entity.KeyableBean;

import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.util.StaticInt;

/**
 * Provides static methods to automatically number beans in arrays
 */
@PublishInGosu
public class AutoNumberUtil
{
  /**
   * The numbering property is looked up on the bean's own type, while the array property is looked
   * up on the owner's type, so each name must exist on its respective entity.
   */
  public static void autoNumber(KeyableBean beanToAutoNumber, String autoNumberProperty, KeyableBean owner, String arrayProperty) {
    autoNumber(beanToAutoNumber,
               beanToAutoNumber.getIntrinsicType().getTypeInfo_Entity().getProperty(autoNumberProperty),
               owner,
               owner.getIntrinsicType().getTypeInfo_Entity().getProperty(arrayProperty));
  }

  public static void autoNumber(KeyableBean beanToAutoNumber, IPropertyInfo autoNumberProperty, KeyableBean owner, IPropertyInfo arrayProperty) {
    // The array property's value is cast to KeyableBean[], so the property must hold an array of
    // beans or this cast fails.
    KeyableBean[] arrayContents = (KeyableBean[]) arrayProperty.getAccessor().getValue( owner );
    autoNumber( beanToAutoNumber, autoNumberProperty, owner, arrayContents );
  }

  public static void autoNumber(KeyableBean beanToAutoNumber, IQueryablePropertyInfo autoNumberProperty, KeyableBean owner, IQueryablePropertyInfo arrayProperty) {
    KeyableBean[] arrayContents = (KeyableBean[]) arrayProperty.getAccessor().getValue( owner );
    autoNumber( beanToAutoNumber, autoNumberProperty, owner, arrayContents );
  }

  /**
   * The running maximum starts at 0, so negative or zero sibling values never lower the result
   * below 1. For example, siblings holding 2, null and 5 give a maximum of 5, and the bean is set
   * to 6. If the bean is itself in the array with a value, that value counts too.
   */
  public static void autoNumber(KeyableBean beanToAutoNumber, IQueryablePropertyInfo autoNumberProperty, KeyableBean owner, KeyableBean[] arrayContents) {
    int currentMax = 0;
    for (KeyableBean sibling : arrayContents) {
      // Each sibling's value is cast to Integer, so the numbering property must hold integers.
      Integer siblingValue = (Integer) autoNumberProperty.getAccessor().getValue(sibling);
      if (siblingValue != null) {
        currentMax = java.lang.Math.max(currentMax, siblingValue);
      }
    }
    autoNumberProperty.getAccessor().setValue(beanToAutoNumber, StaticInt.get(currentMax+1));
  }

  /**
   * Same scan-and-write as the queryable overload, reached when the property is only known as an
   * IPropertyInfo.
   */
  public static void autoNumber(KeyableBean beanToAutoNumber, IPropertyInfo autoNumberProperty, KeyableBean owner, KeyableBean[] arrayContents) {
    if (autoNumberProperty instanceof IQueryablePropertyInfo) {
      autoNumberProperty = (IQueryablePropertyInfo) autoNumberProperty;
    }

    int currentMax = 0;
    for (KeyableBean sibling : arrayContents) {
      Integer siblingValue = (Integer) autoNumberProperty.getAccessor().getValue(sibling);
      if (siblingValue != null) {
        currentMax = java.lang.Math.max(currentMax, siblingValue);
      }
    }
    autoNumberProperty.getAccessor().setValue(beanToAutoNumber, StaticInt.get(currentMax+1));
  }
}
