/*
 * Checks a US SSN or ITIN field. After stripping non-digits it needs exactly nine digits, rejects
 * area numbers 000 and 666, and for numbers starting with 9 limits the two-digit group. The first
 * failure is returned as an error result, and null means the value passed.
 */
package gw.api.validation;

import gw.api.upgrade.Coercions;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreStringEnhancement;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Map;

import manifold.internal.runtime.Bootstrap;

public class SSNValidator implements IFieldValidator, IGosuClassObject {
  static {
    Bootstrap.init();
  }

  @Override
  public IFieldValidationResult validate(String field, Object model, Map<Object, Object> context) {

    String ssnFmt;
    String ssnRaw = field;
    // Separators are removed first, so 123-45-6789 and 123 45 6789 both become 123456789.
    ssnFmt = ssnRaw.replaceAll("[^\\d]", "");

    FieldValidationResult result = new FieldValidationResult();

    int length;
    String ssn = ssnFmt;
      if (ssn == null) {
        length = 0;
      }
      else
      {
        String ssnChecked = ssn;
        if (ssnChecked == null)
        {
        throw new NullPointerException();
        }
        length = CoreStringEnhancement.getlength(ssnChecked);
      }
    if (length != 9) {
      result.addError("SSN or ITIN must be 9 digits in length");
      return result;
    }
    String firstBlock = ssnFmt.substring(0,3);
    String secondBlock = ssnFmt.substring(3,5);
    // For 123456789 the blocks are 123, 45 and 6789.
    String thirdBlock = ssnFmt.substring(5);

    int secondBlockNumber;

    if(firstBlock.equals("000") || firstBlock.equals("666")) {
      result.addError("SSN cannot start with 000 or 666");
      return result;
    } else if (firstBlock.startsWith("9")) {
      secondBlockNumber = Coercions.makePIntFrom(secondBlock);

      // Example: 912-70-1234 passes with group 70, while 912-89-1234 and 912-65-1234 are rejected.
      if (secondBlockNumber > 99 || secondBlockNumber < 70 || secondBlockNumber == 89 || secondBlockNumber == 93) {
        result.addError("ITIN group numbers must be between 70 and 99 and cannot be either 89 or 93");
        return result;
      }
    }


    //If it gets here and there's no result, validation was successful.
    return null;
  }
  @Override
  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType(this);
  }
}
