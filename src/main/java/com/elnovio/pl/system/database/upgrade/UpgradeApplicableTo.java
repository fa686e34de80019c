package com.elnovio.pl.system.database.upgrade;

/**
 * Whose version a version action belongs to, and so which source version decides whether it
 * applies: the platform's, the application's, or the customer's extensions.
 */
public enum UpgradeApplicableTo {
  Platform,
  Application,
  Customer
}
