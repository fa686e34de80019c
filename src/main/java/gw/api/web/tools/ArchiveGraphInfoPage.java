/*
 * Builds a zipped HTML report for one named domain graph. download hands printHtmlFile to a zip
 * download action, and printHtmlFile adds page sections in display order: a link to a construction
 * log, a header, links to the graph in dot and optionally PDF form, and validation warnings. Each
 * file is written only if the directory does not already hold it, and an existing file is linked
 * as is. The PDF is made by piping the dot text through an external "dot -Tpdf" process, with two
 * threads draining its output and error streams.
 */
package gw.api.web.tools;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.domain.archiving.DomainGraphIssues;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.Printable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.locale.DisplayKey;
import gw.pl.util.GwOutputProcessor;
import gw.util.GosuEscapeUtil;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputManager;

import org.apache.commons.lang.StringUtils;

public class ArchiveGraphInfoPage {
  public static void download(String domainGraphName) {
    new ZipFileDownloadAction(domainGraphName + "DomainGraphInfo").perform(directory -> printHtmlFile(directory, domainGraphName));
  }

  public static List<String> getGraphNames() {
    return PLDependencies.getDomainGraphRegistry().getAllDomainGraphs().stream()
        .map(DomainGraphSupport::getDomainGraphName).collect(Collectors.toList());
  }

  private static void printHtmlFile(TDirectory directory, String domainGraphName) throws IOException {
    // Children are printed in the order they are added, so the call order below fixes the page
    // layout.
    HTMLPagePrinter page = new HTMLPagePrinter("Archive Graph Info", "index.html", directory);
    writeGraphConstructionLog(directory, page, domainGraphName);
    writeGraphHeader(page);
    // Holds at most two links: the dot file and, when it is produced, the PDF.
    List<Printable> graphs = new ArrayList<>(2);
    writeDomainGraph(directory, graphs, domainGraphName);
    page.addChild(new HTMLContentPrinter(graphs).withTag("li"));
    writeWarnings(page, domainGraphName);
    page.print();
  }

