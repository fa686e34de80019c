package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.entity.TypeKey;

import java.io.Serializable;
import java.text.CollationKey;
import java.util.Comparator;

/**
 * A strongly-ordered sort of TypeKeys.
 */

public abstract class TypeKeyComparatorBase implements Comparator<TypeKey>, Serializable
{
  /**
   * Compares two typekeys for total ordering, first by "retired" status,
   * then "priority", then by "displayName" collated in the locale from getLocale(),
   * then by code.
   *
   * @return The discrepancy between these two typekeys.
   */
  public int compare(TypeKey tk1, TypeKey tk2)
  {
    //if one key is retired but the other isn't, the retired key is greater
    boolean retired1 = tk1.isRetired();
    boolean retired2 = tk2.isRetired();
    // Retired status outranks priority. A retired key sorts after every active key, whatever their
    // priorities.
    if (retired1 && !retired2)
    {
      return 1;
    }
    else
    {
      if (retired2 && !retired1)
      {
        return -1;
      }
    }

    //if both keys have different priorities, the one with the lower priority value comes first.
    //Items with no priority (-1) come after any item with a priority.
    int p1 = tk1.getPriority();
    int p2 = tk2.getPriority();
    // NO_PRIORITY (-1) is numerically lowest but sorts last. p1=-1, p2=3 returns 1, while p1=2,
    // p2=5 returns -1.
    if (p1 < p2)
    {
      return p1 == -1 ? 1 : -1; //comparing no priority to real priority
    }
    else
    {
      if (p1 > p2)
      {
        return p2 == -1 ? -1 : 1; //comparing real priority to no priority
      }
    }

    //If both are retired or both are not, and both have the same priority, use name
    GWLocale locale = getLocale();

    CollationKey tk1Name = tk1.getDisplayNameCollationKey(locale);
    CollationKey tk2Name = tk2.getDisplayNameCollationKey(locale);

    int cmp = 0;
    // When either collation key is null, display names are skipped and the code decides.
    if (tk1Name != null && tk2Name != null)
    {
      cmp = tk1Name.compareTo(tk2Name);
    }

    // Codes are compared ignoring case, so codes that differ only in case still compare as 0.
    if (cmp != 0)
    {
      return cmp;
    }
    else
    {
      //Finally, we check if their typecodes are different
      //This is done to ensure that TypeKeys with the same displayName
      //and different typecodes do not compare to 0. 
      return tk1.getCode().compareToIgnoreCase(tk2.getCode());
    }
  }

  /**
   * @return The locale to be used for collation.
   */
  protected abstract GWLocale getLocale();
}
