/*
 * An upgrade step ordered at ExecOrderKey.I_FAIL_FOR_TESTS whose execute always fails: it clears
 * the gw.fail.upgrade.steps system property, then throws FailForTestsUpgradeStepException.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

class FailForTestsUpgradeStep extends UpgradeStep
{
  private static final String DESCRIPTION =
    "Added in order to fail the upgrade. Always throws FailForTestsUpgradeStepException. Used in tests.";

  public FailForTestsUpgradeStep() {
    super(ExecOrderKey.I_FAIL_FOR_TESTS, DESCRIPTION);
  }

  public String getTableName()
  {
    return "<none>";
  }

  public String getColumnName()
  {
    return "<none>";
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }

  public void execute() throws FailForTestsUpgradeStepException
  {
    // Remove the property before throwing the exception otherwise all future
    // upgrade steps will fail.
    System.clearProperty( "gw.fail.upgrade.steps" );

    throw new FailForTestsUpgradeStepException();
  }
}
