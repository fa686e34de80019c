/*
 * Lists the three levels an upgrade can apply to.
 */
package com.elnovio.pl.domain.archiving.upgrade;

enum UpgradeApplicableTo {
  Customer,
  Application,
  Platform
}
