/*
 * Converts a validation plugin's ValidationResponse into a ValidationResult for one keyable bean.
 * Each general entry becomes a bean-level rejection on that bean. Each field entry can first move
 * to a related keyable bean through its bean path. Its dotted field path is then walked to find
 * the bean and property to reject, and it yields one rejection per level that is set. A missing
 * array, an unresolvable path or an unknown field level code raises XMLDataConversionException.
 */
package com.elnovio.pl.system.validation;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import gw.plugin.validation.FieldValidationData;
import gw.plugin.validation.GeneralValidationData;
import gw.plugin.validation.ValidationResponse;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.api.validation.FieldValidation;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class used for converting from the structures used by the validation
 * plugin interface (see <link>ValidationResponse</link>) and the Object based ones used
 * by <link>ValidationResult</link>
 */
class ValidationConverter {

  /**
   * All three response parts are checked before any entry is read, so a response with a null array
   * fails without partial conversion.
   */
  static ValidationResult convert(KeyableBean bean, ValidationResponse validationResponse) throws XMLDataConversionException {
    ValidationResult results = new ValidationResult();

    if (validationResponse == null) {
      throw new XMLDataConversionException("Validation response is null");
    }
    if (validationResponse.getGeneralValidationData() == null) {
      throw new XMLDataConversionException("General validation data is null on response");
    }
    if (validationResponse.getFieldValidationData() == null) {
      throw new XMLDataConversionException("Field validation data is null on response");
    }

    for (int j = 0; j < validationResponse.getGeneralValidationData().length; j++) {
      GeneralValidationData gvData = validationResponse.getGeneralValidationData()[j];

      // a null value in an element means it wasn't set
      ValidationLevel errorLevel = convertValidationLevelByCode(gvData.getErrorLevel());
      ValidationLevel warningLevel = convertValidationLevelByCode(gvData.getWarningLevel());

      // Each general entry is recorded against the original bean with both its error and warning
      // data in one call; the other arguments are left null.
      results.reject(bean.getId(), null, null, errorLevel, gvData.getErrorReason(), warningLevel, gvData.getWarningReason(), null);
    }

    for (int j = 0; j < validationResponse.getFieldValidationData().length; j++) {
      convert(results, bean, validationResponse.getFieldValidationData()[j]);
    }
    return results;
  }

