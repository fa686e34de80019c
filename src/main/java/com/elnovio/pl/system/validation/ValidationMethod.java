/*
 * Callback that validateBean runs on one bean; findings are read from that bean's validation
 * result.
 */
package com.elnovio.pl.system.validation;

import entity.Validatable;

public interface ValidationMethod<T extends Validatable> {

  void invoke(T bean);
}
