/*
 * Splits rule text into condition, action and exception sections, and builds such text back from
 * the sections.
 */
package com.elnovio.pl.system.gosu.util;

public class RuleUtil
{

  public static String[] getSections( String strRule )
  {
    // condition
    StringBuffer ruleText = new StringBuffer(strRule);
    // The condition lies between the first "(" and the first "{", minus its last ")"; actions lie
    // before the last "}"; exceptions lie between the next "(" and the last ")". Example:
    // "if(a>1){x();}unless(b)" gives "a>1", "x();" and "b".
    int iIndex = strRule.indexOf( "(" );
    // A missing required delimiter throws RuntimeException with the same message.
    if( iIndex < 0 ) throw( new RuntimeException( "Invalid rule." ) );
    int iIndexBrace = strRule.indexOf( "{" );
    if( iIndexBrace < 0 ) throw( new RuntimeException( "Invalid rule." ) );

    String strCondition = ruleText.substring( iIndex + 1, iIndexBrace );
    iIndex = strCondition.lastIndexOf( ")" );
    if( iIndex < 0 ) throw( new RuntimeException( "Invalid rule." ) );

    strCondition = strCondition.substring( 0, iIndex );

    // actions
    String strActions = ruleText.substring( iIndexBrace + 1 );
    iIndex = strActions.lastIndexOf( "}" );
    if( iIndex < 0 ) throw( new RuntimeException( "Invalid rule." ) );
    strActions = strActions.substring( 0, iIndex );

    // exceptions
    iIndexBrace += iIndex + 1;
    // iIndexBrace now points at the closing "}" of the actions, so the exception search starts
    // there; with the example, 7 + 4 + 1 gives 12.
    String strExceptions = ruleText.substring( iIndexBrace );
    iIndex = strExceptions.indexOf( "(" );
    if( iIndex >= 0 )
    {
      int iIndexEnd = strExceptions.lastIndexOf( ( ')' ) );
      if( iIndexEnd < 0 ) throw( new RuntimeException( "Invalid rule." ) );
      strExceptions = strExceptions.substring( iIndex + 1, iIndexEnd );
    }
    else
      strExceptions = "";

    return new String[] { strCondition, strActions, strExceptions };
  }

  public static String genIfStatement(String strCriteria, String strActions, String strExceptions)
  {
    if (strExceptions == null || strExceptions.length() <= 0)
    {
      strExceptions = "";
    }
    else
    {
      strExceptions = strExceptions.trim();
      // Trimming removes any trailing newline, so non-empty exception text always gets "\n)".
      boolean bInsertExceptionsLF = (strExceptions.length() == 0 ? false : (strExceptions.charAt(strExceptions.length() - 1) != '\n'));
      if (strExceptions.length() > 0)
      {
        strExceptions = "unless(" + strExceptions + (bInsertExceptionsLF ? "\n)" : ")");
      }
    }

    boolean bInsertActionsLF = (strActions == null || strActions.length() == 0 ? true : (strActions.charAt(strActions.length() - 1) != '\n'));
    boolean bInsertCriteriaLF = (strCriteria == null || strCriteria.length() == 0 ? false : (strCriteria.charAt(strCriteria.length() - 1) != '\n'));
    // Example: ("a>1", "x();", "b") gives "if(a>1\n){x();\n}unless(b\n)"; empty actions still get
    // "\n}", while empty criteria close with a bare ")".
    return "if(" + strCriteria + (bInsertCriteriaLF ? "\n)" : ")") + "{" + strActions + (bInsertActionsLF ? "\n}" : "}") + strExceptions;
  }

}
