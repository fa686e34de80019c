/*
 * Checks that QueryText normalization lets a query written with inline literals match the same
 * query recorded with numbered $n placeholders, by comparing getNormalizedText of both forms.
 * Integers, decimals, booleans and quoted strings on one side line up with placeholders on the
 * other, while identifiers that merely contain such tokens keep their text. One test pins a case
 * where a quoted string with an inner tick does not normalize to match.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo.PostgreSQLPerfReportPrinter.QueryText;

import junit.framework.TestCase;

public class PostgreSQLPerfReportPrinterTest extends TestCase {
  /**
   * A long query where the literal side already carries $1..$6 next to plain 0 values, while the
   * placeholder side numbers its extra parameters $7..$14; equality therefore requires
   * placeholders to match whatever their number, and text mixing both forms to match too.
   */
  public void testFuzzyMatchingRealCase() {
    QueryText aeText = new QueryText("SELECT /* pc:WebReq:AccountFile_Summary; */ DISTINCT gRoot.ID col0, gRoot.AccountStatus col1, contact_1.LastName col2, contact_1.FirstName col3, contact_1.Suffix col4, contact_1.Name col5, contact_1.Subtype col6, contact_1.LastNameKanji col7, contact_1.FirstNameKanji col8, contact_1.Prefix col9, contact_1.Particle col10, contact_1.MiddleName col11, contact_1.NameKanji col12, address_2.AddressLine1 col13, address_2.AddressLine2 col14, address_2.AddressLine3 col15, address_2.City col16, address_2.State col17, address_2.PostalCode col18, address_2.Country col19, address_2.AddressLine1Kanji col20, address_2.AddressLine2Kanji col21, address_2.CityKanji col22, address_2.CEDEX col23, address_2.CEDEXBureau col24, address_2.County col25, gRoot.AccountNumber col26 FROM pc_account gRoot LEFT OUTER JOIN pc_acctholderedge acctholderedge_0 INNER JOIN pc_contact contact_1 LEFT OUTER JOIN pc_address address_2 ON address_2.ID = contact_1.PrimaryAddressID AND address_2.Retired = 0 ON contact_1.ID = acctholderedge_0.ForeignEntityID AND contact_1.Retired = 0 ON gRoot.ID = acctholderedge_0.OwnerID WHERE gRoot.ID IN (SELECT gRoot3.Account col0 FROM pc_accountcontact gRoot3 WHERE gRoot3.ID IN (SELECT gRoot4.AccountContact col0 FROM pc_accountcontactrole gRoot4 WHERE gRoot4.Subtype IN ($1,$2) AND gRoot4.Retired = 0) AND gRoot3.Contact IN (SELECT gRoot5.Contact col0 FROM pc_accountcontact gRoot5 INNER JOIN pc_account account_6 ON account_6.ID = gRoot5.Account WHERE gRoot5.ID IN (SELECT gRoot7.AccountContact col0 FROM pc_accountcontactrole gRoot7 WHERE gRoot7.Subtype IN ($3,$4) AND gRoot7.Retired = 0) AND gRoot5.Retired = 0 AND account_6.AccountNumber = $5 AND account_6.Retired = 0) AND gRoot3.Retired = 0) AND gRoot.AccountNumber <> $6 AND gRoot.Retired = 0");

    // For example, 'address_2.Retired = 0' on the other side pairs with 'address_2.Retired = $7'
    // here, and '$5' appears as '$5' in both.
    QueryText pgText = new QueryText("SELECT /* pc:WebReq:AccountFile_Summary; */ DISTINCT gRoot.ID col0, gRoot.AccountStatus col1, contact_1.LastName col2, contact_1.FirstName col3, contact_1.Suffix col4, contact_1.Name col5, contact_1.Subtype col6, contact_1.LastNameKanji col7, contact_1.FirstNameKanji col8, contact_1.Prefix col9, contact_1.Particle col10, contact_1.MiddleName col11, contact_1.NameKanji col12, address_2.AddressLine1 col13, address_2.AddressLine2 col14, address_2.AddressLine3 col15, address_2.City col16, address_2.State col17, address_2.PostalCode col18, address_2.Country col19, address_2.AddressLine1Kanji col20, address_2.AddressLine2Kanji col21, address_2.CityKanji col22, address_2.CEDEX col23, address_2.CEDEXBureau col24, address_2.County col25, gRoot.AccountNumber col26 FROM pc_account gRoot LEFT OUTER JOIN pc_acctholderedge acctholderedge_0 INNER JOIN pc_contact contact_1 LEFT OUTER JOIN pc_address address_2 ON address_2.ID = contact_1.PrimaryAddressID AND address_2.Retired = $7 ON contact_1.ID = acctholderedge_0.ForeignEntityID AND contact_1.Retired = $8 ON gRoot.ID = acctholderedge_0.OwnerID WHERE gRoot.ID IN (SELECT gRoot3.Account col0 FROM pc_accountcontact gRoot3 WHERE gRoot3.ID IN (SELECT gRoot4.AccountContact col0 FROM pc_accountcontactrole gRoot4 WHERE gRoot4.Subtype IN ($1,$2) AND gRoot4.Retired = $9) AND gRoot3.Contact IN (SELECT gRoot5.Contact col0 FROM pc_accountcontact gRoot5 INNER JOIN pc_account account_6 ON account_6.ID = gRoot5.Account WHERE gRoot5.ID IN (SELECT gRoot7.AccountContact col0 FROM pc_accountcontactrole gRoot7 WHERE gRoot7.Subtype IN ($3,$4) AND gRoot7.Retired = $10) AND gRoot5.Retired = $11 AND account_6.AccountNumber = $5 AND account_6.Retired = $12) AND gRoot3.Retired = $13) AND gRoot.AccountNumber <> $6 AND gRoot.Retired = $14");

    assertEquals(aeText.getNormalizedText(), pgText.getNormalizedText());
  }


  public void testFuzzyMatching() {
    // Each of the six literals pairs with a placeholder: 1 with $1, 1.2 with $2, false with $3,
    // true with $4, and the two quoted strings, one holding a space, with $5 and $6.
    QueryText aeText = new QueryText("SELECT x FROM t0, ttrue, v$0 WHERE A = 1 AND B = 1.2 AND C = false AND D = true AND E = 'asd qwe' AND F = 'zxcasd'");
    // The FROM list t0, ttrue, v$0 is written the same on both sides, so equality only needs it to
    // be normalized the same way each time.
    QueryText pgText = new QueryText("SELECT x FROM t0, ttrue, v$0 WHERE A = $1 AND B = $2 AND C = $3 AND D = $4 AND E = $5 AND F = $6");

    assertEquals(aeText.getNormalizedText(), pgText.getNormalizedText());
    // The normalized text is passed as the failure message; the check proves that the 'true'
    // inside the identifier ttrue is not replaced as a boolean literal.
    assertTrue(aeText.getNormalizedText(), aeText.getNormalizedText().contains("ttrue"));
  }

  public void testFuzzyMatchingDoesNotWorkForTickInLiteral() {
    // no matter how hard we try to get everything right, some corner case put our matching algorithm in a trap.
    // Need to remember about this corner case
    QueryText aeText = new QueryText("SELECT x FROM t0 WHERE A = 'a'b'");
    QueryText pgText = new QueryText("SELECT x FROM t0 WHERE A = $1");

    // This asserts inequality, so the test fails if normalization ever reads 'a'b' as one literal;
    // such a change must update this test with it.
    assertFalse(aeText.getNormalizedText().equals(pgText.getNormalizedText()));
  }
}
