/*
 * Checks a typelist's table name against the entity table name pattern and a 25 character limit.
 * It then checks that each typecode has a non-empty name and a non-empty code of at most 50
 * characters that is unique within the typelist.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.internal.validator.entity.base.TableNameIsValid;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This class checks that the table name of a typelist is valid and that its typecodes have a code and a name, with
 * codes unique within the typelist.
 */
public class TypelistCodeValidator implements TypelistValidator {

  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    // The typelist named ErrorEntity is exempt from every check here.
    if (typelist.getName().equals("ErrorEntity")) {
      return;
    }
    String tableName = typelist.getTableName();

    if (!TableNameIsValid.VALID_NAME.matcher(tableName).matches()) {
      errors.addError("The table name (" + tableName + ") of the typelist \"" + typelist.getName() + "\" contains a character other than a to z, a number, or an underscore.");
    } else if (tableName.length() > 25) {
      errors.addError("The table name (" + tableName + ") of the typelist \"" + typelist.getName() + "\" is too long.  The limit is " + 25 + " characters");
    }

    // Holds the codes seen so far; add returns false when a code is already present.
    Set<String> typecodeSet = new HashSet<String>();
    for (TypecodeNode typecode : typelist.getTypecodes()) {
      String code = typecode.getCode();
      // Empty codes are never added to the set, so two empty codes each get the empty-code error
      // and no duplicate error.
      if (StringUtils.isEmpty(code)) {
        errors.addError("Typelist " + typelist.getName() + " contains a typecode with an empty code.");
      } else {
        // A code over 50 characters is still recorded in the set, so it can also be reported as a
        // duplicate.
        if (code.length() > 50)
          errors.addError("Typelist " + typelist.getName() + " contains a code " + code + " longer than " + 50 + " characters.");

        if (!typecodeSet.add(code)) {
          errors.addError("Typelist " + typelist.getName() + " contains multiple definitions for code " + code);
        }
      }
      // The name check runs whatever the code was, so one typecode can add two errors.
      if (StringUtils.isEmpty(typecode.getName())) {
        errors.addError("Typelist " + typelist.getName() + " contains a typecode with an empty name.");
      }
    }
  }
}
