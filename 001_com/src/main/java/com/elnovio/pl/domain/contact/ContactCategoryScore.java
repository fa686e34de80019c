/*
 * Publishes a contact category score to Gosu, combining its stub with CommonCategoryScore.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactCategoryScoreStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ContactCategoryScore extends ContactCategoryScoreStubI, CommonCategoryScore {
}