  private static void writeGraphConstructionLog(TDirectory directory, HTMLPagePrinter page, String domainGraphName)
      throws TIoException {
    String fileName = "construction.log";
    if (!directory.file(fileName).exists()) {
      directory.file(fileName).write(new GwOutputProcessor() {
        @Override
        public void write(final Writer writer) {
          // Any IOException from capturing the log or from closing the writer is rethrown as
          // UncheckedIOException.
          try (CheckedPrintWriter printWriter = new CheckedPrintWriter(writer)) {
            DomainGraphIssues.getDomainGraphSupport(domainGraphName).captureGraphConstructionInfo(printWriter);
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        }
      });
    }
    page.addChild(new LinkPrinter(fileName, fileName));
  }

  private static void writeGraphHeader(HTMLPagePrinter page) {
    page.addChild(new HTMLContentPrinter(DisplayKey.get("Web.InternalTools.InfoPages.ArchivingInfo.Graphs")).withTag("h3"));
    // The dot-format instructions are HTML-escaped before being placed in a pre block.
    page.addChild(new HTMLContentPrinter(GosuEscapeUtil.escapeForHTML(DisplayKey.get("Web.InternalTools.InfoPages.ArchivingInfo.DotFormatInstructions"))).withTag("pre"));
    page.addChild(new HTMLContentPrinter(DisplayKey.get("Web.InternalTools.InfoPages.ArchivingInfo.GraphLegend")).withTag("pre"));
  }

  private static void writeDomainGraph(TDirectory directory, List<Printable> graphs, String domainGraphName) throws TIoException {
    // The same dot text is generated once for the .dot file and again as input for the PDF.
    writeDotFile(directory, graphs, "domain.dot", DisplayKey.get("Web.InternalTools.InfoPages.ArchivingInfo.DomainGraphInDotFormat"), DomainGraphIssues.testOutputDomainGraphInDotFormat(domainGraphName));
    maybeWritePdfFile(directory, graphs, "domain.pdf", DisplayKey.get("Web.InternalTools.InfoPages.ArchivingInfo.DomainGraphInPdfFormat"), DomainGraphIssues.testOutputDomainGraphInDotFormat(domainGraphName));
  }

  private static void writeDotFile(TDirectory directory, List<Printable> graphs, final String fileName, final String linkText, final String dot)
      throws TIoException {
    if (!directory.file(fileName).exists()) {
      directory.file(fileName).write(new GwOutputProcessor() {
        @Override
        public void write(final Writer writer) throws IOException {
          writer.write(dot);
        }
      });
    }
    graphs.add(new LinkPrinter(fileName, linkText).withTag("li"));
  }

  /**
   * Probes for the dot tool by running "dot -V"; any IOException from that call is logged and
   * counts as dot being unavailable.
   */
  private static boolean canWritePdfFile() {
    try {
      String output = CmdLineUtil.execCmdLine("dot -V");
      PLLoggerCategory.ARCHIVING_GRAPH.info(output);
      return true;
    } catch (IOException e) {
      PLLoggerCategory.ARCHIVING_GRAPH.info("Unable to execute dot: " + e.getMessage());
      return false;
    }
  }

  private static void maybeWritePdfFile(TDirectory directory, List<Printable> graphs, final String fileName, final String linkText, final String dot)
      throws TIoException {
    // A one-element array lets the lambda below overwrite the result. If dot is unavailable, no
    // PDF link is added, even when domain.pdf already exists.
    boolean[] pdfCreated = {canWritePdfFile()};
    if (!directory.file(fileName).exists() && pdfCreated[0]) {
      directory.file(fileName).write(outputManager -> {
        // Slot 0 holds a failure while copying the process's standard output, and slot 1 a failure
        // while reading its standard error.
        IOException[] exceptions = new IOException[2];
        Process process = Runtime.getRuntime().exec("dot -Tpdf");
        Thread stdoutThread = createStdoutThread(process, outputManager, exceptions);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Thread stderrThread = createStderrThread(process, exceptions, baos);
        // The reader threads are started before dot's input is written, so dot can keep emitting
        // output while it reads. Closing its input signals end of data so the process can finish.
        pipeGraphAsDot(process, dot);
        // Joining both threads makes their writes to the exception slots and the error buffer
        // visible before they are checked.
        joinToStreamGobblerThreads(stdoutThread, stderrThread);
        pdfCreated[0] = checkForErrors(exceptions, baos);
      });
    }
    if (pdfCreated[0]) {
      graphs.add(new LinkPrinter(fileName, linkText).withTag("li"));
    }
  }

  /**
   * Returns false if either stream copy failed or dot wrote anything to standard error. In that
   * case the PDF link is left off, even though the file may already have been written.
   */
  private static boolean checkForErrors(IOException[] exceptions, ByteArrayOutputStream baos) {
    boolean pdfCreated = true;
    if (exceptions[0] != null) {
      pdfCreated = false;
      PLLoggerCategory.ARCHIVING_GRAPH.error("", exceptions[0]);
    }
    if (exceptions[1] != null) {
      pdfCreated = false;
      PLLoggerCategory.ARCHIVING_GRAPH.error("", exceptions[1]);
    }
    String errors = StreamUtil.toString(baos.toByteArray());
    if (!StringUtils.isEmpty(errors)) {
      pdfCreated = false;
      PLLoggerCategory.ARCHIVING_GRAPH.error(errors);
    }
    return pdfCreated;
  }

  /**
   * An interrupted wait is rethrown unchecked, which aborts writing the PDF.
   */
  private static void joinToStreamGobblerThreads(Thread stdoutThread, Thread stderrThread) {
    try {
      stdoutThread.join();
      stderrThread.join();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  private static void pipeGraphAsDot(Process process, String dot) throws IOException {
    try (OutputStream outputStream = process.getOutputStream()) {
      StreamUtil.copy(StreamUtil.getStringInputStream(dot), outputStream);
    }
  }

  private static Thread createStderrThread(final Process process, final IOException[] exceptions, final ByteArrayOutputStream baos) {
    // A copy failure is recorded in slot 1 for checkForErrors instead of being thrown; only a
    // failure when closing the buffer escapes as RuntimeException.
    Thread stderrThread = new Thread(() -> {
      try {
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
    });
    stderrThread.start();
    return stderrThread;
  }

  private static Thread createStdoutThread(final Process process, final OutputManager outputManager, final IOException[] exceptions) {
    Thread stdoutThread = new Thread(() -> {
      try {
        // The PDF bytes go straight from dot's standard output into the file opened by the output
        // manager, and that stream is closed in the finally block even if the copy fails.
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
    });
    stdoutThread.start();
    return stdoutThread;
  }

  /**
   * The warnings heading is always printed; each validation then adds its own subheading only when
   * it returns warnings.
   */
  private static void writeWarnings(HTMLPagePrinter page, String domainGraphName) {
    page.addChild(new HTMLContentPrinter(DisplayKey.get("Web.InternalTools.InfoPages.ArchivingInfo.Warnings")).withTag("h3"));
    writeWarnings(page, DomainGraphIssues.validateNothingOutsideOfDomainGraphShouldPointToDomainGraph(domainGraphName), new com.elnovio.pl.system.locale.DisplayKey("Web.InternalTools.InfoPages.ArchivingInfo.ValidateNoEntityOutsideOfDomainGraphShouldPointToDomainGraph"));
    writeWarnings(page, DomainGraphIssues.validateNullLinksCannotMakeNodeUnreachable(domainGraphName), new com.elnovio.pl.system.locale.DisplayKey("Web.InternalTools.InfoPages.ArchivingInfo.ValidateNullLinksCannotMakeNodeUnreachable"));
  }

  /**
   * An empty list adds nothing, not even the h4 heading; otherwise each warning becomes one li
   * item inside a single ul.
   */
  private static void writeWarnings(HTMLPagePrinter page, List<String> warnings, final com.elnovio.pl.system.locale.DisplayKey displayKey) {
    if (!warnings.isEmpty()) {
      page.addChild(new HTMLContentPrinter(DisplayKey.get(displayKey.getTag())).withTag("h4"));
      List<Printable> warningsPrintable = new ArrayList<>(warnings.size());
      for (String warning : warnings) {
        warningsPrintable.add(new HTMLContentPrinter(warning).withTag("li"));
      }
      page.addChild(new HTMLContentPrinter(warningsPrintable).withTag("ul"));
    }
  }
}
