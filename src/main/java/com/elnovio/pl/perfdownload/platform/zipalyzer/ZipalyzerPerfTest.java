/*
 * Runs the two-pass visitor analysis over one local zip file a hundred times, printing the errors
 * collected by each run.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import java.io.IOException;
import java.util.Collections;

import junit.framework.TestCase;

public class ZipalyzerPerfTest extends TestCase {

  public void testAnalyzeLargeFile() throws IOException, InterruptedException {
    for (int i = 0; i < 100; i++) {
      doWork();
    }
  }

  private void doWork() throws IOException {
    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    // A new visitor and Zipalyzer are built on each call, so errors do not carry over from one run
    // to the next.
    Zipalyzer zipalyzer = new Zipalyzer("/home/example-user/Downloads/DMVReport.PL-35469.zip", Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    System.out.println(zipalyzer.getErrors());
    System.out.println("Analysis done");
  }
}
