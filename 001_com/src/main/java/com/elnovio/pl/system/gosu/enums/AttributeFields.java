/*
 * Builds, once at class load, one constant for each Attribute entity property whose
 * isEditableOrRetireableField() is false, and stores it by property name in a static map that
 * getUserFieldsInstance reads, so other properties have no constant.
 */
package com.elnovio.pl.system.gosu.enums;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.AbstractEnumConstant;
import com.elnovio.pl.domain.community.Attribute;

import gw.entity.IEntityPropertyInfo;
import gw.util.CaseInsensitiveHashMap;

import java.util.Iterator;
import java.util.Map;

public class AttributeFields extends AbstractEnumConstant
{
  private static Map attributeFieldsMap = new CaseInsensitiveHashMap();
  static
  {
    Iterator<IEntityPropInfoInternal> iter = ((IEntityTypeInternal) Attribute.TYPE.get()).getEntityProperties();
    while(iter.hasNext())
    {
      IEntityPropInfoInternal pi = iter.next();
      if (!pi.isEditableOrRetireableField())
      {
        AttributeFields userField = new AttributeFields(pi);
        attributeFieldsMap.put(pi.getName(), userField);
      }
    }
  }

  public static AttributeFields getUserFieldsInstance(String fieldName)
  {
    // A null name returns null before the map is consulted, and an unlisted name also gets null
    // from the lookup.
    if (fieldName == null)
    {
      return null;
    }

    return (AttributeFields) attributeFieldsMap.get(fieldName);
  }

  private AttributeFields(IEntityPropertyInfo pi)
  {
    super(pi.getName(), pi.getName());
  }

}
