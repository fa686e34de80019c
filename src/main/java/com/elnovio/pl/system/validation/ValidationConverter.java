/*
 * Turns a ValidationResponse from outside into a ValidationResult that points at a bean or at
 * beans reached from it. The three-argument convert checks the response and both of its arrays. It
 * records each general entry as a rejection on the bean's own ID, then hands each field entry to
 * the per-field overload. That overload can first move to a related bean by a bean path, then
 * walks the field path to find the bean and field to reject, and adds an error issue, a warning
 * issue, or both. Malformed input is reported as XMLDataConversionException.
 */
package com.elnovio.pl.system.validation;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.KeyableBean;

import gw.api.validation.FieldValidation;
import gw.api.validation.ValidationResult;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.plugin.validation.FieldValidationData;
import gw.plugin.validation.GeneralValidationData;
import gw.plugin.validation.ValidationResponse;

import org.apache.commons.lang.StringUtils;

import typekey.ValidationIssueType;
import typekey.ValidationLevel;

class ValidationConverter {
  static ValidationResult convert(KeyableBean bean, ValidationResponse validationResponse) throws XMLDataConversionException {
    ValidationResult results = new ValidationResult();

    if (validationResponse == null) {
      throw new XMLDataConversionException("Validation response is null");
    }

    // Only null arrays are rejected; an empty array is accepted and simply adds no issues.
    if (validationResponse.getGeneralValidationData() == null) {
      throw new XMLDataConversionException("General validation data is null on response");
    }
    if (validationResponse.getFieldValidationData() == null) {
      throw new XMLDataConversionException("Field validation data is null on response");
    }

    // Convert General Errors
    for (int j=0; j < validationResponse.getGeneralValidationData().length; j++) {
      GeneralValidationData gvData = validationResponse.getGeneralValidationData()[j];
      // Each general entry becomes one reject call with no field, carrying both its error and
      // warning sides together with their reasons.
      ValidationLevel errorLevel = convertValidationLevelByCode(gvData.getErrorLevel());
      ValidationLevel warningLevel = convertValidationLevelByCode(gvData.getWarningLevel());
      results.reject(bean.getID(), null, null, errorLevel, gvData.getErrorReason(), warningLevel, gvData.getWarningReason(), null);
    }

    for (int j=0; j < validationResponse.getFieldValidationData().length; j++) {
      convert(results, bean, validationResponse.getFieldValidationData()[j]);
    }

    return results;
  }

