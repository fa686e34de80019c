/*
 * The contract a value wrapper meets to act as a reflection trigger, so that ReflectElement can
 * match it by render ID, convert and validate its posted value, and tell whether the request
 * changed it.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.value.IValueWrapper;

public interface ReflectionTrigger extends IValueWrapper {

  String getRenderIdForReflection();

  Object convertReflectionValueFromRequest(ReflectRequest reflectRequest, final boolean coerceToReflectionType);

  String getCurrentValueAsString();

  void validateReflectorValue(String reflectorValue) throws UserDisplayableException;

  boolean isValueFromRequestSet();
}
