/*
 * Publishes the generated group-user stub to Gosu with no added members.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.GroupUserStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface GroupUser
    extends GroupUserStubI
{
}
