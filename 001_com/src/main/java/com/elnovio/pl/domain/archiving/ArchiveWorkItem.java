/*
 * Gosu-published archive work item type that adds nothing to its stub.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.domain.archiving.gen.ArchiveWorkItemStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ArchiveWorkItem extends ArchiveWorkItemStubI
{
}
