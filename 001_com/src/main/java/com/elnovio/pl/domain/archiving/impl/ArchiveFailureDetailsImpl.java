/*
 * Joins the ArchiveFailureDetailsStub base class to the ArchiveFailureDetails interface and adds
 * no members of its own.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.ArchiveFailureDetails;
import com.elnovio.pl.domain.archiving.gen.ArchiveFailureDetailsStub;

public class ArchiveFailureDetailsImpl extends ArchiveFailureDetailsStub implements ArchiveFailureDetails {
}
