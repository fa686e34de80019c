/*
 * Writes query hints into SQL text at a chosen spot in the statement. Each HintOperator stands for
 * one spot: it picks the hints that belong there, writes one hint, decides whether the group is
 * wrapped in the first hint's pre and post text, and gives the text between hints. applyHint
 * filters and writes in one call, while getApplicableHints and appendHints split the same work
 * into two steps. Any IOException from the Appendable is rethrown as a RuntimeException.
 */
package com.elnovio.pl.system.database.query.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QueryHintUtil {
  private QueryHintUtil() {
    // no instances
  }

  /**
   * Returns true only when at least one hint passed the operator's filter and was written. A null
   * list, or a list where no hint matches, writes nothing and returns false.
   */
  public static boolean applyHint(List<QueryHintBase> hints, HintOperator operator, Appendable infoSqlText) {
    try {
      boolean appended = false;
      if (hints != null) {
        // remove hints not of interest
        List<QueryHintBase> hintsOfInterest = new ArrayList<QueryHintBase>(hints.size());
        for (QueryHintBase hint : hints) {
          if (operator.shouldAppend(hint)) {
            hintsOfInterest.add(hint);
          }
        }

        if (!hintsOfInterest.isEmpty()) {
          QueryHintBase firstHint = hintsOfInterest.get(0);
          // Wrapping puts the pre text and a space before the group, and a space and the post text
          // after it. Both texts come from the first matching hint only.
          if (operator.shouldWrap()) {
            infoSqlText.append(firstHint.getPreText()).append(" ");
          }

          boolean first = true;
          for (QueryHintBase  hint : hintsOfInterest) {
            if (first) {
              first = false;
            } else {
              // These checks run only with assertions enabled. Otherwise a later hint with
              // different wrap text or separator is still written using the first hint's values.
              assert hint.getPreText().equals(firstHint.getPreText());
              assert hint.getPostText().equals(firstHint.getPostText());
              assert hint.getSeparator().equals(firstHint.getSeparator());
              // The separator goes between hints and never before the first, so hints A and B give
              // A, then the separator, then B.
              infoSqlText.append(operator.getSeparator(firstHint));
            }

            operator.appendHint(hint, infoSqlText);
          }

          if (operator.shouldWrap()) {
            infoSqlText.append(" ").append(firstHint.getPostText());
          }
          appended = true;
        }
      }

      return appended;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null for a null list and an empty list when no hint matches, so callers must check for
   * both before calling appendHints.
   */
  public static List<QueryHintBase> getApplicableHints(List<QueryHintBase> hints, HintOperator operator) {
    if (hints != null) {
      // remove hints not of interest
      List<QueryHintBase> hintsOfInterest = new ArrayList<QueryHintBase>(hints.size());
      for (QueryHintBase hint : hints) {
        if (operator.shouldAppend(hint)) {
          hintsOfInterest.add(hint);
        }
      }
      return hintsOfInterest;
    }
    return null;
  }


  /**
   * Does the writing half of applyHint without filtering. The list must be non-empty, since get(0)
   * throws on an empty list.
   */
  public static void appendHints(List<QueryHintBase> applicableHints, HintOperator operator, Appendable sqlStringBuilder) {
    QueryHintBase firstHint = applicableHints.get(0);
    try {
      if (operator.shouldWrap()) {
        sqlStringBuilder.append(firstHint.getPreText()).append(" ");
      }
      boolean first = true;
      for (QueryHintBase  hint : applicableHints) {
        if (first) {
          first = false;
        } else {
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



  /**
   * Strategy for one hint position. shouldAppend filters, appendHint writes one hint, getSeparator
   * is given the group's first hint, and shouldWrap turns the pre and post text on or off.
   */
  public static interface HintOperator {
    public boolean shouldWrap();
    public boolean shouldAppend(QueryHintBase hint);
    public void appendHint(QueryHintBase hint, Appendable sqlBuilder);
    public String getSeparator(QueryHintBase hint);

  }

  public static final HintOperator AFTER_SELECT_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return true;
    }

    @Override
    public boolean shouldAppend(QueryHintBase hint) {
      return hint.shouldAppendAfterSelect();
    }

    @Override
    public void appendHint(QueryHintBase hint, Appendable sqlBuilder) {
      hint.appendHintAfterSelect(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHintBase hint) {
      return hint.getSeparator();
    }
  };

  /**
   * Wraps the group and uses the hint's own separator. With the SQL Server query-level base, hints
   * A and B become " OPTION( A, B )".
   */
  public static final HintOperator AFTER_QUERY_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return true;
    }

    @Override
    public boolean shouldAppend(QueryHintBase hint) {
      return hint.shouldAppendAfterQuery();
    }

    @Override
    public void appendHint(QueryHintBase hint, Appendable sqlBuilder) {
      hint.appendHintAfterQuery(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHintBase hint) {
      return hint.getSeparator();
    }
  };

  /**
   * Uses no wrap text and a fixed "; " separator, so comments x and y become "x; y".
   */
  public static final HintOperator COMMENTS_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return false;
    }

    @Override
    public boolean shouldAppend(QueryHintBase hint) {
      return hint.shouldAppendComment();
    }

    @Override
    public void appendHint(QueryHintBase hint, Appendable sqlBuilder) {
      hint.appendComment(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHintBase hint) {
      return "; ";
    }
  };


  /**
   * Uses no wrap text and a single space between hints, so join hints are written one after
   * another, for example "HASH LOOP".
   */
  public static final HintOperator IN_JOIN_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return false;
    }

    @Override
    public boolean shouldAppend(QueryHintBase hint) {
      return hint.shouldAppendInJoin();
    }

    @Override
    public void appendHint(QueryHintBase hint, Appendable sqlBuilder) {
      hint.appendHintInJoin(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHintBase hint) {
      return " ";
    }
  };

  public static final HintOperator AFTER_TABLE_HINT_OPERATOR = new HintOperator() {
    @Override
    public boolean shouldWrap() {
      return true;
    }

    @Override
    public boolean shouldAppend(QueryHintBase hint) {
      return hint.shouldAppendAfterTable();
    }

    @Override
    public void appendHint(QueryHintBase hint, Appendable sqlBuilder) {
      hint.appendHintAfterTable(sqlBuilder);
    }

    @Override
    public String getSeparator(QueryHintBase hint) {
      return hint.getSeparator();
    }
  };
}
