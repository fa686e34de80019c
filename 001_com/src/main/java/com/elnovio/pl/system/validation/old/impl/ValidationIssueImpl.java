/*
 * Implements ValidationIssue entirely through members inherited from ValidationIssueStub; the
 * class body adds nothing.
 */
package com.elnovio.pl.system.validation.old.impl;

import com.elnovio.pl.system.validation.old.ValidationIssue;
import com.elnovio.pl.system.validation.old.gen.ValidationIssueStub;

public class ValidationIssueImpl extends ValidationIssueStub implements ValidationIssue
{

}
