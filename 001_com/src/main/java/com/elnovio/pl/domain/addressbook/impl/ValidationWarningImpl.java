/*
 * Adds no members; the warning accessors come from ValidationWarningStub and its property caches.
 */
package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.domain.addressbook.ValidationWarning;
import com.elnovio.pl.domain.addressbook.gen.ValidationWarningStub;

public class ValidationWarningImpl
    extends ValidationWarningStub
    implements ValidationWarning
{
}
