/*
 * Joins ArchiveWorkItemStub to the ArchiveWorkItem interface and adds no members of its own.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.ArchiveWorkItem;
import com.elnovio.pl.domain.archiving.gen.ArchiveWorkItemStub;

public class ArchiveWorkItemImpl extends ArchiveWorkItemStub implements ArchiveWorkItem {
}
