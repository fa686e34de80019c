/*
 * Sets up a Zipalyzer for the AWR download zip, passing the zip path and visitors to the
 * superclass and defining the predicate returned by isValidBrokenLink.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import java.util.List;
import java.util.function.Predicate;

/**
 * Performs analysis on the AWR download zip of Oracle.
 */
public class AWRZipalyzer extends Zipalyzer {
  public AWRZipalyzer( String zipFilePath, List<TwoPassVisitor> visitors )  {
    super( zipFilePath, visitors );
  }

  @Override
  protected Predicate<String> isValidBrokenLink() {
    // True only when the link contains none of the three ASH substrings and matches none of the
    // regexes; matches() must cover the whole link, hence the leading .*, so e.g.
    // x/AWRInfo/awrReport_10_11.html gives false.
    return link -> !link.contains( "ASH." ) &&
                   !link.contains( "_ASH_" ) &&
                   !link.contains( "ASH_events" ) &&
                   !link.matches( ".*/AWRInfo/awrReport_\\d+_\\d+\\.html" ) &&
                   !link.matches( ".*/AWRInfo/addmReport_\\d+_\\d+\\.txt" ) &&
                   !link.matches( ".*IND\\$\\.html$" ) &&
                   !link.matches( ".*ICOL\\$\\.html$" ) &&
                   !link.matches( ".*/AWRInfo/actions/actionnull\\.html" ) &&
                   !link.matches( ".*/AWRInfo/actions/actionOraAWRReport\\.html" ) &&
                   !link.matches( ".*/AWRInfo/actions/actionT_main\\.html" )&&
                   !link.matches( ".*/AWRInfo/tables/tableMDRT_.+\\$\\.html" )&&
                   !link.matches( ".+?/AWRInfo/tables/MDRT_\\w*\\$\\.html" )
      ;
  }
}
