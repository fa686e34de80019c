/*
 * Verifies PCF configuration files and keeps the resulting errors and warnings in memory, indexed
 * two ways. verify skips a file when its id resolves to nodes in other files, clones the file's
 * node and validates its schema. It then works through each top-level child's type under the
 * type-system lock, gathering precompile issues, parse issues and second-pass issues into the
 * current verification context. The context's issues then replace whatever was stored earlier for
 * that file in the "from" maps. Each issue is also indexed in the "by" maps under the file its own
 * location names. The getters read those maps under the same monitors that verify writes them
 * with, and return copies.
 */
package com.elnovio.pl.web.config;

import com.google.common.collect.HashMultimap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.config.metadata.PCFParseWarning;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IXMLParseIssue;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLParseWarning;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PCFVerificationService {
  /**
   * Created on the first call to instance() and reused afterwards.
   */
  private static PCFVerificationService _instance;

  /**
   * Keyed by the file whose verification produced the issues, so a later verify of that file
   * replaces them all.
   */
  private final HashMultimap<File, IXMLParseIssue> errorsFromFiles = HashMultimap.create();
  private final HashMultimap<File, IXMLParseIssue> warningsFromFiles = HashMultimap.create();
  /**
   * Keyed by the file named in each issue's own location, so verifying one file can place issues
   * under another file here.
   */
  private final HashMultimap<File, IXMLParseIssue> errorsByFiles = HashMultimap.create();
  private final HashMultimap<File, IXMLParseIssue> warningsByFiles = HashMultimap.create();

  public static PCFVerificationService instance() {
    if (_instance == null) {
      _instance = new PCFVerificationService();
    }

    return _instance;
  }

  /**
   * Appends the location of each parsed element to the caller's parseTrees list. finished runs
   * only when the file is not overridden and has a node, and only after the stored issues have
   * been replaced.
   */
  public void verify(File f, String id, List<IParseTree> parseTrees, boolean limitSecondPassVerification, int sectionInclusionLimit, Runnable finished) {
    boolean isOverridden = isOverridden(f, id);

    if (!isOverridden) {
      PCFVerificationContextImpl verificationContext = PCFVerificationContextImpl.getCurrent();

      // Null when the node map has no node for the file; nothing below runs then, and finished is
      // not called.
      PCFNode node = PLDependencies.getPCFService().getPCFNodeMap().getNodeForFile( f ) == null ? null : (PCFNode) PLDependencies.getPCFService().getPCFNodeMap().getNodeForFile( f ).clone();

      if (node != null) {
        // The context is shared, and its full error and warning lists are stored below, so this
        // file's earlier issues are cleared first to keep them from being stored twice.
        verificationContext.clearErrorsForFile(f);

        List<PLXMLNode> children = node.getChildren();
        if( !children.isEmpty() ) {
          SchemaValidationResults nodeValidationResults = node.validateSchema();
          verificationContext.addErrors(nodeValidationResults.getErrors());
          verificationContext.addWarnings(nodeValidationResults.getWarnings());
        }

        for (PLXMLNode topLevelNode : children) {
          IPCFType type = (IPCFType) TypeSystem.getByFullName(((AbstractPCFXMLNode) topLevelNode).getTypeName());

          try {
            // Everything for one type runs under the lock; the finally block releases it whether
            // the step succeeds or throws.
            TypeSystem.lock();

            type.isValid();

            List<IXMLParseIssue> precompileErrors = type.getConfig().getPrecompileErrors();

            if (precompileErrors != null) {
              for (IXMLParseIssue error : precompileErrors) {
                verificationContext.addError(error);
              }
            }

            for (IXMLParseIssue warning : type.getConfig().getPrecompileWarnings()) {
              verificationContext.addWarning(warning);
            }

            type.getConfig().verifyAfterDefnCompile();

            PCFTypeParseResultsException parseResults = type.getParseResultsException();
            for( IParsedElement pe: type.getParseTrees() ) {
              parseTrees.add( pe.getLocation() );
            }
            for (PCFParseException pcfParseException : parseResults.getParseExceptions()) {
              verificationContext.addError(pcfParseException);
            }

            for (PCFParseWarning pcfParseException : parseResults.getParseWarnings()) {
              verificationContext.addWarning(pcfParseException);
            }

            // Reset for each type so one type's inclusions don't count toward the next; without
            // the flag, the context keeps whatever maximum it already had.
            verificationContext.getSecondPassContext().clearInclusionCount();

            if (limitSecondPassVerification) {
              verificationContext.getSecondPassContext().setMaxInclusionCount(sectionInclusionLimit);
            }

            type.verifySecondPass(verificationContext);

            // Warns only on an exact match: with a limit of 3, a pass that reaches 3 inclusions
            // gets a warning naming the type and the limit.
            if (verificationContext.getSecondPassContext().getInclusionCount() == verificationContext.getSecondPassContext().getMaxInclusionCount()) {

              verificationContext.addWarning(new XMLParseWarning(node, PLDisplayKeys.Java_Web_PCFVerification_SecondPass_MaxInclusionLimitMet, type.getName(), verificationContext.getSecondPassContext().getMaxInclusionCount()));
            }
          } catch (RuntimeException x) {
            PLLoggerCategory.STUDIO.warn( "PCF validation failed unexpectedly", x );
          } finally {
            TypeSystem.unlock();
          }
        }

        // Both error maps are changed and read under errorsFromFiles's monitor, so a reader never
        // sees one file's errors half replaced.
        synchronized (errorsFromFiles) {
          remove(errorsFromFiles, errorsByFiles, f);
          add(errorsFromFiles, errorsByFiles, f, verificationContext.getErrors());
        }

        synchronized (warningsFromFiles) {
          remove(warningsFromFiles, warningsByFiles, f);
          add(warningsFromFiles, warningsByFiles, f, verificationContext.getWarnings());
        }
        if (finished != null) {
          finished.run();
        }
      }
    }
  }

  /**
   * Returns false when any node registered under id has no file or lives in f, or when id's entry
   * point lives in f. Otherwise it returns true, including when the id has no nodes and no entry
   * point.
   */
  private boolean isOverridden( File f, String id ) {
    boolean isOverridden = true;

    for( PLXMLNode node : PLDependencies.getPCFService().getPCFNodeMap().getNodesByID( id ) ) {
      if( node.getLocation().getFile() == null || node.getLocation().getFile().getAbsolutePath().equals( f.getAbsolutePath() ) ) {
        isOverridden = false;
        break;
      }
    }

    PLXMLNode entryPoint = PLDependencies.getPCFService().getPCFNodeMap().getEntryPointByID( id );
    if( entryPoint != null && entryPoint.getLocation().getFile() != null && entryPoint.getLocation().getFile().getAbsolutePath().equals( f.getAbsolutePath() ) ) {
      isOverridden = false;
    }

    return isOverridden;
  }

  /**
   * Drops every issue stored for file and removes each one from the by-file map under its own
   * location's file. Issues with no location were never indexed there by add.
   */
  private void remove(HashMultimap<File, IXMLParseIssue> issuesFromFile, HashMultimap<File, IXMLParseIssue> issuesByFile, File file) {
    for (IXMLParseIssue issue : issuesFromFile.removeAll(file)) {
      FileNameAndLineNumber nameAndLineNumber = issue.getFileNameAndLineNumber();

      if (nameAndLineNumber != null) {
        issuesByFile.remove(nameAndLineNumber.getFile(), issue);
      }
    }
  }

  private void add(HashMultimap<File, IXMLParseIssue> issuesFromFile, HashMultimap<File, IXMLParseIssue> issuesByFile, File file, Collection<IXMLParseIssue> issues) {
    issuesFromFile.putAll(file, issues);

    for (IXMLParseIssue issue : issues) {
      FileNameAndLineNumber nameAndLineNumber = issue.getFileNameAndLineNumber();

      // Issues without a location or without a file stay only in the from-file map.
      if (nameAndLineNumber != null && nameAndLineNumber.getFile() != null) {
        issuesByFile.put(nameAndLineNumber.getFile(), issue);
      }
    }
  }

  /**
   * Returns a copy, so the caller can iterate over it without holding the monitor while verify
   * changes the map.
   */
  public Set<IXMLParseIssue> getErrorsFromFile(File file) {
    synchronized (errorsFromFiles) {
      Set<IXMLParseIssue> errors = errorsFromFiles.get(file);

      return errors == null ? Collections.<IXMLParseIssue>emptySet() : new HashSet<IXMLParseIssue>(errors);
    }
  }

  /**
   * Errors located in file, whichever verified file produced them.
   */
  public Set<IXMLParseIssue> getErrorsInFile(File file) {
    synchronized (errorsFromFiles) {
      Set<IXMLParseIssue> errors = errorsByFiles.get(file);

      return errors == null ? Collections.<IXMLParseIssue>emptySet() : new HashSet<IXMLParseIssue>(errors);
    }
  }

  public Set<IXMLParseIssue> getWarningsFromFile(File file) {
    synchronized (warningsFromFiles) {
      Set<IXMLParseIssue> warnings = warningsFromFiles.get(file);

      return warnings == null ? Collections.<IXMLParseIssue>emptySet() : new HashSet<IXMLParseIssue>(warnings);
    }
  }

  public Set<IXMLParseIssue> getWarningsInFile(File file) {
    synchronized (warningsFromFiles) {
      Set<IXMLParseIssue> warnings = warningsByFiles.get(file);

      return warnings == null ? Collections.<IXMLParseIssue>emptySet() : new HashSet<IXMLParseIssue>(warnings);
    }
  }
}
