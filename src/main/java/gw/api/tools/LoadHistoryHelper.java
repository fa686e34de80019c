/*
 * Builds a downloadable HTML report for one recorded data-load command and its child records, and
 * also gives page code helpers for step ordering and duration formatting. Both download and
 * getReport go through renderAndCreateHistoryReportZip. That method sets the shared output
 * directory, has renderLoadHistoryInfo write index.html plus one linked page per non-empty
 * section, zips the folder, removes it and returns the zip file. The render helpers read the
 * output directory and report title from two instance fields, so they work only after that entry
 * path has set them. Nested pages are written while their parent table is being rendered, and each
 * page carries a back link to the page that links to it.
 */
package gw.api.tools;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.LoadCallback;
import entity.LoadCallbackResult;
import entity.LoadCommand;
import entity.LoadEncryptChunk;
import entity.LoadEncryptTable;
import entity.LoadInsertSelect;
import entity.LoadIntegrityCheck;
import entity.LoadOperation;
import entity.LoadParameter;
import entity.LoadRowCount;
import entity.LoadStep;
import entity.LoadUpdateStatisticsSelect;
import entity.ProcessHistory;
import entity.UpdateDBStatisticsCommand;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.profiler.AggregatedQuerySummary;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.QuerySummary;
import gw.api.profiler.StackQuerySummary;
import gw.api.util.StringUtil;
import gw.api.web.AbstractPageHelperImpl;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.regex.Pattern;

public class LoadHistoryHelper extends AbstractPageHelperImpl
{
  /**
   * Pattern for every timestamp in the report: month/day/year, 24-hour time and milliseconds.
   * Missing end times are written as the literal text NULL instead of being formatted.
   */
  private static final String LOADHISTORYDATEFORMAT = "MM/dd/yyyy HH:mm:ss.SSS";
  /**
   * Absolute path of the LoadHistoryInfo folder under the webapp temp directory. It stays null
   * until renderAndCreateHistoryReportZip sets it, and every page the render methods write lands
   * in this folder.
   */
  private String _loadHistoryInfoDir = null;  
  /**
   * Localized report title. It is set at the start of renderLoadHistoryInfo and printed in the
   * heading of every sub-page, so the helpers that print it must run after that point.
   */
  private String _reportTitle = null;
  
  public LoadHistoryHelper()
  {
  }
   
  /**
   * Turns the command's flat step list into a depth-first order where each parent comes before its
   * children, and gives each step a nesting level and an indented type label. Steps are wrapped
   * and indexed by ID. A wrapper with no step, stored under the null key, is the root for steps
   * whose parent ID is null, and each wrapper is added to its parent's child set. Every non-null
   * parent ID must be the ID of another step of the same command, because the parent is looked up
   * in this map and then dereferenced.
   */
  public LoadStepDisplayable[] getStepsInHierarchicalOrder(LoadCommand loadCommand)
  {
    LoadStep[] steps = loadCommand.getSteps();
    
    // HashMap accepts a null key, and the root entry added below depends on that.
    Map<Key, LoadStepDisplayable> stepMap = new HashMap<>();
    
    for (LoadStep step : steps) {
      LoadStepDisplayable loadStepDisplayable = new LoadStepDisplayable(step);
      stepMap.put(step.getID(), loadStepDisplayable);
    }

    // Root node collecting all top-level steps
    stepMap.put(null, new LoadStepDisplayable(null));

    // The values include the root wrapper, which has no step and is skipped. The order of this
    // loop does not matter: children go into sorted sets, and levels are found by walking up
    // through the map.
    for (LoadStepDisplayable stepDisplayable : stepMap.values()) {
      LoadStep loadStep = stepDisplayable.getLoadStep();
      if (loadStep == null) {
        continue;
      }
      // A top-level step has a null parent ID, so the lookup returns the root wrapper and the step
      // becomes a root child.
      LoadStepDisplayable parent = stepMap.get(InternalMethods.asLoadStepInternal(loadStep).getParentStepID());
      parent.addChild(stepDisplayable);
      // The level counts real ancestors, and the walk stops at the root, whose step is null.
      // Example: a step whose parent is top-level moves up once, reaches the root and gets level
      // 1. A top-level step starts at the root and stays at level 0.
      int level = 0;
      while (parent.getLoadStep() != null) {
        level++;
        parent = stepMap.get(InternalMethods.asLoadStepInternal(parent.getLoadStep()).getParentStepID());
      }
      stepDisplayable.setLevel(level);
      // The unlocalized type name is the base of the label; the loop below adds the indentation.
      String dispStepType = stepDisplayable.getLoadStep().getStepType().getUnlocalizedName();
      // Puts one " + " in front per level. Level 2 of type X gives " +  + X", and top-level steps
      // keep the plain name.
      for (int i = 0; i < level; i++) {
        dispStepType = " + " + dispStepType;
      }
      stepDisplayable.setDispStepType(dispStepType);
    }
    // The walk starts from the root's children, so the root wrapper itself is never output. Each
    // subtree is added in preorder, following the sorted-set order of its children.
    List<LoadStepDisplayable> loadStepDisplayables = new ArrayList<>(steps.length);
    SortedSet children = stepMap.get(null).getChildren();
    for (Object child : children) {
      addNodeAndChildren((LoadStepDisplayable) child, loadStepDisplayables);
    }
    // Each step reachable from the root is added once, so the list fills the array exactly when
    // every step's parent chain ends at the root.
    return loadStepDisplayables.toArray(new LoadStepDisplayable[steps.length]);
  }

  /**
   * Preorder walk: adds the node, then recurses into each child in sorted-set order, so a parent
   * always comes before all its descendants in the list.
   */
  private void addNodeAndChildren(LoadStepDisplayable loadStepDisplayable, List<LoadStepDisplayable> loadStepDisplayables) {
    loadStepDisplayables.add(loadStepDisplayable);
    for (Object child : loadStepDisplayable.getChildren()) {
      addNodeAndChildren((LoadStepDisplayable) child, loadStepDisplayables);
    }
  }


