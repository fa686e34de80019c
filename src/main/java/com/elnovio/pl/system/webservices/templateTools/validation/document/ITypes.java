/*
 * Declares the type-system checks and typelist lookups that the template validators call through
 * this interface instead of calling static type-system and typekey methods. Each typekey getter
 * takes a code string and looks up the matching entry in its typelist.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import gw.lang.reflect.IType;

import typekey.DocumentSection;
import typekey.DocumentSecurityType;
import typekey.DocumentType;
import typekey.SystemPermissionType;

public interface ITypes {

  boolean isCollection(IType type);

  boolean isMap(IType type);

  boolean isArray(IType type);

  boolean isString(IType type);

  boolean isBeanType(IType type);

  IType getIntrinsicType(String contextObjectTypeName);

  IType getStringType();

  IType getBeanType();

  SystemPermissionType getSystemPermissionType(String permissionCode);

  DocumentSecurityType getDocumentSecurityType(String securityType);

  DocumentType getDocumentType(String templateType);

  DocumentSection getDocumentSection(String sectionType);
}
