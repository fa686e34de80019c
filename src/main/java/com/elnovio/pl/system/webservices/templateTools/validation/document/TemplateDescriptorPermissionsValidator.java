/*
 * Checks a template descriptor's required permission and default security type against their
 * typelists. The public method writes a heading and opens a nested level. It then runs the
 * permission check followed by the security-type check into the same buffer, and closes the level
 * before returning the buffer. Each check is skipped when its value is null or empty. An unknown
 * code adds an error naming the descriptor field and the bad code.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import gw.api.locale.DisplayKey;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.concurrent.LockingLazyVar;

import org.apache.commons.lang.StringUtils;

import typekey.DocumentSecurityType;
import typekey.SystemPermissionType;

class TemplateDescriptorPermissionsValidator {

  static final LockingLazyVar<String> VALIDATING_PERMISSION_SETTINGS_STRING = new LockingLazyVar<String>() {
    public String init() {
      return DisplayKey.get("DocumentTemplate.ValidatingPermissionsSettings");
    }
  };

  static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> SYSTEM_PERMISSION_INVALID_TEMPLATE = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.SystemPermissionInvalidTemplate");
    }
  };

  static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> SECURITY_TYPE_INVALID_TEMPLATE = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.SecurityTypeInvalidTemplate");
    }
  };

  /**
   * These names are used only as the field label passed into the error messages.
   */
  static final String PERMISSION_REQUIRED_NAME = "requiredpermission";
  static final String DEFAULT_SECURITY_TYPE_NAME = "default-security-type";

  /**
   * This field is not private, so same-package code can assign another ITypes for the lookups.
   */
  ITypes types = new ITypesImpl();

  public ResultsBuffer validateTemplateDescriptorPermissions(IDocumentTemplateDescriptor template) {
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(VALIDATING_PERMISSION_SETTINGS_STRING.get());
    results.pushLevel();
    validateSystemPermissionCode(template.getRequiredPermission(), PERMISSION_REQUIRED_NAME, results);
    validateSecurityTypeCode(template.getDefaultSecurityType(), DEFAULT_SECURITY_TYPE_NAME, results);
    results.popLevel();
    return results;
  }

  /**
   * A null typekey means the code is not in SystemPermissionType. For example, a required
   * permission of "xyz" that the typelist lacks gives one error with the arguments
   * "requiredpermission" and "xyz".
   */
  private void validateSystemPermissionCode(String permission, String fieldName, ResultsBuffer results) {
    if (!StringUtils.isEmpty(permission)) {
      SystemPermissionType permissionType = types.getSystemPermissionType(permission);
      if (permissionType == null) {
        results.appendError(DisplayKey.get(SYSTEM_PERMISSION_INVALID_TEMPLATE.get().getTag(), fieldName, permission));
      }
    }
  }

  private void validateSecurityTypeCode(String securityType, String fieldName, ResultsBuffer results) {
    if (!StringUtils.isEmpty(securityType)) {
      DocumentSecurityType securityTypeKey = types.getDocumentSecurityType(securityType);
      if (securityTypeKey == null) {
        results.appendError(DisplayKey.get(SECURITY_TYPE_INVALID_TEMPLATE.get().getTag(), fieldName, securityType));
      }
    }
  }
}
