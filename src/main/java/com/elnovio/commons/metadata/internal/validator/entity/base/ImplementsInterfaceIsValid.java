/*
 * Checks that the interface and implementation types named by each implements-interface entry of
 * an entity resolve in the global module, and adds an error for each name that does not. The two
 * names are checked independently, so one entry can produce two errors. A name that is absent is
 * not checked.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

public class ImplementsInterfaceIsValid implements EntityValidator {
  @Override
  public void validate(EntityNodeBase entity, ValidatorErrors errors) {
    for (ImplementsInterfaceNode node : entity.getImplementsInterfaces()) {
      validateType(errors, node, node.getIface(), new DisplayKey("Java.Metadata.Validation.Interface.DoesNotExist"));
      validateType(errors, node, node.getImpl(), new DisplayKey("Java.Metadata.Validation.Interface.ImplementationDoesNotExist"));
    }
  }

  /**
   * The lookup always uses the global module, whatever module is current. The message is fetched
   * by the key's tag, with the type name as its argument.
   */
  private void validateType(ValidatorErrors errors, PLXMLNode node, String typeName, DisplayKey errorMessageKey) {
    if (typeName != null && null == TypeSystem.getByFullNameIfValid(typeName, TypeSystem.getGlobalModule())) {
      errors.addError(ValidationErrorSeverity.ERROR, 0, gw.api.locale.DisplayKey.get(errorMessageKey.getTag(), typeName), node, new DefaultErrorEntityFactory());
    }
  }
}
