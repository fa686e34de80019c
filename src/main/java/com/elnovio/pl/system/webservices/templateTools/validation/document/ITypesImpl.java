/*
 * Implements ITypes by delegating each method to the Gosu type system, JavaTypes, ContextObject,
 * or the static getTypeKey of the matching typelist. The validators treat a null typekey from
 * these lookups as an unknown code.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import gw.api.util.TypeUtil;
import gw.document.ContextObject;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;

import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentType;
import typekey.SystemPermissionType;

class ITypesImpl implements ITypes {

  /**
   * The collection, map and array checks use nominal or structural assignability, so subtypes also
   * pass.
   */
  public boolean isCollection(IType type) {
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.COLLECTION(), type);
  }

  public boolean isMap(IType type) {
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.MAP(), type);
  }

  public boolean isArray(IType type) {
    return TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(Object[].class), type);
  }

  /**
   * This compares by identity against the String type, so only that exact type counts as a string.
   */
  public boolean isString(IType type) {
    return JavaTypes.STRING() == type;
  }

  public boolean isBeanType(IType type) {
    return TypeSystem.isBeanType(type);
  }

  public IType getIntrinsicType(String contextObjectTypeName) {
    return ContextObject.getIntrinsicType(contextObjectTypeName);
  }

  public IType getStringType() {
    return JavaTypes.STRING();
  }

  public IType getBeanType() {
    return TypeSystem.get(Bean.class);
  }

  /**
   * A null result here is what the permission and typelist validators report as an invalid code.
   */
  public SystemPermissionType getSystemPermissionType(String permissionCode) {
    return SystemPermissionType.getTypeKey(permissionCode);
  }

  public DocumentSecurityType getDocumentSecurityType(String securityType) {
    return DocumentSecurityType.getTypeKey(securityType);
  }

  public DocumentType getDocumentType(String templateType) {
    return DocumentType.getTypeKey(templateType);
  }

  public DocumentSection getDocumentSection(String sectionType) {
    return DocumentSection.getTypeKey(sectionType);
  }
}
