/*
 * Reports an index whose name, ignoring case, matches an index already recorded for the same root
 * entity. The instance keeps a map per root entity from lowercased index name to the first index
 * seen with that name, and this state lasts across calls. Later indexes with the same name are
 * reported against the first one's declaration location. Indexes without a name are ignored.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.Indexable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that index names are unique within a root entity.
 */
public final class IndexNameIsUniqueValidator implements PostParseEntityValidator {

    /**
     * Maps each root entity to a map from lowercased index name to the first index with that name.
     */
    private final Map<BaseEntityDataImpl, Map<String, IndexDataImpl>> _entityToIndexNameMap = new HashMap<>();

    @Override
    public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList )
    {
        if (!(entityToValidate instanceof Indexable)) {
            return;
        }
        List<IndexDataImpl> indexesToValidate = ((Indexable)entityToValidate).getIndexes();
        if (indexesToValidate.isEmpty()) {
            // Returning early means no name map is created for an entity that brings no indexes.
            return;
        }

        // Keying by root entity puts all entities under one root into a single shared name space.
        BaseEntityDataImpl rootEntity = entityToValidate.getRootEntity();
        Map<String, IndexDataImpl> indexNameToIndexMap = _entityToIndexNameMap.computeIfAbsent(rootEntity, k -> new HashMap<>());

        for (IndexDataImpl indexToValidate : indexesToValidate) {

            // Indexes without a name are skipped.
            if( indexToValidate.getName() == null) {
                // Unnamed indexes are neither recorded nor compared.
                continue;
            }

            // Lowercasing makes "IX_A" and "ix_a" collide.
            String indexNameToValidate = indexToValidate.getName().toLowerCase();
            IndexDataImpl prevIndex = indexNameToIndexMap.get( indexNameToValidate );
            if( prevIndex == null ) {
                indexNameToIndexMap.put( indexNameToValidate, indexToValidate );
                continue;
            }
            // For example, "Ix_Cust" is recorded first, and a later "IX_CUST" is reported as
            // "ix_cust" with the first index's path and line.
            writableMetadataErrorList.add( indexToValidate, "Entity.Metadata.Validation.Index.DuplicateName",  indexNameToValidate, prevIndex.getDeclLocation().path(), prevIndex.getDeclLocation().lineNumber());
        }
    }

}
