package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.metadata.internal.fieldvalidators.FieldFormatException;
import com.elnovio.commons.util.PerlUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.Assert;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;

public class FieldValidatorImpl {

  public static final char MASK_WILDCARD = '#';


  /**
   * Validates a field given the value and inputmask and returns a FieldValidatorException describing the validation error,
   * if any.
   *
   * @param def       The definition of the inputmask.
   * @param fieldName The name of the field. Used to compose the error message.
   * @param objValue  The value of the field. Can be null.
   * @return Subclass of FieldFormatException or null if no validation error occurred.
   */
  public static FieldFormatException validateWithFormat(ValidatorDef def, String fieldName, Object objValue) {
    // A null result means the value is accepted.
    FieldFormatException formatError = null;

    // If the inputmask specifies no regex or the data is null, return with no error immediately.
    if (def.getValue() == null) {
      return null;
    }

    if (objValue == null) {
      return null;
    }

      // Non-string values are matched by their toString() text.
      String strValue = objValue.toString();

      // if strValue is blank, treat as null
      // valid because can't enforce width or any other requirement on empty text
    if (StringUtils.isBlank(strValue)) {
      return null;
    }

    try {
      if (PerlUtil.instance().matches(strValue, def.getValue())) {
        // Success.
        return null;
      } else {
        // The message comes from the locale property named by the description, with field name and
        // value as its two arguments.
        String error = PLDependencies.getLanguages().getProperty(def.getDescription(), new Object[]{fieldName, strValue});
        formatError = new FieldValidatorException(fieldName, strValue, error, def.getDescription());
      }
    } catch (MalformedPatternException mpe) {
      // If Assert.check returns, formatError is still null and the value counts as valid.
      Assert.check("The pattern \"" + def.getValue() + "\" for type \"" + def.getName() + "\" is not a valid regular expression");
    }

    return formatError;
  }
}