  static void convert(ValidationResult results, KeyableBean bean, FieldValidationData fvData) {
    // The type is reassigned below when a bean path moves the starting point, so the field path is
    // resolved against whichever bean is current.
    IEntityType type = bean.getIntrinsicType();

    if (fvData.getErrorLevel() == null && fvData.getWarningLevel() == null)
      throw new XMLDataConversionException("FieldValidationData has neither error or warning level set");

    // A blank bean path means the field path is resolved from the bean passed in.
    if (StringUtils.isNotBlank(fvData.getBeanPath())) {
      BeanPath beanPath;
      try {
        beanPath = new BeanPath(type, fvData.getBeanPath());
      } catch (IllegalArgumentException iae) {
        throw new XMLDataConversionException("Related bean path ["+fvData.getBeanPath()+"] is invalid: "+iae.getMessage());
      }

      IQueryablePropertyInfo leafFieldData = beanPath.getQueryableProperty();
      // The leaf of the bean path must be a link property, that is, one holding another bean;
      // anything else is refused here.
      if (leafFieldData == null || !InternalMethods.asIQueryablePropertyInfoInternal(leafFieldData).isLink()) {
        throw new XMLDataConversionException("Field path ["+fvData.getBeanPath()+"] doesn't resolve to a keyable bean");
      }

      Bean leafBean = (Bean) beanPath.getLeafFieldValue(bean);
      // if null, we can't attach our field validation
      if (leafBean == null) {
        // When the related bean is absent, the entry is dropped and no issue is added.
        return;
      } else  if (!(leafBean instanceof KeyableBean)) {
        throw new XMLDataConversionException("Field path ["+fvData.getFieldPath()+"] doesn't resolve to a keyable bean");
      } else {
        // From here on the field path is relative to the related bean, not the original one.
        bean = (KeyableBean) leafBean;
        type = bean.getIntrinsicType();
      }
    }

    KeyableBean beanToReject = null;
    String fieldToReject = null;
    try {
      // Commons Lang split drops empty tokens, so "a..b" gives [a, b]; a null path gives null, and
      // the resulting exception is caught below and rewrapped.
      String[] components = StringUtils.split(fvData.getFieldPath(), ".");
      if (components.length == 0) {
        throw new XMLDataConversionException("Field path is empty");
      }

      // Each prefix is resolved again from the same starting type: for "drivers.name" it tries
      // "drivers", then "drivers.name".
      StringBuilder path = new StringBuilder();
      for (int i=0; i < components.length; i++) {
        path.append(components[i]);
        BeanPath beanPath = new BeanPath(type, path.toString());

        // Path is valid
        IQueryablePropertyInfo leafInfo = beanPath.getQueryableProperty();
        // Each pass overwrites the target, so the last prefix resolved decides which bean and
        // field are rejected.
        beanToReject = (KeyableBean) beanPath.getLeafBean(bean);
        fieldToReject = leafInfo.getName();

        // If we hit an Owned array, stop (we can't descend deeper)
        if (InternalMethods.asIQueryablePropertyInfoInternal(leafInfo).isArray() && InternalMethods.asIArrayPropInfoInternal( (IArrayPropertyInfo) leafInfo ).isOwned()) {
          // For "drivers.name" where drivers is an owned array, the loop stops after "drivers",
          // and the issue lands on the parent bean's "drivers" field; "name" is never resolved.
          break;
        } else {
          path.append(".");
        }
      }

    } catch (Exception aie) {
      throw new XMLDataConversionException("Bad validation field path '"+fvData.getFieldPath()+"': "+aie.getMessage());
    }

    // add field validations
    if (fvData.getErrorLevel() != null) {
      FieldValidation fv = new FieldValidation();
      fv.setBadValue(fvData.getBadValue());
      fv.setFieldName(fieldToReject);

      ValidationLevel validationLevel = convertValidationLevelByCode(fvData.getErrorLevel());
      // If the error issue is added and the warning level then proves unknown, the error issue
      // stays in results when the exception is thrown.
      if (validationLevel == null)
        throw new XMLDataConversionException("Error level ["+fvData.getErrorLevel()+"] on FieldValidationData doesn't correspond to a valid validation level");

      fv.setType(ValidationIssueType.TC_ERROR.get());
      fv.setLevel(validationLevel);
      fv.setReason(fvData.getErrorReason());

      results.rejectField(beanToReject.getID(), fv);
    }

    if (fvData.getWarningLevel() != null) {
      FieldValidation fv = new FieldValidation();
      fv.setBadValue(fvData.getBadValue());
      fv.setFieldName(fieldToReject);
      ValidationLevel validationLevel = convertValidationLevelByCode(fvData.getWarningLevel());
      if (validationLevel == null)
        throw new XMLDataConversionException("Warning level ["+fvData.getWarningLevel()+"] on FieldValidationData doesn't correspond to a valid validation level");

      fv.setType(ValidationIssueType.TC_WARNING.get());
      fv.setLevel(validationLevel);
      fv.setReason(fvData.getWarningReason());

      results.rejectField(beanToReject.getID(), fv);
    }
  }

  /**
   * The field-path code treats a null return as a code that matches no ValidationLevel.
   */
  static ValidationLevel convertValidationLevelByCode(String code) {
    return ValidationLevel.getTypeKey(code);
  }
}
