/*
 * Joins Company to CompanyStub's inherited behaviour, adding no members of its own.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.gen.CompanyStub;

public class CompanyImpl extends CompanyStub implements Company
{
}
