/*
 * Implements ValidationResult purely through members inherited from ValidationResultStub; its own
 * body declares nothing.
 */
package com.elnovio.pl.system.validation.old.impl;

import com.elnovio.pl.system.validation.old.ValidationResult;
import com.elnovio.pl.system.validation.old.gen.ValidationResultStub;

public class ValidationResultImpl extends ValidationResultStub implements ValidationResult
{

}
