/*
 * Runs two validation passes over a list of beans. The first is a field-level data-type check that
 * gathers rejections into one ValidationResult at load/save level. The second is a whole-bean
 * validation that sorts the list, validates each bean and keeps one ValidationExecutionResult per
 * bean. Both loops visit every bean before throwing, so one exception carries every failure found.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.LevelAwareValidatableBean;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.RootInfo;
import entity.Validatable;

import gw.api.validation.BundleValidationOption;
import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationExceptionUtil;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationResult;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IConstrainedDataType;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

import java.util.ArrayList;
import java.util.List;

import typekey.ValidationLevel;

public class BundleBeanValidatorImpl implements BundleBeanValidator {

  public BundleBeanValidatorImpl() {
  }

  public void validateBeanDataTypes(List beansToValidate) {
    boolean throwDisplayableException = false;
    new ArrayList<>();
    // Starts from the current ValidationResult, which may be null; a new one is created only when
    // the first data-type error occurs.
    ValidationResult result = ValidationResult.getCurrent();

    for (int i = 0; i < beansToValidate.size(); i++) {
      KeyableBean keyBean = (KeyableBean) beansToValidate.get(i);
      for (IQueryablePropertyInfo propInfo : keyBean.getIntrinsicType().getTypeInfo_Entity().getProperties()) {
        boolean linkProperty = propInfo instanceof ILinkPropertyInfo;
        IDataType dataType = DataTypes.get(propInfo);
        if (dataType != null && !linkProperty) {
          // Only validate Fields that have an associated
          // datatype.  Links will not have datatypes.
          String name = propInfo.getName();
          if (keyBean instanceof RootInfo) {
            RootInfo rootInfoBean = (RootInfo) keyBean;
            if (InternalMethods.asRootInfoInternal(rootInfoBean).isArchived()) {
              // An archived RootInfo ends the property loop for this bean, so its remaining
              // properties are not checked; the outer loop moves on to the next bean.
              break;
            }
          }
          Object value = InternalMethods.asKeyableBeanInternal(keyBean).getRawFieldValue((IEntityPropertyInfo) propInfo);
          try {
            IConstrainedDataType constraint = dataType.asConstrainedDataType();
            // Constraints that are checked on set are skipped here, as are null values, so only
            // non-null raw values under constraints not checked on set reach validateValue.
            if (!constraint.isValidateOnSet() && value != null) {
              constraint.validateValue(keyBean, propInfo, value);
            }
          } catch (DataTypeException e) {
            throwDisplayableException = true;
            if (result == null) {
              result = new ValidationResult();
            }
            // Builds the message arguments as property name, then the exception's display-key
            // arguments, then the offending value. For example, two key arguments give a four-slot
            // array: name at 0, arguments at 1 and 2, value at 3.
            Object[] arg = new Object[e.getDisplayKeyArgs().size() + 2];
            System.arraycopy(new Object[]{propInfo.getName()}, 0, arg, 0, 1);
            System.arraycopy(e.getDisplayKeyArgs().toArray(), 0, arg, 1, e.getDisplayKeyArgs().toArray().length);
            System.arraycopy(new Object[]{value}, 0, arg, 1 + e.getDisplayKeyArgs().toArray().length, 1);
            String displayKey = e.getDisplayKey();
            String displayableError = PLDependencies.getLanguages().getProperty(displayKey, arg);
            result.reject(keyBean.getID(), keyBean, name, ValidationLevel.TC_LOADSAVE.get(), displayableError, null, null, null);
          }
        }
      }
    }
    // Thrown once, after all beans, so every rejection from every bean is reported together.
    if (throwDisplayableException) {
      ValidationExceptionUtil.throwDisplayableValidationExceptionIfNecessary(result, ValidationLevel.TC_LOADSAVE.get());
    }
  }

  public void validateBeans(List beansToValidate, BundleValidationOption option) {
    boolean throwException = false;

    List results = new ArrayList();

    // Sorting comes before validation, so beans are validated and results collected in the
    // sorter's order.
    PLDependencies.getValidatableBeanSorter().sortBeansToValidate(beansToValidate);

    ValidationResult result = null;
    for (int i = 0; i < beansToValidate.size(); i++) {
      KeyableBean keyBean = (KeyableBean) beansToValidate.get(i);
      Validatable bean = (Validatable) keyBean;
      // A level-aware bean uses its own validation level, or its default when none is set, and the
      // option judges the result against that level. Other beans are judged without a level and
      // recorded with a null level.
      if (InternalMethods.asValidatableInternal(bean) instanceof LevelAwareValidatableBean) {
        LevelAwareValidatableBean levelAwareValidatableBean = (LevelAwareValidatableBean) InternalMethods.asValidatableInternal(bean);
        ValidationLevel level = levelAwareValidatableBean.getValidationLevel();
        if (level == null) {
          level = levelAwareValidatableBean.getDefaultValidationLevel();
        }
        result = InternalMethods.asValidatableInternal(bean).validate();
        // The flag is OR-accumulated, so one failure does not stop validation of the beans after
        // it.
        throwException = (throwException || option.shouldThrowException(result, level));
        results.add(new ValidationExecutionResult(keyBean.getID(), level, result));
      } else {
        result = InternalMethods.asValidatableInternal(bean).validate();
        throwException = (throwException || option.shouldThrowException(result));
        results.add(new ValidationExecutionResult(keyBean.getID(), null, result));
      }
    }
    if (throwException) {
      throw new EntityValidationException(results);
    }
  }

}