  /**
   * Returns the elapsed seconds, rounded up to one decimal, as a Double, or the text "Did not
   * complete" when either time is null. The Object return type lets table cells hold either value.
   * Example: 1234 ms gives 1234 / 100.0 = 12.34, ceil gives 13, and dividing by 10 gives 1.3.
   */
  public Object getDuration(Date startTime, Date endTime)
  {
    Double duration = null;
    if (startTime != null && endTime != null) {
      duration = Math.ceil(((endTime.getTime() - startTime.getTime()) / 100.0)) / 10.0;
    }
    if (duration != null)
    {
      return duration;
    }
      else
    {
      return "Did not complete";
    }
  }
  
  /**
   * Same rounding as getDuration but always returns a String, for callers that build String[]
   * rows. Example: 50 ms gives ceil(0.5) = 1, then 1 / 10, so the result is "0.1".
   */
  public String getDurationString(Date startTime, Date endTime)
  {
    Double duration = null;
    if (startTime != null && endTime != null) {
      duration = Math.ceil(((endTime.getTime() - startTime.getTime()) / 100.0)) / 10.0;
    }
    if (duration != null)
    {
      return duration.toString();
    }
      else
    {
      return "Did not complete";
    }    
  }
  
  /**
   * Asks the current database's support object. renderRowCounts uses the answer to decide whether
   * block-count columns appear.
   */
  public boolean supportsBlockCountReporting() {
    return DatabaseDependencies.getDatabase().getDBSupport().supportsTableLoadBlockCountReporting();
  }
  
  /**
   * Deletes the command in a new bundle that is committed at once, so the removal is not part of
   * any bundle the caller holds.
   */
  public void delete(LoadCommand loadCommand)
  {
    Bundle bundle = new EntityBundleImpl();
    bundle.delete(loadCommand);
    bundle.commit();    
  }
  
