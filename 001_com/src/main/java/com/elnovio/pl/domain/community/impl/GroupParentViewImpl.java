/*
 * Concrete GroupParentView bean; it adds nothing, so all of its behaviour comes from
 * GroupParentViewStub.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupParentView;
import com.elnovio.pl.domain.community.gen.GroupParentViewStub;

public class GroupParentViewImpl extends GroupParentViewStub implements GroupParentView
{
}
