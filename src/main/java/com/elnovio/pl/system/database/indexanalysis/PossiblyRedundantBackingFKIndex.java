package com.elnovio.pl.system.database.indexanalysis;

import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean to model an index backing a foreign key which is possibly redundant, together with the
 * other indexes starting with the same foreign key column that could replace it.
 *
 */
public class PossiblyRedundantBackingFKIndex {

    private DBForeignKey _foreignKey;
    private DBColumnBasedIndex _backingIndex;
    private List<DBColumnBasedIndex> _candidateReplacements = new ArrayList<DBColumnBasedIndex>();

    /**
     * Starts with an empty, modifiable list of candidate replacements.
     */
    public PossiblyRedundantBackingFKIndex(DBForeignKey foreignKey, DBColumnBasedIndex backingIndex) {
        _foreignKey = foreignKey;
        _backingIndex = backingIndex;
    }

    public DBForeignKey getForeignKey() {
        return _foreignKey;
    }

    public DBColumnBasedIndex getBackingIndex() {
        return _backingIndex;
    }

    public List<DBColumnBasedIndex> getCandidateReplacements() {
        return _candidateReplacements;
    }

    public void addCandidateReplacement(DBColumnBasedIndex index) {
        _candidateReplacements.add(index);
    }
}
