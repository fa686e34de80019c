package gw.api.database;

import gw.lang.PublishInGosu;

/**
 * Interface for the types of Hints that can be added to queries. There are several different types of Hints that
 * can be placed that can affect how the query is understood by the database engine. The different spots where Hints can
 * be placed are:
 * <ul>
 *   <li>In a comment on the query</li>
 *   <li>After the select on the query, such as <code>select top 100 sum(SumInsured) from PA_PersonalRekey where ([expr1] = 'abc')</code></li>
 *   <li>After the table in the query, such as <code>select sum(SumInsured) from PA_PersonalRekey with (NOLOCK) where ([expr1] = 'abc')</code></li>
 *   <li>In the join for the query, such as <code>select sum(SumInsured) from PA_PersonalRekey LOOP JOIN PA_PolicyPeriod on ((PA_PersonalRekey.PolicyPeriodID = PA_PolicyPeriod.ID))</code></li>
 *   <li>After the entire query, such as <code>select count(a.id) from bc_activity a full outer join bc_activity_policy ap on a.id = ap.activityid cross apply dbo.PolicyActivities(2016, 0, ap.policyid) where (a.id = 3) </code></li>
 * </ul>
 * Hints are added to a query with {@link Query#addHint(QueryHint)}.
 * For more information on the creation of QueryHints, see {@link QueryHints}
 */
@PublishInGosu
public interface QueryHint {

  /**
   * The Applicability allows the hint to check if it is applied against the current type. This way a hint for one database
   * will not be added to a query for another.
   * @return Whether the required connection type can be applied to this hint.
   */
  boolean isApplicable();

  /**
   * The prefixed text that will be added ahead of the hint.
   * @return the prefix for any current hint.
   */
  String getPreText();

  /**
   * The final text to be placed after the hint.
   * @return the postfix text for any current hint.
   */
  String getPostText();

  /**
   * The string to separate multiple hints of the same type in the same area.
   * @return the separator to place between different hints in the same areas.
   */
  String getSeparator();

  // Locational about where the hint will go.

  /**
   * Can the hint be placed at the top of the query as a comment.
   *
   * @return if this hint can be placed into comments.
   */
  boolean shouldAppendComment();

  /**
   * This will place the hint into the comment space for the query. For a standard comment it can be added like this:<br>
   * <code>
   *   out.append("the text to place in the comment")
   * </code><br>
   * See {@link #shouldAppendComment()} for determining if the hint will be added to the comment area.
   *
   * @param out the output where the comments will be placed
   */
  void appendComment(Appendable out);

  /**
   * Can the hint be placed just after the select of the query, such as Top n combinations [ top 100, top 50 percent].
   *
   * @return if this hint can be placed right after the select
   */
  boolean shouldAppendAfterSelect();

  /**
   * This will place the hint right after the select on the query. See {@link #shouldAppendAfterSelect()} for
   * determining if the Hint will be added.
   *
   * @param out the output where the hint will be placed
   */
  void appendHintAfterSelect(Appendable out);

  /**
   * Can the hint be placed at the join.
   *
   * @return if this hint can be placed into the join of the query.
   */
  boolean shouldAppendInJoin();

  /**
   * This will place the hint in the join, just prior to the right side of the join.
   * See {@link #shouldAppendInJoin()} for determining if the Hint will be added.
   *
   * @param out the output where the hint will be placed
   */
  void appendHintInJoin(Appendable out);

  /**
   * Can the hint be placed just after a table or derived table in the query.
   *
   * @return if this hint can be placed right after the table or derived table in the query.
   */
  boolean shouldAppendAfterTable();

  /**
   * This will place the hint after the table or derived table. For example for<br>
   * <code>select sum(SumInsured) from PA_PersonalRekey with (NOLOCK) where ([expr1] = 'abc')</code><br>
   * the hint goes at the position of the @ HINT@:<br>
   * <code>select sum(SumInsured) from PA_PersonalRekey@HINT@ with (NOLOCK) where ([expr1] = 'abc')</code><br>
   * See {@link #shouldAppendAfterTable()} for determining if the Hint will be added.
   *
   * @param out the output where the hint will be placed
   */
  void appendHintAfterTable(Appendable out);

  /**
   * Can the hint be placed just after the query.
   *
   * @return if this hint can be placed right after the query.
   */
  boolean shouldAppendAfterQuery();

  /**
   * This will place the hint after the query. For example for<br>
   * <code> select count(a.id) from bc_activity a full outer join bc_activity_policy ap on a.id = ap.activityid cross apply dbo.PolicyActivities(2016, 0, ap.policyid) option (recompile)</code><br>
   * the hint goes at the position of the @ HINT@:<br>
   * <code> select count(a.id) from bc_activity a full outer join bc_activity_policy ap on a.id = ap.activityid cross apply dbo.PolicyActivities(2016, 0, ap.policyid)@HINT@ option (recompile)</code><br>
   * See {@link #shouldAppendAfterQuery()} for determining if the Hint will be added.
   *
   * @param out the output where the hint will be placed
   */
  void appendHintAfterQuery(Appendable out);
}
