/*
 * Publishes the generated attribute-user stub to Gosu and adds no members.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.AttributeUserStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface AttributeUser extends AttributeUserStubI
{
}
