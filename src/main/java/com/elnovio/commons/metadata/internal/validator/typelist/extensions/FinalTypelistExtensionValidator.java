/*
 * Reports an error for each typecode that an external extension declares but its final parent
 * typelist lacks. Other kinds of extension, and any extension of a non-final typelist, add no
 * errors here. Errors are collected in the shared ValidatorErrors rather than thrown.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.extensions;

import com.elnovio.commons.metadata.internal.validator.TypelistExtensionValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.ExternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

public class FinalTypelistExtensionValidator implements TypelistExtensionValidator {

  public void validate(TypelistExtensionNodeBase extension, TypelistNode parentList, ValidatorErrors errors) {

    // External extensions of a final typelist may not declare typecodes missing from the base typelist.
    if (parentList.isFinal() && extension instanceof ExternalTypelistExtensionNode) {
      for (TypecodeNode extCode : extension.getTypecodes()) {
        // A null lookup means the code is absent from the base typelist. Each absent code gets its
        // own error, so a code repeated in the extension is reported once per occurrence.
        TypecodeNode code = parentList.getTypecode(extCode.getCode());
        if (code == null) {
          errors.addError("Extension to final typelist " + parentList.getName() + " declares new typecode: " + extCode.getCode());
        }
      }
    }
  }

}