  /**
   * Builds the zip and sends it to the current HTTP response with the zip content type and the
   * file's own name. The finally block removes the temp zip whether or not the copy succeeded, and
   * an IOException is rethrown unchecked.
   */
  public void download(LoadCommand loadCommand) throws RuntimeException
  {
    File zipFile = renderAndCreateHistoryReportZip(loadCommand);
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      zipFile.delete();
    }
  }

  /**
   * Looks the command up by public ID and returns null when none exists. Otherwise it builds the
   * zip, reads it fully into memory, deletes it from disk and returns an in-memory stream, so the
   * caller has no file to clean up.
   */
  public InputStream getReport(String publicID)
  {
    // Uses the core finder's public-ID lookup for the LoadCommand type; the cast matches that
    // type.
    LoadCommand loadCommand = (LoadCommand) PLDependencies.getCoreFinder().baseFindByPublicId(LoadCommand.TYPE.get(), publicID);
    if(loadCommand == null)
    {
      return null;
    }
    File zipFile = renderAndCreateHistoryReportZip(loadCommand);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    try {
      // try-with-resources closes the file before the finally block deletes it.
      try (FileInputStream fis = new FileInputStream(zipFile)) {
        StreamUtil.copy(fis, byteArrayOutputStream);
      }
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      zipFile.delete();
    }

    return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
  }

  /**
   * Entry point for rendering. It sets the shared output directory, writes every page into it,
   * zips the folder and removes it, leaving only the zip for the caller to delete. Both the folder
   * and the zip use fixed names under the webapp temp directory, so every build writes to the same
   * paths.
   */
  private File renderAndCreateHistoryReportZip(LoadCommand loadCommand)
  {
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    // This field must be set before renderLoadHistoryInfo runs, because every page writer builds
    // its path from it.
    _loadHistoryInfoDir = tempDir + File.separator + "LoadHistoryInfo";
    renderLoadHistoryInfo(loadCommand);
    String zipFilePath = tempDir + File.separator + "LoadHistoryInfo.zip";
    // Zipping comes after rendering because all sub-pages are written during the index build. The
    // folder is then deleted, so only the zip stays on disk.
    ZipUtil.zipDirectory(_loadHistoryInfoDir, zipFilePath, true);
    FileUtil.deleteDirectoryRecursively(new File(_loadHistoryInfoDir));
    return new File(zipFilePath);    
  }
  
   
  /**
   * Writes index.html: a base-info table, then a bulleted list with one link per non-empty
   * section. Each render helper writes its page into the shared folder and returns the file name
   * without an extension, which is why ".html" is added to every href. A section with no records
   * gets no link and no page.
   */
  private void renderLoadHistoryInfo(LoadCommand loadCommand) throws RuntimeException
  {
    try
    {
      DatabaseHTMLSupport.createDirectory(_loadHistoryInfoDir);
      // Copies the table-sort script into the report folder next to the pages.
      SortTableJavaScriptUtil.copyJsFileToTarget(_loadHistoryInfoDir);
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + "index.html"));
      // Set before any helper runs, because every sub-page prints this title in its heading.
      _reportTitle = DisplayKey.get("Web.InternalTools.InfoPages.LoadHistoryInfo");
      HTMLSupport.writeHTMLHeader(writer, null, _reportTitle, true, null);
      
      writer.write("<h2><a name=\"TOP\">" + _reportTitle + "</h2>");
      
      renderLoadHistoryBaseInfo(loadCommand, writer);
      
      writer.write("<ul>");
      
      // Each section header is also the page title and the source of its file name. Example: three
      // parameters give "Parameters 3".
      LoadParameter[] parameterNameValuePairs = loadCommand.getParameterNameValuePairs();
      if (parameterNameValuePairs.length != 0) {
        String header = "Parameters " + Integer.toString(parameterNameValuePairs.length);
        writer.write("<li><a href=\"" + renderParams(parameterNameValuePairs, header) + ".html\">"+ header + "</a></li>");
      }
      
      // Steps come back in hierarchical order, so the steps page shows them as indented children
      // under their parents.
      LoadStepDisplayable[] stepsInHierarchicalOrder = getStepsInHierarchicalOrder(loadCommand);
      if (stepsInHierarchicalOrder.length != 0) {
        String header = "Steps " + Integer.toString(stepsInHierarchicalOrder.length);
        writer.write("<li><a href=\"" + renderStepsAndOps(stepsInHierarchicalOrder, header) + ".html\">"+ header + "</a></li>");
      }
      
      LoadRowCount[] rowCounts = loadCommand.getRowCounts();
      if (rowCounts.length != 0) {
        String header = "Row Counts " + Integer.toString(rowCounts.length);
        writer.write("<li><a href=\"" + renderRowCounts(rowCounts, header) + ".html\">"+ header + "</a></li>");
      }
      
      LoadIntegrityCheck[] integrityChecks = loadCommand.getIntegrityChecks();
      if (integrityChecks.length != 0) {
        String header = "Integrity Checks  " + Integer.toString(integrityChecks.length);
        writer.write("<li><a href=\"" + renderIntegrityChecks(integrityChecks, header) + ".html\">"+ header + "</a></li>");
      }
      
      LoadInsertSelect[] inserts = loadCommand.getInsertSelects();
      if (inserts.length != 0) {
        String header = "Inserts " + Integer.toString(inserts.length);
        writer.write("<li><a href=\"" + renderInserts(inserts, header) + ".html\">"+ header + "</a></li>");
      }
      
      LoadCallback[] callbacks = loadCommand.getCallbacks();
      if (callbacks.length != 0) {
        String header = "Callbacks " + Integer.toString(callbacks.length);
        // This callbacks page gets index.html as its back link. The same table builder is reused
        // from operation detail pages, where the back link differs.
        writer.write("<li><a href=\"" + renderCallbacks(callbacks, header, "index.html") + ".html\">"+ header + "</a></li>");
      }
      
      UpdateDBStatisticsCommand[] updateDBStatisticsCommands = loadCommand.getUpdateDBStatisticsCommands();
      if (updateDBStatisticsCommands.length != 0) {
        String header = "Statistics Commands " + Integer.toString(updateDBStatisticsCommands.length);
        writer.write("<li><a href=\"" + renderStatisticsCommands(updateDBStatisticsCommands, header) + ".html\">"+ header + "</a></li>");
      }

      LoadEncryptTable[] encryptTables = loadCommand.getEncryptTables();
      if (encryptTables.length != 0) {
        String header = "Table Encrypts " + Integer.toString(encryptTables.length);
        writer.write("<li><a href=\"" + renderTableEncrpts(encryptTables, header) + ".html\">"+ header + "</a></li>");
      }

      // The recreate-indexes value is the raw ID of a ProcessHistory. The link appears only when
      // that history still loads, and its page is built from the profiler data recorded for that
      // process.
      Long recreateIndexesProp = loadCommand.getRecreateIndexes();
      if (recreateIndexesProp != null) {
        Key key = new Key(ProcessHistory.TYPE.get(), recreateIndexesProp);
        ProcessHistory processHistory = (ProcessHistory) PLDependencies.getCommonDependencies()
            .getEntitySource()
            .loadBean(key);
        if (processHistory != null) {
          writer.write("<li><a href=\"" + renderTableCreateIndexes("Create Indexes ", processHistory) + ".html\">Create Indexes </a></li>");
        }
      }
          
      writer.write("</ul>");
      
      // Closing flushes and ends the index page. Each sub-page was already closed by its own
      // writer.
      writer.write("</body></html>");
      writer.flush();
      writer.close();
    }
    catch(IOException e)
    {
      // The failure is printed and rethrown unchecked, so download and getReport stop before any
      // zip is created.
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }  
  }
  
  /**
   * Writes a one-row summary table into index.html. A missing end time or description prints as
   * NULL, and the duration falls back to "Did not complete". The calling user must be set, because
   * its display name is read directly.
   */
  private void renderLoadHistoryBaseInfo(LoadCommand loadCommand, BufferedWriter writer)
  { 
    // There are seven column labels, one for each value added to the row below, in the same order.
    DatabaseParameterSet indexInfoSet = new DatabaseParameterSet(DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.OperationType"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ErrorCount"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.CallingUser"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Description"));
        
    indexInfoSet.setName("Load History Information");
    indexInfoSet.add(loadCommand.getCommandType().getUnlocalizedName(),
        StringUtil.formatDate(loadCommand.getStartTime(), LOADHISTORYDATEFORMAT),
        (loadCommand.getEndTime() == null)?"NULL":StringUtil.formatDate(loadCommand.getEndTime(), LOADHISTORYDATEFORMAT),
        getDuration(loadCommand.getStartTime(), loadCommand.getEndTime()),
        loadCommand.getErrorCount(),
        loadCommand.getCallingUser().getDisplayName(),
        (loadCommand.getDescription() == null)?"NULL":loadCommand.getDescription()
        );
    
    DatabaseHTMLSupport.renderOneTable(indexInfoSet, writer);
  }
  
  
  /**
   * Writes a two-column name/value page linked from index.html. renderOneTableOnOnePage writes the
   * page and returns its base file name. The null return for an empty array is never reached from
   * renderLoadHistoryInfo, which checks the length first.
   */
  private String renderParams(LoadParameter[] parameterNameValuePairs, String header) throws RuntimeException
  { 
    if(0 == parameterNameValuePairs.length)
    {
      return null;
    }
    
    DatabaseParameterSet paramsInfoSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ParameterName"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ParameterValue"));
        
    paramsInfoSet.setName(header);
    
    for (LoadParameter pair : parameterNameValuePairs)
    {
      // A null parameter value is shown as NULL, so an empty cell still means an empty string.
      paramsInfoSet.add(new String[]{pair.getParameterName(), (pair.getParameterValue() == null)?"NULL":pair.getParameterValue()});
    }
     
    return DatabaseHTMLSupport.renderOneTableOnOnePage(paramsInfoSet, _loadHistoryInfoDir, "index.html", _reportTitle);
  }
    
  /**
   * Writes the steps page: one row per step in hierarchical order, with the indented type label in
   * the first column. When a step has operations, that cell links to a per-step operations page,
   * which is written on the spot with this page as its back link. Returns the encoded file name of
   * the page.
   */
  private String renderStepsAndOps(LoadStepDisplayable[] stepsInHierarchicalOrder, String header) throws RuntimeException
  { 
    if(0 == stepsInHierarchicalOrder.length)
    {
      return null;
    }
    
    // The header is first made valid as a file name and then encoded. Links use the returned name,
    // so they match the file actually written.
    String encodedFileName = FileUtil.encodeFileName(DatabaseHTMLSupport.makeValidFilename(header));
    
    // try-with-resources closes the page even when rendering a nested operations page throws.
    try (BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + encodedFileName + ".html"));) {
      HTMLSupport.writeHTMLHeader(writer, null, _reportTitle, true, null);
      
      writer.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      writer.write("<a href=\"index.html\">back</a>");
      
      writer.write("<h4>" + header + "</h4>");
      
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, header);
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StepType"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.NumberOps"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration")});
      
      for (LoadStepDisplayable loadStepDisplayable : stepsInHierarchicalOrder) {
        LoadStep step = loadStepDisplayable.getLoadStep();
        // The operation count is the size of the ordered-ops query. Zero means the first cell is
        // written as plain text, not as a link.
        int numOps = step.getOrderedOps().getCount();
        // Values must stay in the same order as the six header labels above. Both start and end
        // are printed as NULL when the step has no end time.
        String[] attributeValues = {
            loadStepDisplayable.getDispStepType(),
            Integer.toString(numOps),
            step.getExecutionOrder().toString(),
            (step.getEndTime() == null)?"NULL":StringUtil.formatDate(step.getStartTime(), LOADHISTORYDATEFORMAT),
            (step.getEndTime() == null)?"NULL":StringUtil.formatDate(step.getEndTime(), LOADHISTORYDATEFORMAT),
            getDurationString(step.getStartTime(), step.getEndTime())};
        TableRenderUtil.printTableRowStart(writer);
        for (int k = 0; k < attributeValues.length; k++)
        {
          // Only the first column becomes a link, and its operations page is written before the
          // link to it.
          if(k == 0 && numOps > 0)
          { 
            String opHeader = DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Operations", new String[]{step.getStepType().getDisplayName()})
                + " " + step.getExecutionOrder().toString();
            // The back link passed in is this steps page, so the operations page returns here.
            String opsFilename = renderOpsForStep(opHeader, step, encodedFileName + ".html");
            TableRenderUtil.printTableCellWithLink(writer, null, null, opsFilename + ".html", attributeValues[k]);
          }
            else
          {
            DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[k]);
          }
        }
        TableRenderUtil.printTableRowEnd(writer);
      }
      TableRenderUtil.printTableEnd(writer);
      
      writer.write("<a href=\"#TOP\">top</a>");
      writer.write("</body></html>");
    }
    catch (IOException e)
    {
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }      
    
    return encodedFileName; 
  }
  
  /**
   * Writes one step's operations page, one row per operation in the query's order, and returns its
   * encoded file name. linkback points to the steps page. The first cell links to a details page
   * when the operation has any integrity checks, insert selects, update-statistics selects or
   * callbacks. Update-statistics selects count toward that link but have no column on this page.
   */
  private String renderOpsForStep(String header, LoadStep step, String linkback)
  { 
   
    String encodedFileName = FileUtil.encodeFileName(DatabaseHTMLSupport.makeValidFilename(header));
    
    // This is the same ordered-ops query that produced the count on the steps page, iterated here
    // row by row.
    IQueryBeanResult orderedOps = step.getOrderedOps();
        
    try (BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + encodedFileName + ".html"));) {
      
      HTMLSupport.writeHTMLHeader(writer, null, _reportTitle, true, null);
      
      writer.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      writer.write("<a href=\"" + linkback + "\">back</a>");
      
      writer.write("<h4>" + header + "</h4>");
      
      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, header);      
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{DisplayKey.get("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.Table"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.AffectedRowCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ErrorCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.LowestID"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.HighestID"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.IntegrityChecksNoCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.InsertSelectsNoCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.CallbacksNoCount")});
      // Items come back untyped from the query result and are cast to LoadOperation.
      for (Object orderedOp : orderedOps) {
        LoadOperation op = (LoadOperation) orderedOp;
        int numIntegrityChecks = op.getIntegrityChecks().length;
        int numInsertSelects = op.getInsertSelects().length;
        int numUpdateStatisticsSelects = op.getUpdateStatisticsSelects().length;
        int numCallbacks = op.getCallbacks().length;
        // Twelve values, matching the twelve header labels. Nullable counts and IDs are shown as
        // NULL, and the last three columns are the child-record counts computed above.
        String[] attributeValues = {
            op.getTableName(),
            op.getExecutionOrder().toString(),
            StringUtil.formatDate(op.getStartTime(), LOADHISTORYDATEFORMAT),
            (op.getEndTime() == null)?"NULL":StringUtil.formatDate(op.getEndTime(), LOADHISTORYDATEFORMAT),
            getDurationString(op.getStartTime(), op.getEndTime()),
            (op.getAffectedRowCount() == null)?"NULL":op.getAffectedRowCount().toString(),
            (op.getErrorCount() == null)?"NULL":op.getErrorCount().toString(),
            (op.getLowestID() == null)?"NULL":op.getLowestID().toString(),
            (op.getHighestID() == null)?"NULL":op.getHighestID().toString(),
            Integer.toString(numIntegrityChecks),
            Integer.toString(numInsertSelects),
            Integer.toString(numCallbacks)
            };
        TableRenderUtil.printTableRowStart(writer);
        for (int k = 0; k < attributeValues.length; k++)
        {
          if(k == 0 && (numIntegrityChecks > 0 || numInsertSelects > 0 || numUpdateStatisticsSelects > 0 || numCallbacks > 0))
          {
            // The header combines the table name, the step type and the step's execution order,
            // and it also becomes the details page's file name.
            String opDetailHeader = DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.OperationDetails", 
                new String[]{op.getTableName(), step.getStepType().getUnlocalizedName()}) + " " + step.getExecutionOrder().toString();
            // The details page links back to this operations page through its encoded file name.
            String opDetailsFilename = renderOpDetails(opDetailHeader, op, encodedFileName + ".html");
            TableRenderUtil.printTableCellWithLink(writer, null, null, opDetailsFilename + ".html", attributeValues[k]);
          }
            else
          {
            DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[k]);
          }
        }
        TableRenderUtil.printTableRowEnd(writer);
      }
      
      writer.write("<a href=\"#TOP\">top</a>");
      writer.write("</body></html>");
    }
    catch (IOException e)
    {
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
    
    return encodedFileName;    
  }
  
  /**
   * Writes one operation's details page with up to four tables, each added only when that kind of
   * child record exists. Returns the encoded file name, which the operations page links to.
   */
  private String renderOpDetails(String header, LoadOperation op, String linkback)
  {  
    String encodedFileName = FileUtil.encodeFileName(DatabaseHTMLSupport.makeValidFilename(header));
        
    try (BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + encodedFileName + ".html"));) {
      
      HTMLSupport.writeHTMLHeader(writer, null, _reportTitle, true, null);
      
      writer.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      writer.write("<a href=\"" + linkback + "\">back</a>");
      
      writer.write("<h4>" + header + "</h4>");

      LoadIntegrityCheck[] integrityChecks = op.getIntegrityChecks();
      if(integrityChecks.length > 0)
      {
        DatabaseParameterSet icSet = genIntegrityChecksDBParamSet("Integrity Checks", integrityChecks); 
        DatabaseHTMLSupport.renderOneTable(icSet, writer);
      }
      
      LoadInsertSelect[] insertSelects = op.getInsertSelects();
      if(insertSelects.length > 0)
      {
        DatabaseParameterSet isSet = genInsertSelects("Insert Selects", insertSelects); 
        DatabaseHTMLSupport.renderOneTable(isSet, writer);
      }
      
      LoadCallback[] callbacks = op.getCallbacks();
      if(callbacks.length > 0)
      {
        // Callbacks use the shared callback table builder instead of renderOneTable, because its
        // first cell can link to result pages. This page's file name is passed so those result
        // pages link back here.
        genCallbacksTable(writer, DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.CallbacksNoCount"), callbacks, encodedFileName + ".html");
      }
      
      LoadUpdateStatisticsSelect[] updateStatisticsSelects = op.getUpdateStatisticsSelects();
      if (updateStatisticsSelects.length > 0)
      {
        DatabaseParameterSet ussSet = genUpdateStatisticsSelects("Update Statistics Selects", updateStatisticsSelects);
        DatabaseHTMLSupport.renderOneTable(ussSet, writer);
      }
      
      writer.write("<a href=\"#TOP\">top</a>");
      writer.write("</body></html>");
    }
    catch (IOException e)
    {
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
    
    return encodedFileName;   
  }
  
  /**
   * Writes the row-count page. The columns depend on whether the database reports block counts:
   * six with them, four without. Null counts are shown as NULL, and the page links back to
   * index.html.
   */
  private String renderRowCounts(LoadRowCount[] rowCounts, String header)
  { 
    if(0 == rowCounts.length)
    {
      return null;
    }
    DatabaseParameterSet rowCountSet;
    // The header and each row below must take the same branch, so that every row has as many
    // values as there are columns.
    if (supportsBlockCountReporting()) {
      rowCountSet = new DatabaseParameterSet(
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableName"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableRowCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableBlockCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SourceTableName"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SourceTableRowCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SourceTableBlockCount"));
    }
      else
    {
      rowCountSet = new DatabaseParameterSet(
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableName"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableRowCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SourceTableName"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SourceTableRowCount"));
    }
    
    rowCountSet.setName(header);
    
    for (LoadRowCount rowCount : rowCounts)
    {
      // Checked again for each row. Each row added here must match the width of the header chosen
      // above.
      if(supportsBlockCountReporting())
      {
        rowCountSet.add(new String[]{rowCount.getStagingTableName(),
            (rowCount.getStagingRowCount() == null)?"NULL":rowCount.getStagingRowCount().toString(),
            (rowCount.getStagingBlockCount() == null)?"NULL":rowCount.getStagingBlockCount().toString(),
            rowCount.getSourceTableName(),
            (rowCount.getSourceRowCount() == null)?"NULL":rowCount.getSourceRowCount().toString(),
            (rowCount.getSourceBlockCount() == null)?"NULL":rowCount.getSourceBlockCount().toString()
        });
      }
        else
      {
        rowCountSet.add(new String[]{rowCount.getStagingTableName(),
            (rowCount.getStagingRowCount() == null)?"NULL":rowCount.getStagingRowCount().toString(),
            rowCount.getSourceTableName(),
            (rowCount.getSourceRowCount() == null)?"NULL":rowCount.getSourceRowCount().toString()
        });        
      }
    }
     
    return DatabaseHTMLSupport.renderOneTableOnOnePage(rowCountSet, _loadHistoryInfoDir, "index.html", _reportTitle);
  }
  
  /**
   * Writes the encryption page, one row per encrypted table. The file name is made valid but is
   * not passed through encodeFileName, unlike the steps pages, and the link in index.html uses
   * this same name. The last column, the chunk count, links to a chunk details page when any
   * chunks exist.
   */
  private String renderTableEncrpts(LoadEncryptTable[] encryptTables, String header)
  {
    String filename = DatabaseHTMLSupport.makeValidFilename(header);
    try(BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));) {

      HTMLSupport.writeHTMLHeader(writer,
          null,
          _reportTitle,
          true,
          null);

      writer.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      writer.write("<a href=\"index.html\">back</a>");

      writer.write("<h4>" + header + "</h4>");

      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, header);

      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableName"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ColumnsEncrypted"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SelectStmt"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.UpdateStmt"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SizeofTimedChunk"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.AffectedRowCount"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
          DisplayKey.get("Web.InternalTools.InfoPages.UpgradeInfo.EncryptChunks")});

      for (LoadEncryptTable encryptTable : encryptTables) {
        // Chunks are fetched in time order and counted here. renderEncryptTableDetails iterates
        // the same result again.
        IQueryBeanResult<LoadEncryptChunk> encryptChunkQueryProcessor = encryptTable.findLoadEncryptChunksInTimeOrder();
        int numEncryptChunks = encryptChunkQueryProcessor.getCount();
        // Object[] is used because getDuration may return a Double. Index 9 holds the chunk count,
        // and the link check below depends on that position, so reordering the columns must keep
        // them matched.
        Object[] attributeValues = {
            encryptTable.getTableName(),
            encryptTable.getColumnsToEncrypt(),
            encryptTable.getSelectStmt(),
            encryptTable.getUpdateStmt(),
            Integer.toString(encryptTable.getSizeOfTimedChuck()),
            Integer.toString(encryptTable.getAffectedRowCount()),
            StringUtil.formatDate(encryptTable.getStartTime(), LOADHISTORYDATEFORMAT),
            (encryptTable.getEndTime() == null) ? "NULL" : StringUtil.formatDate(encryptTable.getEndTime(), LOADHISTORYDATEFORMAT),
            getDuration(encryptTable.getStartTime(), encryptTable.getEndTime()),
            Integer.toString(numEncryptChunks)
        };
        TableRenderUtil.printTableRowStart(writer);
        for (int k = 0; k < attributeValues.length; k++) {
          // Last column links to the per-chunk details page
          if (k == 9 && numEncryptChunks > 0) {
            String opDetailHeader = "Table Encryption Results Details for Table " + encryptTable.getTableName();
            String encryptTableDetailsFilename = renderEncryptTableDetails(opDetailHeader, encryptChunkQueryProcessor, filename + ".html");
            // The value at index 9 is the String from Integer.toString, so the cast matches it.
            TableRenderUtil.printTableCellWithLink(writer, null, null, encryptTableDetailsFilename + ".html", (String) attributeValues[k]);
          } else {
            DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[k]);
          }
        }
        TableRenderUtil.printTableRowEnd(writer);
      }

      writer.write("<a href=\"#TOP\">top</a>");
      writer.write("</body></html>");
    } catch (IOException e) {
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
    return filename;    
  }
  
  /**
   * Writes the chunk details page: one row per chunk with size, start, end and duration, and a
   * back link to the encryption page given as linkback.
   */
  private String renderEncryptTableDetails(String header, IQueryBeanResult<LoadEncryptChunk> encryptChunkQueryProcessor, String linkback)
  {
    
    DatabaseParameterSet encryptTableChunksSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.UpgradeInfo.ChunkSize"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration")
        );
    encryptTableChunksSet.setName(header);
    encryptTableChunksSet.setWidths(new String[]{null, null, null, null});
    for (LoadEncryptChunk encryptChunk : encryptChunkQueryProcessor)
    {
      encryptTableChunksSet.add(
          encryptChunk.getChunkSize(),
          StringUtil.formatDate(encryptChunk.getStartTime(), LOADHISTORYDATEFORMAT),
          (encryptChunk.getEndTime() == null) ? "NULL" : StringUtil.formatDate(encryptChunk.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(encryptChunk.getStartTime(), encryptChunk.getEndTime())
          );
    }
    return DatabaseHTMLSupport.renderOneTableOnOnePage(encryptTableChunksSet, _loadHistoryInfoDir, linkback, _reportTitle);
  }
  
  /**
   * Writes the top-level integrity-check page. The table is built by genIntegrityChecksDBParamSet,
   * which the operation details page also uses.
   */
  private String renderIntegrityChecks(LoadIntegrityCheck[] integrityChecks, String header)
  { 
    if(0 == integrityChecks.length)
    {
      return null;
    }
    
    DatabaseParameterSet integrityChecksSet = genIntegrityChecksDBParamSet(header, integrityChecks); 
     
    return DatabaseHTMLSupport.renderOneTableOnOnePage(integrityChecksSet, _loadHistoryInfoDir, "index.html", _reportTitle);
  }
  
  /**
   * Returns every query in the profiler stack whose SQL contains CREATE followed somewhere later
   * by INDEX. The stack is loaded into a new analysis object, and its summaries are flattened from
   * stack, to aggregated group, to single query. Matching is case-sensitive and not anchored:
   * "CREATE UNIQUE INDEX ix ON t (c)" matches, but lowercase "create index" does not.
   */
  public List<QuerySummary> getCreateIndexQueries(ProfilerStack profilerStack) {
    ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
    // The lazy .*? together with find() only needs the two words in order anywhere in the string;
    // it does not need the whole statement to match.
    Pattern pattern = Pattern.compile("CREATE.*?INDEX");

    profilerAnalysisData.addProfilerStack(profilerStack);
    List<QuerySummary> summaries = new ArrayList<>();
    for (StackQuerySummary sqs : profilerAnalysisData.getStackQuerySummaries()) {
      for (AggregatedQuerySummary aqs : sqs.getAggregatedQuerySummaries()) {
        for (QuerySummary qs : aqs.getQuerySummaries()) {
          String sql = qs.getQueryString();
          if (pattern.matcher(sql).find()) {
            summaries.add(qs);
          }
        }
      }
    }
    return summaries;
  }

  /**
   * Writes the create-indexes page: one row per matching query with its SQL text and time, taken
   * from the profiler stack recorded for the given process history. Back link is index.html.
   */
  private String renderTableCreateIndexes(String header, ProcessHistory processHistory) {
    String filename = DatabaseHTMLSupport.makeValidFilename(header);
    try(BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));) {

      HTMLSupport.writeHTMLHeader(writer,
          null,
          _reportTitle,
          true,
          null);

      writer.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      writer.write("<a href=\"index.html\">back</a>");

      writer.write("<h4>" + header + "</h4>");

      DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, header);

      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SQLCommand"),
          DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
      });

      // Rows follow the order in which getCreateIndexQueries collected them from the stack
      // summaries.
      for (QuerySummary qs : getCreateIndexQueries(BatchProcessProfiler.getProfilerStack(processHistory))) {
        TableRenderUtil.printTableRowStart(writer);
        DatabaseHTMLSupport.writeDatabaseCell(writer, qs.getQueryString());
        DatabaseHTMLSupport.writeDatabaseCell(writer, qs.getTime());
        TableRenderUtil.printTableRowEnd(writer);
      }

      writer.write("<a href=\"#TOP\">top</a>");
      writer.write("</body></html>");
    } catch (IOException e) {
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
    return filename;
  }

  /**
   * Builds the integrity-check table with nine columns and nine width hints. A null query or
   * description is shown as NULL. The result is rendered either as its own page or inline on a
   * details page.
   */
  private DatabaseParameterSet genIntegrityChecksDBParamSet(String header, LoadIntegrityCheck[] integrityChecks)
  {
    DatabaseParameterSet integrityChecksSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableName"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ThreadName"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.LoadIntegrityCheckType"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Query"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Description"));
    integrityChecksSet.setName(header);
    // The width hints line up with the nine labels above by position; null leaves that column's
    // width unset.
    integrityChecksSet.setWidths(new String[]{null, null, "50", "50", null, null, "100", "400", "50"});
    for (LoadIntegrityCheck integrityCheck : integrityChecks)
    {
      integrityChecksSet.add(
          integrityCheck.getStagingTableName(),
          integrityCheck.getExecutionOrder(),
          StringUtil.formatDate(integrityCheck.getStartTime(), LOADHISTORYDATEFORMAT),
          (integrityCheck.getEndTime() == null)?"NULL":StringUtil.formatDate(integrityCheck.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(integrityCheck.getStartTime(), integrityCheck.getEndTime()),
          integrityCheck.getThreadName(),
          integrityCheck.getLoadIntegrityCheckType().getUnlocalizedName(),
          (integrityCheck.getQuery() == null)?"NULL":integrityCheck.getQuery(),
          (integrityCheck.getDescription() == null)?"NULL":integrityCheck.getDescription()
          );
    }
    return integrityChecksSet;    
  }
  
  private String renderInserts(LoadInsertSelect[] inserts, String header)
  { 
    if(0 == inserts.length)
    {
      return null;
    }
    
    DatabaseParameterSet insertsSet = genInsertSelects(header, inserts); 
     
    return DatabaseHTMLSupport.renderOneTableOnOnePage(insertsSet, _loadHistoryInfoDir, "index.html", _reportTitle);
  }
  
  /**
   * Builds the insert-select table, shared by the top-level inserts page and the operation details
   * page. The table name comes from the owning operation, so each insert must have one.
   */
  private DatabaseParameterSet genInsertSelects(String header, LoadInsertSelect[] inserts)
  {
    DatabaseParameterSet insertsSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StagingTableName"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.AffectedRowCount"),    
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.FKEnablingDuration"),    
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Query"));
    
    insertsSet.setName(header);
    
    insertsSet.setWidths(new String[]{null, "10", "50", "50", "10", "10", "10", "700"});
    
    // Checked only when assertions are enabled. It keeps the eight width hints aligned with the
    // eight columns.
    assert(insertsSet.getWidths().length == insertsSet.getAttributeNames().length) : "Mismatch number of widths vs attribute names.";
        
    for (LoadInsertSelect insert : inserts)
    {
      insertsSet.add(
          insert.getLoadOperation().getTableName(),
          insert.getExecutionOrder(),
          StringUtil.formatDate(insert.getStartTime(), LOADHISTORYDATEFORMAT),
          (insert.getEndTime() == null)?"NULL":StringUtil.formatDate(insert.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(insert.getStartTime(), insert.getEndTime()),
          insert.getAffectedRowCount(),
          insert.getFKEnablingDuration(),
          (insert.getQuery() == null)?"NULL":insert.getQuery()
          );
    } 
    return insertsSet;
  }
  
  /**
   * Builds the update-statistics select table, used only from the operation details page. It shows
   * the execution order and the query, with NULL when there is no query.
   */
  private DatabaseParameterSet genUpdateStatisticsSelects(String header, LoadUpdateStatisticsSelect[] selects)
  {
    DatabaseParameterSet selectsSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Query"));

    selectsSet.setName(header);

    selectsSet.setWidths(new String[]{null, "10", "700"});

    for (LoadUpdateStatisticsSelect select : selects) {
      selectsSet.add(
          select.getExecutionOrder(),
          (select.getQuery() == null) ? "NULL" : select.getQuery()
      );
    }
    return selectsSet;
  }

  /**
   * Writes a callbacks page whose back link is linkback. Its own file name is passed on, so the
   * callback result pages link back to this page.
   */
  private String renderCallbacks(LoadCallback[] callbacks, String header, String linkback)
  {
    String filename = DatabaseHTMLSupport.makeValidFilename(header);
    try(BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(_loadHistoryInfoDir + File.separator + filename + ".html"));) {
      
      HTMLSupport.writeHTMLHeader(writer,
          null,
          _reportTitle,
          true,
          null);
      
      writer.write("<h3><a name=\"TOP\">" + _reportTitle + "</a></h3>");
      writer.write("<a href=\"" + linkback + "\">back</a>");
      
      writer.write("<h4>" + header + "</h4>");
      
      genCallbacksTable(writer, header, callbacks, filename + ".html");
      
      writer.write("<a href=\"#TOP\">top</a>");
      writer.write("</body></html>");
    }
    catch(IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);      
    }

    return filename;    
  }

  /**
   * Writes a callbacks table into a writer that is already open. When a callback has results, its
   * name cell links to a results page written during this loop. linkback names the page holding
   * this table, so the results pages return to it.
   */
  private void genCallbacksTable(BufferedWriter writer, String header, LoadCallback[] callbacks, String linkback) throws IOException {
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, header);

    DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.CallbackName"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.NumResults"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.TimeType"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Description")});

    for (LoadCallback callback : callbacks) {
      LoadCallbackResult[] callbackResults = callback.getCallbackResults();
      int numCallbackResults = callbackResults.length;
      // Eight values in the same order as the eight header labels. A missing end time or
      // description is shown as NULL.
      String[] attributeValues = {
          callback.getName(),
          Integer.toString(numCallbackResults),
          callback.getExecutionTime().getUnlocalizedName(),
          callback.getExecutionOrder().toString(),
          StringUtil.formatDate(callback.getStartTime(), LOADHISTORYDATEFORMAT),
          (callback.getEndTime() == null) ? "NULL" : StringUtil.formatDate(callback.getEndTime(), LOADHISTORYDATEFORMAT),
          getDurationString(callback.getStartTime(), callback.getEndTime()),
          (callback.getDescription() == null) ? "NULL" : callback.getDescription()};
      TableRenderUtil.printTableRowStart(writer);
      for (int k = 0; k < attributeValues.length; k++) {
        if (k == 0 && numCallbackResults > 0) {
          // The header names the callback and its execution time and becomes the title of the
          // results page.
          String detheader = "Callback Results Details for Callback " + callback.getName() + " " + callback.getExecutionTime().getUnlocalizedName();
          String opDetailsFilename = renderCallbackResults(callbackResults, detheader, linkback);
          TableRenderUtil.printTableCellWithLink(writer, null, null, opDetailsFilename + ".html", attributeValues[k]);
        } else {
          DatabaseHTMLSupport.writeDatabaseCell(writer, attributeValues[k]);
        }
      }
      TableRenderUtil.printTableRowEnd(writer);
    }
  }

  /**
   * Writes a callback results page: one row per result with name, order, times, duration, affected
   * row count and SQL text, with a back link to linkback.
   */
  private String renderCallbackResults(LoadCallbackResult[] callbackResults, String header, String linkback)
  {
    
    DatabaseParameterSet callbackResultsSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.CallbackResultName"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.ExecutionOrder"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.StartTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.EndTime"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Duration"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.AffectedRowCount"),    
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.Query"));
    
    callbackResultsSet.setName(header);
    
    callbackResultsSet.setWidths(null);
        
    for (LoadCallbackResult callbackResult : callbackResults)
    {
      callbackResultsSet.add(
          callbackResult.getName(),
          callbackResult.getExecutionOrder().toString(),
          StringUtil.formatDate(callbackResult.getStartTime(), LOADHISTORYDATEFORMAT),
          (callbackResult.getEndTime() == null)?"NULL":StringUtil.formatDate(callbackResult.getEndTime(), LOADHISTORYDATEFORMAT),
          getDuration(callbackResult.getStartTime(), callbackResult.getEndTime()),
          callbackResult.getAffectedRowCount(),
          callbackResult.getSQLText()
          );
    }
     
    return DatabaseHTMLSupport.renderOneTableOnOnePage(callbackResultsSet, _loadHistoryInfoDir, linkback, _reportTitle);
  }
  
  /**
   * Writes the statistics-commands page: one row per command with its table name and SQL command,
   * with a wide width hint for the command column and a back link to index.html.
   */
  private String renderStatisticsCommands(UpdateDBStatisticsCommand[] updateDBStatisticsCommands, String header)
  { 
    if(0 == updateDBStatisticsCommands.length)
    {
      return null;
    }
    
    DatabaseParameterSet statisticsCommandsSet = new DatabaseParameterSet(
        DisplayKey.get("Web.InternalTools.InfoPages.DatabaseTableInfo.Rows.Table"),
        DisplayKey.get("Web.InternalTools.InfoPages.LoadHistory.SQLCommand"));
    
    statisticsCommandsSet.setName(header);
    
    statisticsCommandsSet.setWidths(new String[]{null, "800"});
        
    for (UpdateDBStatisticsCommand updateDBStatisticsCommand : updateDBStatisticsCommands)
    {
      // Both values are written as given, with no NULL replacement, unlike most other tables here.
      statisticsCommandsSet.add(new String[]{updateDBStatisticsCommand.getTableName(), updateDBStatisticsCommand.getStatsCommand()});
    }
     
    return DatabaseHTMLSupport.renderOneTableOnOnePage(statisticsCommandsSet, _loadHistoryInfoDir, "index.html", _reportTitle);
  }  
}