  /**
   * Adds this entry's rejections to the given results; the entry must carry at least one level.
   */
  static void convert(ValidationResult results, KeyableBean bean, FieldValidationData fvData) {
    IEntityType type = bean.getEntityIntrinsicType();

    if (fvData.getErrorLevel() == null && fvData.getWarningLevel() == null) {
      throw new XMLDataConversionException("FieldValidationData has neither error or warning level set");
    }
    // With a blank bean path the field path is resolved from the given bean; otherwise it is
    // resolved from the bean the bean path reaches.
    if (StringUtils.isNotBlank(fvData.getBeanPath())) {
      BeanPath beanPath;
      try {
        beanPath = new BeanPath(type, fvData.getBeanPath());
      } catch (IllegalArgumentException iae) {
        throw new XMLDataConversionException("Related bean path [" + fvData.getBeanPath() + "] is invalid: " + iae.getMessage());
      }
      IQueryablePropertyInfo leafFieldData = beanPath.getQueryableProperty();
      // The bean path must end in a link property so that its value can be a bean to reject on.
      if (leafFieldData == null || !leafFieldData.isLink()) {
        throw new XMLDataConversionException("Field path [" + fvData.getBeanPath() + "] doesn't resolve to a keyable bean");
      }
      Bean leafBean = (Bean) beanPath.getLeafFieldValue(bean);
      // A related bean that is null drops this entry entirely, with no rejection and no exception.
      if (leafBean == null) {
        // we'll just skip rejections for null beans
        return;
      }
      if (!(leafBean instanceof KeyableBean)) {
        throw new XMLDataConversionException("Field path [" + fvData.getBeanPath() + "] doesn't resolve to a keyable bean");
      }

      // we need to do the actual rejection on the bean specified in the bean path
      bean = (KeyableBean) leafBean;
      type = bean.getEntityIntrinsicType();
    }

    KeyableBean beanToReject = null;
    String fieldToReject = null;

    // Walk the field path from the "top" down to find the proper leaf bean (to validate) and property
    try {
      // Each prefix of the path is resolved in turn, for example "items", then "items.name". After
      // each step, beanToReject holds the bean that owns that property and fieldToReject holds its
      // name, so the last step decides both unless the loop stops early. A null path makes
      // components null, and the resulting exception is wrapped below.
      String[] components = StringUtils.split(fvData.getFieldPath(), ".");
      if (components.length == 0) {
        // This exception is thrown inside the try, so it reaches the caller wrapped in the "Bad
        // validation field path" message.
        throw new XMLDataConversionException("Field path is empty");
      }
      StringBuffer path = new StringBuffer();

      for (int i = 0; i < components.length; i++) {
        path.append(components[i]);
        BeanPath beanPath = new BeanPath(type, path.toString());
        IQueryablePropertyInfo leafInfo = beanPath.getQueryableProperty();
        // The cast requires the owner of each property on the path to be keyable; otherwise the
        // ClassCastException is wrapped below.
        beanToReject = (KeyableBean) beanPath.getLeafBean(bean);
        fieldToReject = leafInfo.getName();

        // stop at an owned array; the rejection goes on the array field itself
        if (leafInfo.isArray() && ((IArrayPropInfoInternal) leafInfo).isOwned()) {
          // Any components after an owned array are ignored. For "items.name" with items an owned
          // array, the rejection lands on field "items" of the current bean.
          break;
        }

        path.append(".");
      }

    } catch (Exception aie) {
      // Every failure during the walk, including unknown properties and bad casts, becomes a
      // conversion exception that names the field path.
      throw new XMLDataConversionException("Bad validation field path '" + fvData.getFieldPath() + "': " + aie.getMessage());
    }

    // An entry with both levels set produces two rejections on the same field and bad value: one
    // of type error and one of type warning.
    if (fvData.getErrorLevel() != null) {
      FieldValidation fv = new FieldValidation();
      fv.setBadValue(fvData.getBadValue());
      fv.setFieldName(fieldToReject);

      ValidationLevel validationLevel = convertValidationLevelByCode(fvData.getErrorLevel());
      // Unlike general entries, an unknown level code on a field entry is an error rather than
      // being treated as unset.
      if (validationLevel == null) {
        throw new XMLDataConversionException("Error level [" + fvData.getErrorLevel() + "] on FieldValidationData doesn't correspond to a valid validation level");
      }
      fv.setType(ValidationIssueType.TC_ERROR.get());
      fv.setLevel(validationLevel);
      fv.setReason(fvData.getErrorReason());
      results.rejectField(beanToReject.getId(), fv);
    }
    if (fvData.getWarningLevel() != null) {
      FieldValidation fv = new FieldValidation();
      fv.setBadValue(fvData.getBadValue());
      fv.setFieldName(fieldToReject);
      ValidationLevel validationLevel = convertValidationLevelByCode(fvData.getWarningLevel());
      if (validationLevel == null) {
        throw new XMLDataConversionException("Warning level [" + fvData.getWarningLevel() + "] on FieldValidationData doesn't correspond to a valid validation level");
      }
      fv.setType(ValidationIssueType.TC_WARNING.get());
      fv.setLevel(validationLevel);
      fv.setReason(fvData.getWarningReason());
      results.rejectField(beanToReject.getId(), fv);
    }
  }

  /**
   * Looks up the ValidationLevel typekey for the code. A null result is treated as "not set" for
   * general entries and as invalid for field entries.
   */
  static ValidationLevel convertValidationLevelByCode(String code) {
    ValidationLevel validationLevelKey = ValidationLevel.getTypeKey(code);
    return validationLevelKey;
  }
}
