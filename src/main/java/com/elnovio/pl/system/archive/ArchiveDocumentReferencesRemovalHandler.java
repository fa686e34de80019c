package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.RootInfo;

import gw.pl.persistence.core.Bundle;

/**
 * Removes the archive document references of one RootInfo through the given bundle.
 */
class ArchiveDocumentReferencesRemovalHandler  {
    private final Bundle _bundle;
    private final RootInfo _rootInfo;

    public ArchiveDocumentReferencesRemovalHandler(Bundle bundle, RootInfo rootInfo) {
        _bundle = bundle;
        _rootInfo = rootInfo;
    }

    /**
     * When no references exist for the root's public ID, nothing is deleted.
     */
    public void onRestore() {
        // on restore: delete the archive references for the rootInfo (since the rootInfo points to the data in the database
        //             instead of the document)
        PLDependencies.getArchiveReferenceTracker().getReferencesFor(_rootInfo.getPublicIDOfRoot()).ifPresent(_bundle::delete);
    }

}
