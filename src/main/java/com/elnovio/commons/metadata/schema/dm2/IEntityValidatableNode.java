/*
 * Contract for schema nodes that gather validation problems. addError records one problem with its
 * severity, code, message, location node and error-node factory, and the two getters read the
 * problems back as plain strings or as structured infos.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.validator.ErrorNodeFactory;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorInfo;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;

import gw.xml.parser2.PLXMLNode;

import java.util.List;

public interface IEntityValidatableNode
{
  abstract void addError( ValidationErrorSeverity severity, int errorCode, String error, PLXMLNode location, ErrorNodeFactory errorNodeFactory );

  abstract List<String> getValidationErrors();

  abstract List<ValidationErrorInfo> getValidationErrorInfos();
}
