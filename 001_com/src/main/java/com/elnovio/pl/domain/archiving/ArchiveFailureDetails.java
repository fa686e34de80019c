/*
 * Gosu-published archive failure details type that adds nothing to its generated stub.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.domain.archiving.gen.ArchiveFailureDetailsStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ArchiveFailureDetails extends ArchiveFailureDetailsStubI
{
}
