package gw.api.tools;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCallbackResult;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadEncryptChunk;
import com.elnovio.pl.system.staging.LoadEncryptTable;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadParameter;
import com.elnovio.pl.system.staging.LoadRowCount;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.LoadUpdateStatisticsSelect;
import com.elnovio.pl.system.staging.UpdateDBStatisticsCommand;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.api.util.StringUtil;
import gw.api.web.AbstractPageHelperImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Page helper for viewing, deleting and downloading load history.
 */
public class LoadHistoryHelper extends AbstractPageHelperImpl {

  /**
   * Month/day/year followed by 24-hour time with milliseconds. Every timestamp in the report uses
   * this pattern.
   */
  private static final String LOADHISTORYDATEFORMAT = "MM/dd/yyyy HH:mm:ss.SSS";

  private String _loadHistoryInfoDir;
  private String _reportTitle;

  /**
   * Default constructor.
   */
  public LoadHistoryHelper() {
    // Both fields are set during download and then read by every render helper, so they only hold
    // values while a download is in progress.
    _loadHistoryInfoDir = null;
    _reportTitle = null;

  }

  /**
   * Returns the steps for display on the page.
   *
   * @param loadCommand The load command to display
   * @return The load step to display
   */
  public LoadStepDisplayable[] getStepsInHierarchicalOrder(LoadCommand loadCommand) {
    LoadStep[] steps = loadCommand.getSteps();
    Map stepMap = new HashMap();
    for (int i = 0; i < steps.length; i++) {
      LoadStep step = steps[i];
      LoadStepDisplayable loadStepDisplayable = new LoadStepDisplayable(step);
      stepMap.put(step.getId(), loadStepDisplayable);
    }
    // The null key holds a root entry with no step. Steps whose parent ID is null become its
    // children, so the top-level steps can be found later through stepMap.get(null).
    stepMap.put(null, new LoadStepDisplayable(null));

    // HashMap iteration order is arbitrary. That is harmless here, because each step walks its own
    // parent chain and the display order comes from the sorted child sets, not from this loop.
    for (Iterator iter = stepMap.values().iterator(); iter.hasNext();) {
      LoadStepDisplayable loadStepDisplayable = (LoadStepDisplayable) iter.next();
      LoadStep loadStep = loadStepDisplayable.getLoadStep();
      if (loadStep != null) {
        // Every step's parent ID must be null or the ID of another step in this command. Any other
        // value makes this lookup return null.
        LoadStepDisplayable parStepDisplayable = (LoadStepDisplayable) stepMap.get(loadStep.getParentStepID());
        parStepDisplayable.addChild(loadStepDisplayable);
        // Level is the number of real ancestors, so a top-level step gets 0. The walk stops at the
        // root entry, the only one whose load step is null, so every parent chain must end there.
        int level = 0;
        while (parStepDisplayable.getLoadStep() != null) {
          level++;
          parStepDisplayable = (LoadStepDisplayable) stepMap.get(parStepDisplayable.getLoadStep().getParentStepID());
        }

        loadStepDisplayable.setLevel(level);
        String dispStepType = loadStepDisplayable.getLoadStep().getStepType().getUnlocalizedName();
        // Each level adds one " + " in front of the step type name. For example, a step at level 2
        // named X is shown as " +  + X".
        for (int j = 0; j < level; j++) {
          dispStepType = " + " + dispStepType;  //NOI18N
        }
        loadStepDisplayable.setDispStepType(dispStepType);

      }
    }
    List loadStepDisplayables = new ArrayList(steps.length);
    // The top-level steps come from the root entry's SortedSet. Its ordering decides the order of
    // the whole listing.
    SortedSet children = ((LoadStepDisplayable) stepMap.get(null)).getChildren();
    for (Iterator iter = children.iterator(); iter.hasNext();) {
      LoadStepDisplayable loadStepDisplayable = (LoadStepDisplayable) iter.next();
      // This is a depth-first pre-order walk: each step is followed directly by its whole subtree
      // before its next sibling.
      addNodeAndChildren(loadStepDisplayable, loadStepDisplayables);
    }
    // The root entry is never added, because only its children are walked. When every step is
    // reachable from the root, the list holds exactly steps.length entries.
    return (LoadStepDisplayable[]) (LoadStepDisplayable[]) loadStepDisplayables.toArray(new LoadStepDisplayable[steps.length]);
  }

  /**
   * Helper method for transversing the children of a LoadStepDisplayable object.
   *
   * @param loadStepDisplayable The load step displayable to transverse
   * @param loadStepDisplayables The list of load steps that belong to the load command
   */
  private void addNodeAndChildren(LoadStepDisplayable loadStepDisplayable, List loadStepDisplayables) {
    loadStepDisplayables.add(loadStepDisplayable);
    for (Iterator iter = loadStepDisplayable.getChildren().iterator(); iter.hasNext();)
      addNodeAndChildren((LoadStepDisplayable) iter.next(), loadStepDisplayables);
  }

