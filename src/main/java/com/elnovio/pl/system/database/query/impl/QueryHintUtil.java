/*
 * Writes query hints into SQL text for one placement at a time. A HintOperator decides which hints
 * join a placement, how each is rendered, and whether the group is wrapped in the first hint's
 * pre- and post-text; the five constants cover after-select, after-query, comments, in-join and
 * after-table. applyHint filters and writes in one call, while getApplicableHints followed by
 * appendHints splits those steps so the caller can inspect the filtered list. IOExceptions from
 * the Appendable are rethrown as RuntimeException.
 */
package com.elnovio.pl.system.database.query.impl;

import gw.api.database.QueryHint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Util class for Query Hint processing.
 */
public class QueryHintUtil {
  private QueryHintUtil() {
  }

  /**
   * A placement strategy; getSeparator is given the first applicable hint, so one separator is
   * chosen per group.
   */
  public interface HintOperator {
    boolean shouldWrap();
    boolean shouldAppend(QueryHint hint);
    void appendHint(QueryHint hint, Appendable sqlBuilder);
    String getSeparator(QueryHint hint);
  }

  public static void applyHint(List<QueryHint> hints, HintOperator operator, Appendable infoSqlText) {
    if (hints != null) {
      try {
        // Collect the hints this operator applies to
        List<QueryHint> hintsOfInterest = new ArrayList<>(hints.size());
        for (QueryHint hint : hints) {
          if (operator.shouldAppend(hint)) {
            hintsOfInterest.add(hint);
          }
        }
        if (!hintsOfInterest.isEmpty()) {
          QueryHint firstHint = hintsOfInterest.get(0);

          if (operator.shouldWrap()) {
            infoSqlText.append(firstHint.getPreText()).append(" ");
          }

          boolean first = true;
          for (QueryHint hint : hintsOfInterest) {
            if (first) {
              first = false;
            } else {
              // all hints share the pre-/post-text and separator of the first one
              assert hint.getPreText().equals(firstHint.getPreText());
              assert hint.getPostText().equals(firstHint.getPostText());
              assert hint.getSeparator().equals(firstHint.getSeparator());
              // The separator comes from the operator, not the hint, so the comments operator
              // joins with "; " even though hints declare " ".
              infoSqlText.append(operator.getSeparator(firstHint));
            }

            operator.appendHint(hint, infoSqlText);
          }

          if (operator.shouldWrap()) {
            infoSqlText.append(" ").append(firstHint.getPostText());
          }
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Returns null for null input, otherwise the filtered list, which may be empty; a caller must
   * rule out both before calling appendHints.
   */
  public static List<QueryHint> getApplicableHints(List<QueryHint> hints, HintOperator operator) {
    if (hints != null) {
      // Collect the hints this operator applies to
      List<QueryHint> hintsOfInterest = new ArrayList<>(hints.size());
      for (QueryHint hint : hints) {
        if (operator.shouldAppend(hint)) {
          hintsOfInterest.add(hint);
        }
      }
      return hintsOfInterest;
    }

    return null;
  }

  /**
   * The list must be non-null and non-empty, since get(0) fails otherwise; for such a list the
   * output matches what applyHint writes.
   */
  public static void appendHints(List<QueryHint> applicableHints, HintOperator operator, Appendable sqlStringBuilder) {
    QueryHint firstHint = applicableHints.get(0);
    try {
      if (operator.shouldWrap()) {
        sqlStringBuilder.append(firstHint.getPreText()).append(" ");
      }

      boolean first = true;
      for (QueryHint hint : applicableHints) {
        if (first) {
          first = false;
        } else {
          // all hints share the pre-/post-text and separator of the first one
          assert hint.getPreText().equals(firstHint.getPreText());
          assert hint.getPostText().equals(firstHint.getPostText());
          assert hint.getSeparator().equals(firstHint.getSeparator());
          sqlStringBuilder.append(operator.getSeparator(firstHint));
        }

        operator.appendHint(hint, sqlStringBuilder);
      }

      if (operator.shouldWrap()) {
        sqlStringBuilder.append(" ").append(firstHint.getPostText());
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static final HintOperator AFTER_SELECT_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return true;
    }

    @Override
    public boolean shouldAppend(QueryHint hint) {
      return hint.shouldAppendAfterSelect();
    }

    @Override
    public void appendHint(QueryHint hint, Appendable sqlBuilder) {
      hint.appendHintAfterSelect(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHint hint) {
      return hint.getSeparator();
    }
  };

  /**
   * Oracle-based hints always answer false here, so only other hint types can join this placement.
   */
  public static final HintOperator AFTER_QUERY_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return true;
    }

    @Override
    public boolean shouldAppend(QueryHint hint) {
      return hint.shouldAppendAfterQuery();
    }

    @Override
    public void appendHint(QueryHint hint, Appendable sqlBuilder) {
      hint.appendHintAfterQuery(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHint hint) {
      return hint.getSeparator();
    }
  };

  /**
   * Comments are written bare and joined with "; ", e.g. comments c1 and c2 become "c1; c2".
   */
  public static final HintOperator COMMENTS_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return false;
    }

    @Override
    public boolean shouldAppend(QueryHint hint) {
      return hint.shouldAppendComment();
    }

    @Override
    public void appendHint(QueryHint hint, Appendable sqlBuilder) {
      hint.appendComment(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHint hint) {
      return "; ";
    }
  };

  /**
   * In-join hints are written bare and joined by a single space, whatever separator the hint
   * itself declares.
   */
  public static final HintOperator IN_JOIN_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return false;
    }

    @Override
    public boolean shouldAppend(QueryHint hint) {
      return hint.shouldAppendInJoin();
    }

    @Override
    public void appendHint(QueryHint hint, Appendable sqlBuilder) {
      hint.appendHintInJoin(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHint hint) {
      return " ";
    }
  };

  /**
   * Wrapped like after-select hints; with the empty SQL Server wrapper text only the padding
   * spaces remain, e.g. " H " for a single hint H.
   */
  public static final HintOperator AFTER_TABLE_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return true;
    }

    @Override
    public boolean shouldAppend(QueryHint hint) {
      return hint.shouldAppendAfterTable();
    }

    @Override
    public void appendHint(QueryHint hint, Appendable sqlBuilder) {
      hint.appendHintAfterTable(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHint hint) {
      return hint.getSeparator();
    }
  };
}
