/*
 * Attribute-user link entity, adding nothing to its generated stub's behaviour.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.gen.AttributeUserStub;

public class AttributeUserImpl extends AttributeUserStub implements
		AttributeUser {

}
