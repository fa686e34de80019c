/*
 * Orders notes by one chosen key (author, date, subject or topic), both in memory and in database
 * queries. The constructor picks a transformer for the sort key, and precalculateComparisonData
 * uses it to pull one Comparable value out of a note. compare then orders those wrapped values
 * with nulls first, and getOrderByColumns returns the matching database columns. The ascending
 * flag is applied last in both paths, by negating the comparison and by flipping each column's
 * direction.
 */
package com.elnovio.pl.domain.note.impl;

import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.tl.SortByRange;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.util.TwoPassComparator;

import org.apache.commons.collections.Transformer;

/**
 * This class has comparison criteria for Notes which takes precedence over their natural sort
 * ordering
 */
public class NoteComparator implements TwoPassComparator {

  public static final SortByRange DEFAULT_SORT_OPTION = SortByRange.TC_DATE.get();
  private boolean _sortAscending;
  private NoteTransformer _internalTransformer;

  public NoteComparator(SortByRange sortBy, boolean sortAscending) {
    _sortAscending = sortAscending;
    // A null sort key, or one with an empty unlocalized name, falls back to sorting by date.
    if (sortBy == null || sortBy.getUnlocalizedName().length() == 0) {
      sortBy = DEFAULT_SORT_OPTION;
    }
    _internalTransformer = getNoteTransformer(sortBy);
  }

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
      // An unrecognised sort key is logged and treated as a date sort, so construction never fails
      // for a non-null key.
      getLogger().warn("Unable to find a transformer for Note sort order, using NoteDateComparator: " + sortBy);
      return new NoteDateTransformer();
    }
  }

  public TwoPassComparisonData precalculateComparisonData(Object o) {
    if (o == null) {
      return null;
    }
    // The extracted value must be Comparable or this cast throws. A null value is returned as
    // null, so a note without an author contact sorts as if the note itself were null.
    Comparable extractedComparisonData = (Comparable) _internalTransformer.transform(o);
    if (extractedComparisonData == null) {
      return null;
    }
    return new NoteComparisonData(extractedComparisonData);
  }

  public int compare(TwoPassComparisonData data1, TwoPassComparisonData data2) {
    int comparison = 0;
    if (data1 == null) {
      // Null data sorts before non-null data: comparing null with a note's data gives -1, which
      // becomes 1 when sorting descending, moving such notes to the end.
      comparison = (data2 == null) ? 0 : -1;
    } else if (data2 == null) {
      comparison = 1;
    } else {
      NoteComparisonData noteData1 = (NoteComparisonData) data1;
      NoteComparisonData noteData2 = (NoteComparisonData) data2;
      // Both values come from the same transformer, so they share a type; data from any other
      // comparator fails the casts above.
      comparison = noteData1.getExtractedObjectToCompare().compareTo(noteData2.getExtractedObjectToCompare());
    }
    return _sortAscending ? comparison : -comparison;
  }

  public OrderByColumn[] getOrderByColumns() {
    OrderByColumn [] orderByColumns = _internalTransformer.getOrderByColumns();
    if (! _sortAscending) {
      for (int i = 0; i < orderByColumns.length; i++) {
        OrderByColumn orderByColumn = orderByColumns[i];
        // Each transformer builds a new array and new columns on every call, so flipping them here
        // does not change later calls.
        orderByColumn.flipDirection();
      }
    }
    return orderByColumns;
  }

  private static class NoteComparisonData implements TwoPassComparisonData {
    private Comparable _extractedObjectToCompare;

    public NoteComparisonData(Comparable extractedObjectToCompare) {
      _extractedObjectToCompare = extractedObjectToCompare;
    }

    public Comparable getExtractedObjectToCompare() {
      return _extractedObjectToCompare;
    }
  }

  protected interface NoteTransformer extends Transformer {
    public OrderByColumn[] getOrderByColumns();
  }

  private static class NoteDateTransformer implements NoteTransformer {
    public Object transform(Object o) {
      final NoteBase note = (NoteBase) o;
      // For NoteBaseImpl notes, getAuthoringDate falls back to the create time, matching the
      // second database column below.
      return note.getAuthoringDate();
    }

    public OrderByColumn[] getOrderByColumns() {
      return new OrderByColumn[] {
        new OrderByColumn("Note.AuthoringDate", 0),
        new OrderByColumn("Note.CreateTime", 0)
      };
    }
  }

  private static class NoteAuthorTransformer implements NoteTransformer {
    public Object transform(Object o) {
      NoteBase note = (NoteBase) o;
      final UserBase author = note.getAuthor();
      if (author == null) {
        return null;
      }
      final Contact authorContact = author.getContact();
      if (authorContact == null) {
        return null;
      }
      return authorContact.getDisplayName();
    }

    /**
     * The query orders by the last name and then the first name columns, while in-memory sorting
     * uses the contact's display name.
     */
    public OrderByColumn[] getOrderByColumns() {
      return new OrderByColumn[] {
        new OrderByColumn("Note.Author.Contact.LastNameDenorm", 0),
        new OrderByColumn("Note.Author.Contact.FirstNameDenorm", 0)
      };
    }
  }

  private static class NoteSubjectTransformer implements NoteTransformer {
    public Object transform(Object o) {
      final NoteBase note = (NoteBase) o;
      return note.getSubject();
    }

    public OrderByColumn[] getOrderByColumns() {
      return new OrderByColumn[] {
          new OrderByColumn("Note.Subject", 0)
      };
    }
  }

  private static class NoteTopicTransformer implements NoteTransformer {
    public Object transform(Object o) {
      final NoteBase note = (NoteBase) o;
      return note.getTopic();
    }

    public OrderByColumn[] getOrderByColumns() {
      return new OrderByColumn[] {
          new OrderByColumn("Note.Topic", 0)
      };
    }
  }

  private static final Logger getLogger() {
    return LoggerFactory.getInstance().getLogger(NoteComparator.class);
  }


}
