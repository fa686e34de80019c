/*
 * This archive step, when run, passes the XML written by an exporter to the archive reference
 * tracker, with the root info given as both the tracker's first and second argument.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.RootInfo;

import gw.api.importing.XmlExporter;
import gw.api.profiler.ProfilerTag;

import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

/**
 * Records the archive document references for the XML exported for the {@link RootInfo}.
 */
public class ArchiveDocumentReferencesAddAction implements ArchiveBatchProcessAction {
    private static final ProfilerTag RECORD_ARCHIVE_DOCUMENT_REFERENCES_TAG = new ProfilerTag("ArchiveDocumentReferencesAddAction");
    private final RootInfo _rootInfo;
    private final XmlExporter _exporter;

    public ArchiveDocumentReferencesAddAction(final RootInfo rootInfo, final XmlExporter exporter) {
        _rootInfo = rootInfo;
        _exporter = exporter;
    }

    @Override
    public void act() {
        try {
            // The exporter's input stream is opened only when act() runs, so the XML must already
            // exist by then.
            PLDependencies.getArchiveReferenceTracker().buildArchiveDocumentReferences(_rootInfo, _rootInfo, _exporter.getInputStream());
        } catch (FileNotFoundException e) {
            // act() declares no checked exceptions, so a missing export file is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ProfilerTag getProfilerTag() {
        return RECORD_ARCHIVE_DOCUMENT_REFERENCES_TAG;
    }
}