  /**
   * Calculates the duration of an operation (endTime - startTime).
   *
   * @param startTime The start time of the command
   * @param endTime The end time of the command
   * @return The duration of the operation
   */
  public Object getDuration(Date startTime, Date endTime) {
    Double duration = null;

    if (startTime != null && endTime != null) {
      // The result is in seconds, rounded up to a tenth. For example, 1234 ms becomes 12.34
      // tenths, ceil gives 13, and 13 / 10 is 1.3 s. A negative gap of -1234 ms gives -1.2.
      duration = new Double(java.lang.Math.ceil(((double) endTime.getTime() - (double) startTime.getTime()) / 100d) / 10d);
    }
    if (duration != null) {
      return duration;
    } else {
      // The result is either a Double or this String. Callers that put it into a table cell must
      // accept both types.
      return "Did not complete";  //NOI18N
    }
  }

  /**
   * Calculates the duration of an operation (endTime - startTime).
   *
   * @param startTime The start time of the command
   * @param endTime The end time of the command
   * @return String representation of the duration of the command
   */
  public String getDurationString(Date startTime, Date endTime) {
    Double duration = null;

    if (startTime != null && endTime != null) {
      duration = new Double(java.lang.Math.ceil(((double) endTime.getTime() - (double) startTime.getTime()) / 100d) / 10d);
    }

    // Same rounding as getDuration, but always a String, for places that need one. Double.toString
    // gives for example "1.3".
    return (duration != null) ? duration.toString() : "Did not complete";  //NOI18N
  }

  /**
   * Determines if block count reporting is possible based on the active database manager.
   *
   * @return Whether or not you can generate block count reports
   */
  public boolean supportsBlockCountReporting() {
    // Decides which row count columns the report includes.
    return DatabaseDependencies.getDatabase().getDBSupport().supportsTableLoadBlockCountReporting();
  }

  /**
   * Deletes a load command from the database.
   *
   * @param loadCommand The load command to delete
   */
  public void delete(LoadCommand loadCommand) {
    // A fresh bundle is used, so the removal is committed right away and on its own.
    EntityBundle bundle = new EntityBundleImpl();
    bundle.remove(loadCommand);
    bundle.commit();
  }

