/*
 * Orders notes by one chosen key, both in memory and in a database query. The constructor picks a
 * transformer for the sort option. precalculateComparisonData runs it once per note to pull out a
 * Comparable, and compare then orders those stored values, so compare never touches the note
 * itself. getOrderByColumns gives the matching database columns, flipped for descending sorts. A
 * missing or unknown sort option falls back to authoring date.
 */
package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.util.TwoPassComparator;

import entity.Contact;
import entity.Note;
import entity.User;

import org.apache.commons.collections.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import typekey.SortByRange;

/**
 * Compare two Note instances.
 */
public class NoteComparator implements TwoPassComparator {

    /**
     * Used when the constructor receives a null option or one whose unlocalized name is empty.
     */
    public static final SortByRange DEFAULT_SORT_OPTION = SortByRange.TC_DATE.get();
    private boolean _sortAscending;
    private NoteTransformer _internalTransformer;

    /**
     *
     * @param sortBy the type of sort
     * @param sortAscending if this is true, sort ascending; if false, sort descending.
     */
    public NoteComparator(SortByRange sortBy, boolean sortAscending) {
        _sortAscending = sortAscending;
        if (sortBy == null || sortBy.getUnlocalizedName().length() == 0) {
            sortBy = DEFAULT_SORT_OPTION;
        }
        // The transformer is fixed for the comparator's lifetime, and both compare and
        // getOrderByColumns depend on it.
        _internalTransformer = getNoteTransformer(sortBy);
    }

    /**
     * Protected so a subclass can map further sort options. Any option other than author, date,
     * subject or topic is not rejected: it logs a warning and sorts by date.
     */
    protected NoteTransformer getNoteTransformer(SortByRange sortBy) {
        if (sortBy.equals(SortByRange.TC_AUTHOR.get())) {
            return new NoteAuthorTransformer();
        } else if (sortBy.equals(SortByRange.TC_DATE.get())) {
            return new NoteDateTransformer();
        } else if (sortBy.equals(SortByRange.TC_SUBJECT.get())) {
            return new NoteSubjectTransformer();
        } else if (sortBy.equals(SortByRange.TC_TOPIC.get())) {
            return new NoteTopicTransformer();
        } else {
            getLogger().warn("Unable to find a transformer for Note sort order, using NoteDateComparator: " + sortBy);
            return new NoteDateTransformer();
        }
    }

    /**
     * Returns null for a null note or a null extracted value, such as a note whose author has no
     * contact; compare treats that as the smallest value. A transformer result that is not
     * Comparable fails here with ClassCastException.
     */
    @Override
    public TwoPassComparisonData precalculateComparisonData(Object object) {
        if (object == null) {
            return null;
        }
        Comparable extractedComparisonData = (Comparable) _internalTransformer.transform(object);
        if (extractedComparisonData == null) {
            return null;
        } else {
            return new NoteComparisonData(extractedComparisonData);
        }
    }

    /**
     * In ascending order nulls sort before any value, and the final negation moves them last in
     * descending order. Example: o1 null and o2 set gives -1, which is returned as 1 when
     * descending. Non-null values must be of mutually comparable types, which holds when they all
     * come from this comparator's single transformer.
     */
    @Override
    public int compare(TwoPassComparisonData o1, TwoPassComparisonData o2) {
        int comparison = 0;
        if (o1 == null) {
            comparison = o2 == null ? 0 : -1;
        } else if (o2 == null) {
            comparison = 1;
        } else {
            NoteComparisonData noteData1 = (NoteComparisonData) o1;
            NoteComparisonData noteData2 = (NoteComparisonData) o2;
            comparison = noteData1.getExtractedObjectToCompare().compareTo(noteData2.getExtractedObjectToCompare());
        }

        return _sortAscending ? comparison : -comparison;
    }

    /**
     * Each transformer builds a new array on every call, so flipping the columns in place for
     * descending order does not carry over into later calls. The columns are in priority order,
     * for example authoring date and then create time.
     */
    public OrderByColumn[] getOrderByColumns() {
        OrderByColumn[] orderByColumns = _internalTransformer.getOrderByColumns();

        if (!_sortAscending) {
            for (int i = 0; i < orderByColumns.length; i++) {
                OrderByColumn orderByColumn = orderByColumns[i];
                orderByColumn.flipDirection();
            }
        }

        return orderByColumns;
    }

    /**
     * Adds the database ordering to a commons-collections Transformer, whose transform pulls the
     * in-memory sort key out of a Note.
     */
    protected interface NoteTransformer extends Transformer {

      /**
       * Returns the columns to order by (without specifying if the direction is ascending or descending)
       */
      OrderByColumn[] getOrderByColumns();

    }

    /**
     * Holds the key pulled out in the first pass, so the second pass compares only these values.
     */
    private static class NoteComparisonData implements TwoPassComparisonData {

        private Comparable _extractedObjectToCompare;

        public NoteComparisonData(Comparable extractedObjectToCompare) {
            _extractedObjectToCompare = extractedObjectToCompare;
        }

        public Comparable getExtractedObjectToCompare() {
            return _extractedObjectToCompare;
        }
    }

    /**
     * Sorts by authoring date in memory, and the query adds create time as a second ordering
     * column.
     */
    private static class NoteDateTransformer implements NoteTransformer {

        @Override
        public Object transform(Object object) {
            Note note = (Note) object;
            return note.getAuthoringDate();
        }

        @Override
        public OrderByColumn[] getOrderByColumns() {
            return new OrderByColumn[] {
                new OrderByColumn("Note.AuthoringDate", 0),
                new OrderByColumn("Note.CreateTime", 0)
            };
        }

    }

    /**
     * In memory this compares the contact display name, while the query orders by denormalized
     * last name and then first name. A missing author or contact gives null, which sorts as the
     * smallest value.
     */
    private static class NoteAuthorTransformer implements NoteTransformer {

        @Override
        public Object transform(Object object) {
            Note note = (Note) object;
            User author = note.getAuthor();
            if (author == null) {
                return null;
            }
            Contact authorContact = author.getContact();
            if (authorContact == null) {
                return null;
            }
            return authorContact.getDisplayName();
        }

        @Override
        public OrderByColumn[] getOrderByColumns() {
            return new OrderByColumn[] {
                new OrderByColumn("Note.Author.Contact.LastNameDenorm", 0),
                new OrderByColumn("Note.Author.Contact.FirstNameDenorm", 0)
            };
        }

    }

    /**
     * Sorts on the subject alone. A null subject becomes null comparison data and sorts first in
     * ascending order.
     */
    private static class NoteSubjectTransformer implements NoteTransformer {

        @Override
        public Object transform(Object object) {
            Note note = (Note) object;
            return note.getSubject();
        }

        @Override
        public OrderByColumn[] getOrderByColumns() {
            return new OrderByColumn[] {
                new OrderByColumn("Note.Subject", 0)
            };
        }

    }

    /**
     * Sorts on the topic alone. A null topic sorts first in ascending order, the same as for the
     * subject.
     */
    private static class NoteTopicTransformer implements NoteTransformer {

        @Override
        public Object transform(Object object) {
            Note note = (Note) object;
            return note.getTopic();
        }

        @Override
        public OrderByColumn[] getOrderByColumns() {
            return new OrderByColumn[] {
                new OrderByColumn("Note.Topic", 0)
            };
        }

    }

    /**
     * Looked up on each call instead of being kept in a field; used only for the unknown-sort
     * warning.
     */
    private static final Logger getLogger() {
        return LoggerFactory.getLogger(NoteComparator.class);
    }

}
