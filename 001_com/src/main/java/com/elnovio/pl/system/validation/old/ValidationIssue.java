package com.elnovio.pl.system.validation.old;

import com.elnovio.pl.system.validation.old.gen.ValidationIssueStubI;

import gw.lang.PublishInGosu;

/**
 * ValidationIssue base interface.
 */
@PublishInGosu
public interface ValidationIssue extends ValidationIssueStubI {
}