  /**
   * Sends a zipped HTML report describing a given load command to the client.
   *
   * @param loadCommand The load command to describe
   */
  public void download(LoadCommand loadCommand) throws RuntimeException {
    String tmpdir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    // The path is fixed under the webapp temp directory, so every download uses the same directory
    // and the same zip name. All render helpers write into this field, so it must be set before
    // renderLoadHistoryInfo runs.
    _loadHistoryInfoDir = tmpdir + File.separator + "LoadHistoryInfo";  //NOI18N
    // Writes index.html and all linked sub-pages into _loadHistoryInfoDir.
    renderLoadHistoryInfo(loadCommand); // generates all html files in _loadHistoryInfoDir

    // zip it up and copy to client
    String rootdir = tmpdir + File.separator + "LoadHistoryInfo";  //NOI18N
    String zipfilename = tmpdir + File.separator + "LoadHistoryInfo.zip";  //NOI18N
    // The zip is built from the same directory the render helpers wrote into.
    ZipUtil.zipDirectory(rootdir, zipfilename, true);
    File zipFile = new File(zipfilename);
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed"); //NOI18N
    } catch (IOException e) {
      // The IOException is wrapped in an unchecked exception because the method declares no
      // checked exceptions.
      throw new RuntimeException("Could not write file to HTTP response.", e);  //NOI18N
    } finally {
      // we're done with our output zip and all our html files
      FileUtil.deleteDirectoryRecursively(_loadHistoryInfoDir);
      zipFile.delete();
    }
  }

  /**
   * Helper method. Walks the Load Command hierarchy and generates HTML pages for each of the elements.
   *
   * @param loadCommand The load command to render
   */
  private void renderLoadHistoryInfo(LoadCommand loadCommand) throws RuntimeException {
    try {
      // Make the directory where we'll install all our guts
      DatabaseHTMLSupport.createDirectory(_loadHistoryInfoDir);

      //copy the JavaScript file to the target directory
      DatabaseHTMLSupport.copyJsFileToTarget(_loadHistoryInfoDir);

      // index.html is the entry page of the zip. Top-level sub-pages link back to it by that exact
      // name.
      BufferedWriter htmlw = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + "index.html"));  //NOI18N
      // Kept in a field because every sub-page repeats this title in its heading.
      _reportTitle = PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistoryInfo.localize();
      DatabaseHTMLSupport.writeHTMLHeader(htmlw, null, _reportTitle, true, null);
      htmlw.write(new StringBuffer().append("<h2><a name=\"TOP\">").append(_reportTitle).append("</h2>").toString());  //NOI18N
      //Write the base Load History Info
      renderLoadHistoryBaseInfo(loadCommand, htmlw);

      //WRITE LIST OF THINGS WE KNOW ABOUT
      htmlw.write("<ul>");
      String filename;
      LoadParameter[] pnvps = loadCommand.getParameterNameValuePairs();
      // Each section is linked only when it has entries. The render helpers return null for empty
      // input, and without this check the link would point to "null.html".
      if (0 != pnvps.length) {
        // The list item text, such as "Parameters 3", is used both as the link label and as the
        // header from which the page file name is derived.
        String listItem = "Parameters " + Integer.toString(pnvps.length);
        filename = renderParams(pnvps, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      LoadStepDisplayable[] steps = getStepsInHierarchicalOrder(loadCommand);
      if (0 != steps.length) {
        String listItem = "Steps " + Integer.toString(steps.length);
        filename = renderStepsAndOps(steps, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      LoadRowCount[] rowCounts = loadCommand.getRowCounts();
      if (0 != rowCounts.length) {
        String listItem = "Row Counts " + Integer.toString(rowCounts.length);
        filename = renderRowCounts(rowCounts, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      LoadIntegrityCheck[] integrityChecks = loadCommand.getIntegrityChecks();
      if (0 != integrityChecks.length) {
        String listItem = "Integrity Checks  " + Integer.toString(integrityChecks.length);
        filename = renderIntegrityChecks(integrityChecks, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      LoadInsertSelect[] inserts = loadCommand.getInsertSelects();
      if (0 != inserts.length) {
        String listItem = "Inserts " + Integer.toString(inserts.length);
        filename = renderInserts(inserts, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      LoadCallback[] callBacks = loadCommand.getCallbacks();
      if (0 != callBacks.length) {
        String listItem = "Callbacks " + Integer.toString(callBacks.length);
        // The callbacks page gets index.html as its link-back target, because it sits one level
        // below the entry page.
        filename = renderCallbacks(callBacks, listItem, "index.html");
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      UpdateDBStatisticsCommand[] statsCmds = loadCommand.getUpdateDBStatisticsCommands();
      if (0 != statsCmds.length) {
        String listItem = "Statistics Commands " + Integer.toString(statsCmds.length);
        filename = renderStatisticsCommands(statsCmds, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      LoadEncryptTable[] encryptTables = loadCommand.getEncryptTables();
      if (0 != encryptTables.length) {
        String listItem = "Table Encrypts " + Integer.toString(encryptTables.length);
        filename = renderTableEncrpts(encryptTables, listItem);
        htmlw.write("<li><a href=\"" + filename + ".html\">" + listItem + "</a></li>");
      }
      htmlw.write("</ul>");


      htmlw.write("</body></html>");  //NOI18N
      htmlw.flush();
      htmlw.close();

    } catch (IOException e) {
      e.printStackTrace();
      // The stack trace is printed before the exception is rethrown as an unchecked one.
      throw new RuntimeException("Error rendering Database Parameters Info", e);  //NOI18N
    }
  }

  /**
   * Helper method. Renders the basic load command information.
   *
   * @param loadCommand The load command to render
   * @param htmlw The html writer
   */
  private void renderLoadHistoryBaseInfo(LoadCommand loadCommand, BufferedWriter htmlw) {

    DatabaseParameterSet indexInfoSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_OperationType.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ErrorCount.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_CallingUser.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Description.localize()
    });

    indexInfoSet.setName("Load History Information");  //NOI18N
    // Values must be in the same order as the seven header columns above.
    indexInfoSet.add(new Object[] {
        loadCommand.getCommandType().getUnlocalizedName(),
        StringUtil.formatDate(loadCommand.getStartTime(), LOADHISTORYDATEFORMAT),
        loadCommand.getEndTime() == null ? "NULL" : StringUtil.formatDate(loadCommand.getEndTime(), LOADHISTORYDATEFORMAT),  //NOI18N
        getDuration(loadCommand.getStartTime(), loadCommand.getEndTime()),
        loadCommand.getErrorCount(),
        loadCommand.getCallingUser().getDisplayName(),
        loadCommand.getDescription() == null ? "NULL" : loadCommand.getDescription()   //NOI18N
    });

    DatabaseHTMLSupport.renderOneTable(indexInfoSet, htmlw);
  }

  /**
   * Helper method. Renders the parameter name/value pairs that belong to a load command.
   *
   * @param pnvps The parameters to render
   * @param header The header for the report
   */
  private String renderParams(LoadParameter[] pnvps, String header) throws RuntimeException {
    // Empty input produces no page and returns null, so callers must not link to the result.
    if (0 == pnvps.length) {
      return null;
    }
    DatabaseParameterSet paramsInfoSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ParameterName.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ParameterValue.localize()
    });

    paramsInfoSet.setName(header);
    for (int i = 0; i < pnvps.length; i++) {
      LoadParameter pnvp = pnvps[i];
      paramsInfoSet.add(new String[]{
          pnvp.getParameterName(),
          pnvp.getParameterValue() == null ? "NULL" : pnvp.getParameterValue()   //NOI18N
      });
    }
    // renderOneTableOnOnePage writes the page itself and returns its file name without the
    // extension. The callers append ".html".
    return DatabaseHTMLSupport.renderOneTableOnOnePage(paramsInfoSet, _loadHistoryInfoDir, "index.html", _reportTitle);  //NOI18N
  }

  /**
   * Helper method. Renders the steps of the load command, linking each step to its operations.
   *
   * @param steps The steps to render
   * @param header The header for the report
   */
  private String renderStepsAndOps(LoadStepDisplayable[] steps, String header) throws RuntimeException {
    if (0 == steps.length) {
      return null;
    }
    // The file name is derived from the header, so two pages whose headers map to the same name
    // write the same file.
    String filename = ZipUtil.encodeFileName(DatabaseHTMLSupport.makeValidFilename(header));
    try {
      BufferedWriter htmlw = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));  //NOI18N
      DatabaseHTMLSupport.writeHTMLHeader(htmlw, null, _reportTitle, true, null);
      htmlw.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      htmlw.write("<a href=\"index.html\">back</a>");
      htmlw.write("<h4>" + header + "</h4>");
      // begin Steps Table
      DatabaseHTMLSupport.writeSortableHTMLTableStart(htmlw, header);
      DatabaseHTMLSupport.writeDatabaseHeaderRow(htmlw, new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StepType.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_NumberOps.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize()
      });

      for (LoadStepDisplayable stepDisplayable : steps) {
        LoadStep step = stepDisplayable.getLoadStep();
        // Only steps with at least one operation get a link in the first column.
        int numOps = step.getOrderedOps().getCount();

        String[] attValues = new String[]{
          stepDisplayable.getDispStepType(),
          Integer.toString(numOps),
          step.getExecutionOrder().toString(),
          (step.getEndTime() == null) ? "NULL" : StringUtil.formatDate(step.getStartTime(), LOADHISTORYDATEFORMAT),
          (step.getEndTime() == null) ? "NULL" : StringUtil.formatDate(step.getEndTime(), LOADHISTORYDATEFORMAT),
          getDurationString(step.getStartTime(), step.getEndTime())  //NOI18N

        };

        // 1 row for this step
        // begin STEP Table Row
        TableRenderUtil.printTableRowStart(htmlw);

        for (int k = 0; k < attValues.length; k++) {
          // Column 0 is the step type. When the step has operations, its operations page is
          // written now, before the cell that links to it.
          if (k == 0 && numOps > 0) {
            // StepType column contains a link
            String linkHeader =  PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Operations.localize(new String[] {step.getStepType().getDisplayName()})
                + " " + step.getExecutionOrder().toString();
            // The operations page links back to this steps page, not to index.html.
            String fname = renderOpsForStep(linkHeader, step, filename + ".html");
            TableRenderUtil.printTableCellWithLink(htmlw, null, null, fname + ".html", attValues[k]);
          } else {
            DatabaseHTMLSupport.writeDatabaseCell(htmlw, attValues[k]);
          }
        }

        // end table row for this step
        TableRenderUtil.printTableRowEnd(htmlw);
      }
      // end STEPS table
      TableRenderUtil.printTableEnd(htmlw);


      htmlw.write("<a href=\"#TOP\">top</a>");
      htmlw.write("</body></html>");  //NOI18N
      htmlw.flush();
      htmlw.close();
      return filename;

    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);  //NOI18N
    }
  }

  /**
   * Helper method. Renders the operations for a particular step in the load command.
   *
   * @param header The header for the report
   * @param step The step that the operations belong to
   * @param linkback The page to link back to
   */
  private String renderOpsForStep(String header, LoadStep step, String linkback) {
    String filename = ZipUtil.encodeFileName(DatabaseHTMLSupport.makeValidFilename(header));
    IQueryBeanResult operations = step.getOrderedOps();
    try {
      BufferedWriter htmlw = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));  //NOI18N
      DatabaseHTMLSupport.writeHTMLHeader(htmlw, null, _reportTitle, true, null);
      htmlw.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      // Back goes to the steps page that linked here.
      htmlw.write("<a href=\"" + linkback + "\">back</a>");
      htmlw.write("<h4>" + header + "</h4>");
      // begin Operations Table
      DatabaseHTMLSupport.writeSortableHTMLTableStart(htmlw, header);
      DatabaseHTMLSupport.writeDatabaseHeaderRow(htmlw, new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_Table.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_AffectedRowCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ErrorCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_LowestID.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_HighestID.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_IntegrityChecksNoCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_InsertSelectsNoCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_CallbacksNoCount.localize()
      });

      for (Iterator iter = operations.iterator(); iter.hasNext();) {
        LoadOperation op = (LoadOperation) iter.next();

        // Each count is used both for its table column and for the link decision below.
        int numIntegrityChecks = op.getIntegrityChecks().length;
        int numInsertSelects = op.getInsertSelects().length;
        // This count is not shown as a column. It only helps decide whether the table name gets a
        // link.
        int numColumnStatistics = op.getUpdateStatisticsSelects().length;
        int numCallbacks = op.getCallbacks().length;

        String[] attValues = new String[]{
          op.getTableName(),
          op.getExecutionOrder().toString(),
          StringUtil.formatDate(op.getStartTime(), LOADHISTORYDATEFORMAT),
          (op.getEndTime() == null) ? "NULL" : StringUtil.formatDate(op.getEndTime(), LOADHISTORYDATEFORMAT),
          getDurationString(op.getStartTime(), op.getEndTime()),
          (op.getAffectedRowCount() == null) ? "NULL" : op.getAffectedRowCount().toString(),
          (op.getErrorCount() == null) ? "NULL" : op.getErrorCount().toString(),
          (op.getLowestID() == null) ? "NULL" : op.getLowestID().toString(),
          (op.getHighestID() == null) ? "NULL" : op.getHighestID().toString(),
          Integer.toString(numIntegrityChecks),
          Integer.toString(numInsertSelects),
          Integer.toString(numCallbacks),
        };
        // 1 row for this operation
        // begin OPERATION Table Row
        TableRenderUtil.printTableRowStart(htmlw);

        for (int k = 0; k < attValues.length; k++) {
          // The detail page is linked when any of the four detail lists is non-empty, including
          // update statistics selects that have no column of their own.
          if (k == 0 && (numIntegrityChecks > 0 || numInsertSelects > 0 || numColumnStatistics > 0 || numCallbacks > 0) ) {
            // TableName column contains a link
            String linkHeader = PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_OperationDetails.localize(new String[] {op.getTableName(), step.getStepType().getUnlocalizedName()})
                + " " + step.getExecutionOrder().toString();
            String fname = renderOpDetails(linkHeader, op, filename + ".html");
            TableRenderUtil.printTableCellWithLink(htmlw, null, null, fname + ".html", attValues[k]);
          } else {
            DatabaseHTMLSupport.writeDatabaseCell(htmlw, attValues[k]);
          }
        }

        // end table row for this operation
        TableRenderUtil.printTableRowEnd(htmlw);
      }
      htmlw.write("<a href=\"#TOP\">top</a>");
      htmlw.write("</body></html>");  //NOI18N
      htmlw.flush();
      htmlw.close();
      return filename;

    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);  //NOI18N
    }
  }

  /**
   * Helper method. Renders a particular operation in a load command.
   *
   * @param header The header for the report
   * @param op The operation to render
   * @param linkback The page to link back to
   */
  private String renderOpDetails(String header, LoadOperation op, String linkback) {
    String filename = ZipUtil.encodeFileName(DatabaseHTMLSupport.makeValidFilename(header));
    try {
      BufferedWriter htmlw = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));  //NOI18N
      DatabaseHTMLSupport.writeHTMLHeader(htmlw, null, _reportTitle, true, null);
      htmlw.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      htmlw.write("<a href=\"" + linkback + "\">back</a>");
      htmlw.write("<h4>" + header + "</h4>");

      // integrity checks
      LoadIntegrityCheck[] checks = op.getIntegrityChecks();
      if (checks.length > 0) {
        DatabaseParameterSet icSet = genIntegrityChecksDBParamSet("Integrity Checks", checks);  //NOI18N
        DatabaseHTMLSupport.renderOneTable(icSet, htmlw);
      }

      // insert selects
      LoadInsertSelect[] inserts = op.getInsertSelects();
      if (inserts.length > 0) {
        DatabaseParameterSet insertSet = genInsertSelects("Insert Selects", inserts);  //NOI18N
        DatabaseHTMLSupport.renderOneTable(insertSet, htmlw);
      }

      // callbacks
      LoadCallback[] callbacks = op.getCallbacks();
      if (callbacks.length > 0) {
        String listItem = PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_CallbacksNoCount.localize();
        // The callback result pages created from here link back to this operation detail page.
        genCallbacksTable(htmlw, listItem,  callbacks, filename + ".html");
      }

      // update statistics
      LoadUpdateStatisticsSelect[] updates = op.getUpdateStatisticsSelects();
      if (updates.length > 0) {
        DatabaseParameterSet ussSet = genUpdateStatisticsSelects("Update Statistics Selects", updates);  //NOI18N
        DatabaseHTMLSupport.renderOneTable(ussSet, htmlw);
      }
      htmlw.write("<a href=\"#TOP\">top</a>");
      htmlw.write("</body></html>");  //NOI18N
      htmlw.flush();
      htmlw.close();
      return filename;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);  //NOI18N
    }
  }

  /**
   * Helper method. Renders the row counts that are associated with a load command.
   *
   * @param rowCounts The row counts to render
   * @param header The header for the report
   */
  private String renderRowCounts(LoadRowCount[] rowCounts, String header) {
    if (0 == rowCounts.length) {
      return null;
    }
    DatabaseParameterSet rowCountSet = null;

    // The row count and block count columns are shown only when the active database supports block
    // counts. The per-row check below must make the same choice, so that each row has as many
    // values as the header has columns.
    if (supportsBlockCountReporting()) {
      rowCountSet = new DatabaseParameterSet(new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableName.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableRowCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableBlockCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SourceTableName.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SourceTableRowCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SourceTableBlockCount.localize()
      });
    } else {
      rowCountSet = new DatabaseParameterSet(new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableName.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableRowCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SourceTableName.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SourceTableRowCount.localize()
      });
    }
    rowCountSet.setName(header);
    for (LoadRowCount rowCount : rowCounts) {
      // Must match the header choice above: six values when block counts are supported, four
      // otherwise.
      if (supportsBlockCountReporting()) {
        rowCountSet.add(new String[]{
            rowCount.getStagingTableName(),
            rowCount.getStagingRowCount() == null ? "NULL" : rowCount.getStagingRowCount().toString(),  //NOI18N
            rowCount.getStagingBlockCount() == null ? "NULL" : rowCount.getStagingBlockCount().toString(),  //NOI18N
            rowCount.getSourceTableName(),
            rowCount.getSourceRowCount() == null ? "NULL" : rowCount.getSourceRowCount().toString(),  //NOI18N
            rowCount.getSourceBlockCount() == null ? "NULL" : rowCount.getSourceBlockCount().toString()  //NOI18N
        });
      } else {
        rowCountSet.add(new String[]{
            rowCount.getStagingTableName(),
            rowCount.getStagingRowCount() == null ? "NULL" : rowCount.getStagingRowCount().toString(),  //NOI18N
            rowCount.getSourceTableName(),
            rowCount.getSourceRowCount() == null ? "NULL" : rowCount.getSourceRowCount().toString()  //NOI18N
        });
      }
    }
    return DatabaseHTMLSupport.renderOneTableOnOnePage(rowCountSet, _loadHistoryInfoDir, "index.html", _reportTitle);  //NOI18N
  }

  /**
   * Helper method. Writes a page describing each table that has one or more encrypted columns.
   *
   * @param encryptTables The tables that we encrypted as part of this load command
   * @param header The header for the report
   */
  private String renderTableEncrpts(LoadEncryptTable[] encryptTables, String header) {
    // Unlike the step and operation pages, this file name is not passed through
    // ZipUtil.encodeFileName.
    String filename = DatabaseHTMLSupport.makeValidFilename(header);
    try {
      BufferedWriter htmlw = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));  //NOI18N
      DatabaseHTMLSupport.writeHTMLHeader(htmlw, null, _reportTitle, true, null);
      htmlw.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      htmlw.write("<a href=\"index.html\">back</a>");
      htmlw.write("<h4>" + header + "</h4>");

      // begin Table Encrypts Table
      DatabaseHTMLSupport.writeSortableHTMLTableStart(htmlw, header);
      DatabaseHTMLSupport.writeDatabaseHeaderRow(htmlw, new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableName.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ColumnsEncrypted.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SelectStmt.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_UpdateStmt.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SizeofTimedChunk.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_AffectedRowCount.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_UpgradeInfo_EncryptChunks.localize()
      });

      for (LoadEncryptTable encryptTable : encryptTables) {
        // The same query result is used both for the count and for the detail page, so both see
        // the chunks in time order.
        IQueryBeanResult<LoadEncryptChunk> encryptChunkQueryProcessor = encryptTable.findLoadEncryptChunksInTimeOrder();
        int numEncryptChunks = encryptChunkQueryProcessor.getCount();
        Object[] attValues = new Object[]{
          encryptTable.getTableName(),
          encryptTable.getColumnsToEncrypt(),
          encryptTable.getSelectStmt(),
          encryptTable.getUpdateStmt(),
          Integer.toString(encryptTable.getSizeOfTimedChuck().intValue()),
          Integer.toString(encryptTable.getAffectedRowCount().intValue()),
          StringUtil.formatDate( encryptTable.getStartTime(), LOADHISTORYDATEFORMAT),
          (encryptTable.getEndTime() == null) ? "NULL" : StringUtil.formatDate(encryptTable.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(encryptTable.getStartTime(), encryptTable.getEndTime()),
          Integer.toString(numEncryptChunks)
        };
        // 1 row for this table
        TableRenderUtil.printTableRowStart(htmlw);

        for (int k = 0; k < attValues.length; k++) {
          // Index 9 is the encrypt-chunks column, the last header entry. It must be updated if
          // columns are added or reordered. The cast is valid because that value comes from
          // Integer.toString.
          if (k == 9 && numEncryptChunks > 0) {
            // EncryptChunks column contains a link
            String linkHeader =  "Table Encryption Results Details for Table " + encryptTable.getTableName();
            // The chunk detail page links back to this table-encrypts page.
            String fname = renderEncryptTableDetails(linkHeader, encryptChunkQueryProcessor, filename + ".html");
            TableRenderUtil.printTableCellWithLink(htmlw, null, null, fname + ".html", (String)attValues[k]);
          } else {
            DatabaseHTMLSupport.writeDatabaseCell(htmlw, attValues[k]);
          }
        }

        // end table row for this table
        TableRenderUtil.printTableRowEnd(htmlw);
      }


      htmlw.write("<a href=\"#TOP\">top</a>");
      htmlw.write("</body></html>");  //NOI18N
      htmlw.flush();
      htmlw.close();
      return filename;

    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);  //NOI18N
    }
  }

  /**
   * Helper method. Write a table that describes the individual chunks used to make up a load encrypt table.
   *
   * @param header The header for the page
   * @param encryptChunkQueryProcessor The LoadEncryptChunks that you want to describe
   * @param linkback The page to link back to
   */
  private String renderEncryptTableDetails(String header, IQueryBeanResult<LoadEncryptChunk> encryptChunkQueryProcessor, String linkback) {
    DatabaseParameterSet encryptTableChunksSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_UpgradeInfo_ChunkSize.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize()
    });
    encryptTableChunksSet.setName(header);
    // One entry per header column, all null.
    encryptTableChunksSet.setWidths(new String[]{null, null, null, null});
    for (Iterator<LoadEncryptChunk> iterator = encryptChunkQueryProcessor.iterator(); iterator.hasNext();) {
      LoadEncryptChunk encryptChunk = iterator.next();
      encryptTableChunksSet.add(new Object[]{
          encryptChunk.getChunkSize(),
          StringUtil.formatDate(encryptChunk.getStartTime(), LOADHISTORYDATEFORMAT),
          (encryptChunk.getEndTime() == null) ? "NULL" : StringUtil.formatDate(encryptChunk.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(encryptChunk.getStartTime(), encryptChunk.getEndTime())  //NOI18N
      });
    }
    // The chunk page links back to the given page, not to index.html.
    return DatabaseHTMLSupport.renderOneTableOnOnePage(encryptTableChunksSet, _loadHistoryInfoDir, linkback, _reportTitle);
  }

  /**
   * Helper method. Writes a table that describes the various integrity checks that were run as part of this load
   * command.
   *
   * @param integrityChecks The integrity checks to render
   * @param header The header for the report
   */
  private String renderIntegrityChecks(LoadIntegrityCheck[] integrityChecks, String header) {
    if (0 == integrityChecks.length) {
      return null;
    }
    // The same parameter set is built for operation detail pages. Only the header differs.
    DatabaseParameterSet integrityChecksSet = genIntegrityChecksDBParamSet(header, integrityChecks);
    return DatabaseHTMLSupport.renderOneTableOnOnePage(integrityChecksSet, _loadHistoryInfoDir, "index.html", _reportTitle);  //NOI18N
  }

  /**
   * Helper method. Populates a database param set for a list of integrity checks.
   *
   * @param header The header for the query result set this is a part of
   * @param integrityChecks The list of integrity checks
   */
  private DatabaseParameterSet genIntegrityChecksDBParamSet(String header, LoadIntegrityCheck[] integrityChecks) {
    DatabaseParameterSet integrityChecksSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableName.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_LoadIntegrityCheckType.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Query.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Description.localize()
    });           //NOI18N
    integrityChecksSet.setName(header);
    // One width per header column: eight here.
    integrityChecksSet.setWidths(new String[]{null, null, "50", "50", null, "100", "400", "50"});//NOI18N
    for (LoadIntegrityCheck integrityCheck : integrityChecks) {

      integrityChecksSet.add(new Object[]{
          integrityCheck.getStagingTableName(),
          integrityCheck.getExecutionOrder(),
          StringUtil.formatDate(integrityCheck.getStartTime(), LOADHISTORYDATEFORMAT),
          (integrityCheck.getEndTime() == null) ? "NULL" : StringUtil.formatDate(integrityCheck.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(integrityCheck.getStartTime(), integrityCheck.getEndTime()),
          integrityCheck.getLoadIntegrityCheckType().getUnlocalizedName(),
          integrityCheck.getQuery() == null ? "NULL" : integrityCheck.getQuery(),   //NOI18N
          integrityCheck.getDescription() == null ? "NULL" : integrityCheck.getDescription()   //NOI18N
      });
    }
    return integrityChecksSet;
  }

  /**
   * Helper method. Produces a table that lists all the individual insert statements.
   *
   * @param inserts The inserts to render
   * @param header The header for the report
   */
  private String renderInserts(LoadInsertSelect[] inserts, String header) {
    if (0 == inserts.length) {
      return null;
    }
    DatabaseParameterSet insertsSet = genInsertSelects(header, inserts);
    return DatabaseHTMLSupport.renderOneTableOnOnePage(insertsSet, _loadHistoryInfoDir, "index.html", _reportTitle);  //NOI18N
  }

  /**
   * Helper method. Generates a database param set for a list of insert selects.
   *
   * @param header The header for the query result set
   * @param inserts The insert selects to include
   */
  private DatabaseParameterSet genInsertSelects(String header, LoadInsertSelect[] inserts) {
    DatabaseParameterSet insertsSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StagingTableName.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_AffectedRowCount.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Query.localize()
    });
    insertsSet.setName(header);
    // One width per header column: seven here.
    insertsSet.setWidths(new String[]{null, "10", "50", "50", "10", "10", "700"});//NOI18N
    for (LoadInsertSelect insert : inserts) {

      insertsSet.add(new Object[]{
          insert.getLoadOperation().getTableName(),
          insert.getExecutionOrder(),
          StringUtil.formatDate( insert.getStartTime(), LOADHISTORYDATEFORMAT),
          (insert.getEndTime() == null) ? "NULL" : StringUtil.formatDate( insert.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(insert.getStartTime(), insert.getEndTime()),
          insert.getAffectedRowCount(),
          insert.getQuery() == null ? "NULL" : insert.getQuery()   //NOI18N
      });
    }
    return insertsSet;
  }

  /**
   * Helper method. Generates a database param set for a list of update statistics.
   *
   * @param header The header for the query result set
   * @param selects The update statistics selects to include
   */
  private DatabaseParameterSet genUpdateStatisticsSelects(String header, LoadUpdateStatisticsSelect[] selects) {
    DatabaseParameterSet selectsSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Query.localize()
    });
    selectsSet.setName(header);
    selectsSet.setWidths(new String[]{null, "10", "700"});//NOI18N
    for (LoadUpdateStatisticsSelect select : selects) {

      selectsSet.add(new Object[]{
          select.getExecutionOrder(),
          select.getQuery() == null ? "NULL" : select.getQuery()   //NOI18N
      });
    }
    return selectsSet;
  }

  /**
   * Helper method. Writes the callbacks that are included as part of this load command.
   *
   * @param callbacks The callbacks that you want to render
   * @param header The header for the page
   * @param linkback The page to link back to
   */
  private String renderCallbacks(LoadCallback[] callbacks, String header, String linkback) {
    String filename = DatabaseHTMLSupport.makeValidFilename(header);
    try {
      BufferedWriter htmlw = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));  //NOI18N
      DatabaseHTMLSupport.writeHTMLHeader(htmlw, null, _reportTitle, true, null);
      htmlw.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      htmlw.write("<a href=\"" + linkback + "\">back</a>");
      htmlw.write("<h4>" + header + "</h4>");
      // This page is passed as the link-back target, so the callback result pages return here
      // rather than to index.html.
      genCallbacksTable(htmlw, header,  callbacks, filename + ".html");
      htmlw.write("<a href=\"#TOP\">top</a>");
      htmlw.write("</body></html>");  //NOI18N
      htmlw.flush();
      htmlw.close();
      return filename;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);  //NOI18N
    }
  }

  /**
   * Helper method. Generates a table that lists load callback details.
   *
   * @param htmlw The html writer
   * @param header The header for the page
   * @param callbacks The callbacks that you want to render
   * @param linkback The page to link back to
   */
  private void genCallbacksTable(BufferedWriter htmlw, String header, LoadCallback[] callbacks, String linkback) throws IOException{
    DatabaseHTMLSupport.writeSortableHTMLTableStart(htmlw, header);
    DatabaseHTMLSupport.writeDatabaseHeaderRow(htmlw, new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_CallbackName.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_NumResults.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_TimeType.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Description.localize()
    });

    for (LoadCallback callback : callbacks) {
      LoadCallbackResult[] callbackResults = callback.getCallbackResults();
      int numCallbackResults = callbackResults.length;
      String[] attValues = new String[]{
        callback.getName(),
        Integer.toString(numCallbackResults),
        callback.getExecutionTime().getUnlocalizedName(),
        callback.getExecutionOrder().toString(),
        StringUtil.formatDate(callback.getStartTime(), LOADHISTORYDATEFORMAT),
        (callback.getEndTime() == null) ? "NULL" : StringUtil.formatDate( callback.getEndTime(), LOADHISTORYDATEFORMAT),  //NOI18N
        getDurationString(callback.getStartTime(), callback.getEndTime()),
        callback.getDescription() == null ? "NULL" : callback.getDescription()   //NOI18N
      };
      // 1 row for this callback
      TableRenderUtil.printTableRowStart(htmlw);

      for (int k = 0; k < attValues.length; k++) {
        // Column 0 is the callback name. It links to a results page only when there are results,
        // and that page is written before the link.
        if (k == 0 && numCallbackResults > 0 ) {
          // CallbackName column contains a link
          String detheader = "Callback Results Details for Callback " + callback.getName() + " " + callback.getExecutionTime().getUnlocalizedName();
          String fname = renderCallbackResults(callbackResults, detheader, linkback);
          TableRenderUtil.printTableCellWithLink(htmlw, null, null, fname + ".html", attValues[k]);
        } else {
          DatabaseHTMLSupport.writeDatabaseCell(htmlw, attValues[k]);
        }
      }

      // end table row for this callback
      TableRenderUtil.printTableRowEnd(htmlw);
    }
  }

  /**
   * Helper method. Describes callback results in a table.
   *
   * @param callbackResults The callbacks that you want to render
   * @param header The header for the page
   * @param linkback The page to link back to
   */
  private String renderCallbackResults(LoadCallbackResult[] callbackResults, String header, String linkback) {
    DatabaseParameterSet callbackResultsSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_CallbackResultName.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_ExecutionOrder.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_StartTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_EndTime.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Duration.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_AffectedRowCount.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_Query.localize()
    });
    callbackResultsSet.setName(header);
    // No widths are set for this table.
    callbackResultsSet.setWidths(null);
    for (LoadCallbackResult callbackResult : callbackResults) {
      callbackResultsSet.add(new Object[]{
          callbackResult.getName(),
          callbackResult.getExecutionOrder().toString(),
          StringUtil.formatDate( callbackResult.getStartTime(), LOADHISTORYDATEFORMAT),
          (callbackResult.getEndTime() == null) ? "NULL" : StringUtil.formatDate(callbackResult.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(callbackResult.getStartTime(), callbackResult.getEndTime()),
          callbackResult.getAffectedRowCount(),
          callbackResult.getSQLText()
      });
    }
    // The results page links back to the page that listed the callback.
    return DatabaseHTMLSupport.renderOneTableOnOnePage(callbackResultsSet, _loadHistoryInfoDir, linkback, _reportTitle);
  }

  /**
   * Helper method. Writes a table that lists all the "update DB statistics" commands that were run as
   * part of this Load Command.
   *
   * @param updateDBStatisticsCommands The update statistics commands to include
   * @param header The header for the page
   */
  private String renderStatisticsCommands(UpdateDBStatisticsCommand[] updateDBStatisticsCommands, String header) {
    if (0 == updateDBStatisticsCommands.length) {
      return null;
    }
    DatabaseParameterSet statisticsCommandsSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseTableInfo_Rows_Table.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_LoadHistory_SQLCommand.localize()
    });
    statisticsCommandsSet.setName(header);
    // One width per header column: two here.
    statisticsCommandsSet.setWidths(new String[]{null, "800"});//NOI18N
    for (UpdateDBStatisticsCommand updateDBStatisticsCommand : updateDBStatisticsCommands) {
      statisticsCommandsSet.add(new String[]{
          updateDBStatisticsCommand.getTableName(),
          updateDBStatisticsCommand.getStatsCommand()
      });
    }
    return DatabaseHTMLSupport.renderOneTableOnOnePage(statisticsCommandsSet, _loadHistoryInfoDir, "index.html", _reportTitle);  //NOI18N
  }
}
