/*
 * Builds a downloadable zip of archiving graph diagnostics: an index.html page linking to a graph
 * construction log, the domain graph as DOT text, a PDF rendering of that graph when the external
 * dot program can be run, and lists of validation warnings. download hands a directory to
 * printHtmlFile, which writes each file and adds printers to one HTMLPagePrinter in the order they
 * should appear before printing it. Files already present in the directory are not rewritten. PDF
 * rendering pipes the DOT text into a dot process while two threads drain its stdout into the PDF
 * file and its stderr into a buffer, and they report copy failures through a shared array.
 */
package gw.api.web.tools;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.domain.archiving.DomainGraphIssues;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.Printable;
import com.elnovio.util.GwOutputProcessor;

import gw.util.GosuEscapeUtil;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ArchiveGraphInfoPage {

  public static void download() {
    // The anonymous populator fills the directory that ZipFileDownloadAction packages under the
    // name ArchiveGraphInfo.
    new ZipFileDownloadAction("ArchiveGraphInfo").perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory) throws IOException {
        printHtmlFile(directory);
      }});
  }

  private static void printHtmlFile(TDirectory directory)
      throws IOException {
    // Children print in the order they are added, so the log link comes first, then the graph
    // header, the graph links and the warnings.
    HTMLPagePrinter page = new HTMLPagePrinter("Archive Graph Info", "index.html", directory);
    writeGraphConstructionLog(directory, page);
    writeGraphHeader(page);
    // Holds at most two links, one for the DOT file and one for the PDF.
    List<Printable> graphs = new ArrayList<Printable>(2);
    writeDomainGraph(directory, graphs);
    page.addChild(new HTMLContentPrinter(graphs).withTag("li"));
    writeWarnings(page);
    page.print();
  }

  private static void writeGraphConstructionLog(TDirectory directory, HTMLPagePrinter page) throws TIoException {
    String fileName = "construction.log";
    // The log is generated only when the file is absent, but the link below is added in both
    // cases.
    if (!directory.file("construction.log").exists()) {
      directory.file("construction.log").write(new GwOutputProcessor() {
          public void write(Writer writer) throws IOException {
            PrintWriter printWriter;
            // Reuses the writer when it is already a PrintWriter, because
            // captureGraphConstructionInfo takes a PrintWriter.
            if (writer instanceof PrintWriter) {
              printWriter = (PrintWriter) writer;
            } else {
              printWriter = new PrintWriter(writer);
            }
            PLDependencies.getDomainGraphSupport().captureGraphConstructionInfo(printWriter);
          }});
    }

    page.addChild(new LinkPrinter("construction.log", fileName));
  }

  private static void writeGraphHeader(HTMLPagePrinter page) {
    page.addChild(new HTMLContentPrinter(PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_Graphs.localize())
    .withTag("h3"));
    // The DOT instructions are escaped so characters such as < and & show as text inside the pre
    // block.
    page.addChild(new HTMLContentPrinter(
        GosuEscapeUtil.escapeForHTML(PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_DotFormatInstructions.localize()))
        .withTag("pre"));
    page.addChild(new HTMLContentPrinter(
        PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_GraphLegend.localize())
        .withTag("pre"));
  }

  private static void writeDomainGraph(TDirectory directory, List<Printable> graphs) throws TIoException {
    writeDotFile(directory, graphs, "domain.dot",
        PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_DomainGraphInDotFormat.localize(),
        DomainGraphIssues.testOutputDomainGraphInDotFormat());

    // The DOT text is generated a second time here to be fed to the PDF renderer.
    maybeWritePdfFile(directory, graphs, "domain.pdf",
        PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_DomainGraphInPdfFormat.localize(),
        DomainGraphIssues.testOutputDomainGraphInDotFormat());
  }

  private static void writeDotFile(TDirectory directory, List<Printable> graphs,
      final String fileName, String linkText, final String dot) throws TIoException {
    if (!directory.file(fileName).exists()) {
      directory.file(fileName).write(new GwOutputProcessor() {
        @Override
        public void write(Writer writer)throws IOException  {
          writer.write(dot);
        }});
    }

    graphs.add(new LinkPrinter(fileName, linkText).withTag("li"));
  }

  private static boolean canWritePdfFile() {
    try {
      // Running "dot -V" only probes whether the program can be started; its output is logged and
      // any IOException means no PDF.
      String output = CmdLineUtil.execCmdLine("dot -V");
      PLLoggerCategory.ARCHIVING_GRAPH.info(output);
      return true;
    } catch (IOException e) {
      PLLoggerCategory.ARCHIVING_GRAPH.info("Unable to execute dot: " + e.getMessage());
      return false;
    }
  }

  private static void maybeWritePdfFile(TDirectory directory, List<Printable> graphs,
      final String fileName, String linkText, final String dot) throws TIoException {
    // A one-element array lets the anonymous processor overwrite the flag; if the PDF already
    // exists it keeps the probe result, so the link is still added whenever dot can be run.
    final boolean[] pdfCreated = new boolean[] {canWritePdfFile()};

    if (!directory.file(fileName).exists() && pdfCreated[0]) {
      directory.file(fileName).write(new OutputProcessor() {
        @Override
        public void process(OutputManager outputManager) throws IOException {
          // Index 0 holds a stdout copy failure and index 1 a stderr copy failure.
          final IOException[] exceptions = new IOException[2];
          Process process = Runtime.getRuntime().exec("dot -Tpdf");
          // Both readers start before the input is written, so dot never stalls on a full output
          // pipe while this thread is still writing its input.
          Thread stdoutThread = createStdoutThread(process, outputManager, exceptions);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          Thread stderrThread = createStderrThread(process, exceptions, baos);
          // Closing the process input after the copy tells dot that the graph is complete.
          pipeGraphAsDot(process, dot);
          // Joining both threads ensures the PDF bytes, the stderr text and any recorded
          // exceptions are complete before they are checked.
          joinToStreamGobblerThreads(stdoutThread, stderrThread);
          pdfCreated[0] = checkForErrors(exceptions, baos);
        }});
    }

    if (pdfCreated[0]) {
      graphs.add(new LinkPrinter(fileName, linkText).withTag("li"));
    }
  }

  private static boolean checkForErrors(IOException[] exceptions,
      ByteArrayOutputStream baos) {
    // Starts as success; either copy failure or any text at all on stderr turns it into failure,
    // and each cause is logged.
    boolean pdfCreated = true;
    if (exceptions[0] != null) {
      pdfCreated = false;
      PLLoggerCategory.ARCHIVING_GRAPH.error(exceptions[0]);
    }

    if (exceptions[1] != null) {
      pdfCreated = false;
      PLLoggerCategory.ARCHIVING_GRAPH.error(exceptions[1]);
    }

    String errors = StreamUtil.toString(baos.toByteArray());
    if (!StringUtils.isEmpty(errors)) {
      pdfCreated = false;
      PLLoggerCategory.ARCHIVING_GRAPH.error(errors);
    }
    return pdfCreated;
  }

  private static void joinToStreamGobblerThreads(Thread stdoutThread,
      Thread stderrThread) {
    try {
      stdoutThread.join();
      stderrThread.join();
    } catch (InterruptedException e) {
      // An interrupted wait is rethrown unchecked because the callers declare only IO exceptions.
      throw new RuntimeException(e);
    }
  }

  private static void pipeGraphAsDot(Process process, String dot) throws IOException {
    OutputStream outputStream = process.getOutputStream();
    try {
     StreamUtil.copy(StreamUtil.getStringInputStream(dot), outputStream);
    } finally {
      outputStream.close();
    }
  }

  private static Thread createStderrThread(
      final Process process, final IOException[] exceptions,
      final ByteArrayOutputStream baos) {
    Thread stderrThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The inner try records a copy failure for checkForErrors, while the outer one turns a
          // failure to close the buffer into an unchecked exception.
          try {
            StreamUtil.copy(process.getErrorStream(), baos);
          } catch (IOException e) {
            exceptions[1] = e;
          } finally {
            baos.close();
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }

      }});
    stderrThread.start();
    return stderrThread;
  }

  private static Thread createStdoutThread(
      final Process process, final OutputManager outputManager,
      final IOException[] exceptions) {
    Thread stdoutThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // This stream writes into the PDF file being created, so dot's stdout becomes the file
          // content.
          OutputStream outputStream = outputManager.outputStream();
          try {
            StreamUtil.copy(process.getInputStream(), outputStream);
          } catch (IOException e) {
            exceptions[0] = e;
          } finally {
            outputStream.close();
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }});
    stdoutThread.start();
    return stdoutThread;
  }

  private static void writeWarnings(HTMLPagePrinter page) {
    page.addChild(new HTMLContentPrinter(
        PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_Warnings.localize())
        .withTag("h3"));
    // Each validation gets its own heading, shown only when it returns warnings.
    writeWarnings(page, DomainGraphIssues.validateNothingOutsideOfDomainGraphShouldPointToDomainGraph(),
        PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_ValidateNoEntityOutsideOfDomainGraphShouldPointToDomainGraph);
    writeWarnings(page, DomainGraphIssues.validateNullLinksCannotMakeNodeUnreachable(),
        PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_ValidateNullLinksCannotMakeNodeUnreachable);
  }

  private static void writeWarnings(HTMLPagePrinter page, String[] warnings,
      DisplayKey displayKey) {
    // ArrayUtils.isEmpty is true for null as well as for a zero-length array, so neither case adds
    // a heading or an empty list.
    if (!ArrayUtils.isEmpty(warnings)) {
      page.addChild(new HTMLContentPrinter(displayKey.localize()).withTag("h4"));
      List<Printable> warningsPrintable = new ArrayList<Printable>(warnings.length);
      for (String warning : warnings) {
        // Each warning becomes an li element, and the group is wrapped in one ul below the h4
        // heading.
        warningsPrintable.add(new HTMLContentPrinter(warning).withTag("li"));
      }
      page.addChild(new HTMLContentPrinter(warningsPrintable).withTag("ul"));
    }
  }
}
