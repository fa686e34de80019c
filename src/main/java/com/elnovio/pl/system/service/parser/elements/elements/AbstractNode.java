/*
 * Converts XML attribute strings into typed values while the parser fills node properties, and
 * handles typelist codes and entity types itself. A TypeKey target class is matched to its
 * typelist by simple class name, and the value is looked up there as a code. An IEntityType target
 * is resolved through the type system. Every other class goes to the superclass. Values that
 * cannot be resolved are logged to the config category and returned as null rather than thrown.
 */
package com.elnovio.pl.system.service.parser.elements.elements;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.Assert;
import gw.xml.parser2.BaseAbstractNode;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractNode extends BaseAbstractNode
{
  @Override
  protected Object convertValue(String attributeName, String value, Class targetClass)
  {
    Object returnValue;

    // Customize TypeKey conversions
    if (TypeKey.class.isAssignableFrom(targetClass)) {
      ITypeList list = getTypeListFromClass(targetClass);
      TypeKey tk = list.getTypeKey(value);
      // A null or empty value gives null without logging. Only a non-empty code that is missing
      // from the typelist is logged, and null is still returned.
      if (tk == null && !StringUtils.isEmpty(value)) {
        // XML is out of date
        LoggerCategory.CONFIG.error("Element attribute value \"" + value + "\" does not exist in typelist " + list.getRelativeName());
      }
      returnValue = tk;
    }
    else if (IEntityType.class.isAssignableFrom(targetClass)) {
      String entityTypeName = EntityUtil.getEntityTypeName(value);
      IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(entityTypeName);
      if (type == null) {
        LoggerCategory.CONFIG.error("Unknown entity type: " + value);
      }
      returnValue = type;
    } else {
      returnValue = super.convertValue(attributeName, value, targetClass);
    }

    return returnValue;
  }

  private ITypeList getTypeListFromClass(Class typeKeyClass)
  {
    ITypeList  typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(ClassUtil.getNameNoPackage(typeKeyClass));
    Assert.check(typeList != null ? null : "Can't find TypeList for TypeKey class " + typeKeyClass);
    return typeList;
  }

}
