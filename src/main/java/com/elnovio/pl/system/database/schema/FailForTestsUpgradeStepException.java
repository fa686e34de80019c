/*
 * Unchecked exception thrown by FailForTestsUpgradeStep to make an upgrade fail.
 */
package com.elnovio.pl.system.database.schema;

public class FailForTestsUpgradeStepException extends RuntimeException
{
}
