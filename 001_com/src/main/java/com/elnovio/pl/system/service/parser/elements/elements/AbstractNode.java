/*
 * Converts XML attribute strings into typelist keys and entity types, and hands any other target
 * class to the base node's conversion. convertValue chooses a branch from targetClass. TypeKey
 * subclasses are resolved through the typelist that getTypeListFromClass finds, and IEntityType
 * values are resolved through the type system by entity name. A value that cannot be resolved is
 * logged as a config error and returned as null rather than thrown.
 */
package com.elnovio.pl.system.service.parser.elements.elements;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.BaseAbstractNode;

import org.apache.commons.lang.StringUtils;

/**
 * Overrides the node to include implementations for additional field types
 */
public abstract class AbstractNode extends BaseAbstractNode {
  protected Object convertValue(String attributeName, String value, Class targetClass) {
    if (TypeKey.class.isAssignableFrom(targetClass)) {
      ITypeList list = getTypeListFromClass(targetClass);
      TypeKey tk = list.getTypeKey(value);
      // An empty attribute may legitimately match no key, so only a non-empty value with no match
      // is logged.
      if (tk == null && !StringUtils.isEmpty(value)) {
        LoggerCategory.CONFIG.error("Element attribute value \"" + value + "\" does not exist in typelist " + list.getRelativeName());
      }
      return tk;
    } else if (IEntityType.class.isAssignableFrom(targetClass)) {
      IEntityType type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(value));
      if (type == null) {
        LoggerCategory.CONFIG.error("Unknown entity type: " + value);
      }
      return type;
    } else {
      return super.convertValue(attributeName, value, targetClass);
    }
  }

  private ITypeList getTypeListFromClass(Class typeKeyClass) {
    // The typelist factory lookup by the class's simple name comes first, and the type system
    // lookup by class is the fallback.
    ITypeList typeList = (ITypeList)MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(ClassUtil.getNameNoPackage(typeKeyClass));
    if (typeList == null) {
      typeList = (ITypeList) TypeSystem.get(typeKeyClass);
    }

    // The message argument is null when a list was found; otherwise it names the class that had no
    // typelist.
    Assert.check(typeList != null ? null : "Can't find TypeList for TypeKey class " + typeKeyClass);
    return typeList;
  }
}
