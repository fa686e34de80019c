/*
 * Turns one PostgreSQL join method, merge join or nested loop, off for the current transaction
 * before a query and back to DEFAULT after it.
 */
package gw.api.database.optimizer.postgresql;

public class GenericPlannerQueryOptimizer extends PostgreSQLQueryOptimizer {
  private PostgreSQLPlannerType _type;

  public enum PostgreSQLPlannerType {
    MERGEJOIN("enable_mergejoin"),
    NESTLOOP("enable_nestloop");

    private String text;

    PostgreSQLPlannerType(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }

  public GenericPlannerQueryOptimizer(PostgreSQLPlannerType selection) {
    _type = selection;
  }

  @Override
  protected String generateSQL(String option) {
    // For example, NESTLOOP with the inherited option "off" gives SET LOCAL enable_nestloop=off.
    return "SET LOCAL " + _type.getText() + "=" + option;
  }
}
