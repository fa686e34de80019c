package com.elnovio.pl.system.database.schema.versionchecks;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.api.system.PLConfigParameters;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

// Specific to Centers -- check that if you publicIDs have the app prefix, that they are not greater
// than the max value in the keygeneration table
public class InternalPublicIDVersionCheck extends AbstractVersionCheck {
  private final IEntityType _eit;

  public InternalPublicIDVersionCheck(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    _eit = eit;
  }

  @Override
  protected void verifyUpgradibilityCore(Upgrader upgrader) {
    StringBuffer sb = new StringBuffer();

    String internalPrefix = PLConfigParameters.PublicIDPrefix.getValue() + ":";

    // Selects rows whose PublicID starts with the prefix plus ":" but is not exactly that prefix
    // followed by the row's own ID. A row named after its own ID is never reported. The prefix is
    // spliced into both the LIKE pattern and a SQL literal.
    sb.append("SELECT ID, PublicID FROM ").append(getTableName(_eit)).append(" WHERE PublicID LIKE '").append(internalPrefix).append("%' " +
        "AND ").append(getDBSupport().getConcatenationSQL("'" + internalPrefix + "'", getDBSupport().getCastIntExpressionToStringSQL("ID"))).append(" <> PublicID");

    List<Object[]> results = getDatabase().read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR}, sb.toString());

    if (results.size() == 0) {
      return;
    }

    // We have rows whose publicID's have the app prefix but do not match the row's id.
    // A row is a problem when the part after the prefix is an integer greater than the
    // next id in the key generator; rows whose tail is not an integer are skipped.

    List<Object[]> problems = new ArrayList<Object[]>();

    // The next ID is read once, and every row is compared against that single value.
    Key nextID = DatabaseDependencies.getKeyGenerator().getNextID(_eit);

    for (Object[] row: results) {
      String publicID = (String) row[1];       // e.g. mr:5000

      // A PublicID that is exactly the prefix has no tail to parse, so it is skipped.
      if (publicID.length() > internalPrefix.length()) {  // there is something after the prefix
        String tail = publicID.substring(internalPrefix.length()); // just the part after the :
        // we could make a smarter regexp, but to be efficient, let's keep things simple
        int intTail;
        try {
          // parseInt accepts a leading sign, so "-7" is parsed. A tail outside int range throws
          // and the row is skipped.
          intTail = Integer.parseInt(tail);
        } catch (NumberFormatException e) {
          continue;    // not an integer
        }

        // The test is strictly greater: with a next ID of 5000, a tail of 5001 is reported and a
        // tail of 5000 is not.
        if (intTail > nextID.getValue()) {    // beyond the key generator
          problems.add(row);
        }
      }
    }

    if (problems.size() > 0) {
      StringBuffer problemSB = new StringBuffer();

      problemSB
          .append(getTableName(_eit)).append(" contains ").append(problems.size()).append(" row(s) with an internally generated PublicID, where the integer portion of the PublicID is ")
          .append("greater than the next ID for the table in the key generator (").append(nextID.getValue()).append(").  The suggestion is to either update the PublicIDs so that their integer portion is less than the next ID ")
          .append("or change the prefix of the PublicIDs so that it does not match the application prefix. ")
          .append("The (ID, PublicID) pairs are:\n");

      for (int ctr = 0; ctr < problems.size(); ctr++) {
        Object[] problem = problems.get(ctr);

        Integer id = (Integer) problem[0];
        String publicID = (String) problem[1];
        if (ctr > 0) {
          problemSB.append(", ");
        }

        problemSB.append("(").append(id).append(", ").append(publicID).append(")");
      }

      problemSB.append(".\n");
      problemSB.append("The SQL query to find the rows that may be a problem is:\n\t").append(sb.toString());

      // The problem is recorded rather than thrown, so the upgrade can report every failed check
      // together.
      upgrader.getUpgraderContext().addVersionCheckProblem(problemSB.toString());
    }
  }
}
