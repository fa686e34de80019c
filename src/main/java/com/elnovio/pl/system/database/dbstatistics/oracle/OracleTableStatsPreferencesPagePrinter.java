/*
 * Builds an in-memory Zip of an HTML report on Oracle table statistics preferences from an
 * OracleTableOverviewsProvider, and adds a JSON dump of the same data. print() creates the builder
 * factory, builds one module with one page and two panels, writes the JSON entry into the same
 * output handler, closes the handler and keeps the bytes. The private build methods all read
 * _builderFactory, so they only work inside print(). getReport() and getReportByteLength() depend
 * on _report, which print() sets, so print() must run first.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlListBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanel;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanelSetBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanelBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.InMemoryZipHtmlAppBuilderOutputHandler;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.locale.DisplayKey;
import gw.i18n.DateTimeFormat;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.ObjectUtils;

/**
 * Prints a report on Oracle table stats preferences to a Zip file.
 */
public class OracleTableStatsPreferencesPagePrinter
{
    /**
     * Name of the JSON entry in the Zip; buildAdditionalInfoPanel also uses it as the link text
     * and link target, so the entry and the link stay in step.
     */
    private static final String RAW_DATA_FILE_NAME = "OracleTableStatsPrefs.json";

    // Input
    private final OracleTableOverviewsProvider _provider;

    // Services
    private final Format _dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, DateTimeFormat.MEDIUM);

    // Internals
    private HtmlAppBuilderFactory _builderFactory;

    // Output
    private byte [] _report;

    public OracleTableStatsPreferencesPagePrinter(OracleTableOverviewsProvider provider)
    {
        _provider = provider;
    }

    /**
     * Returns the report data as an InputStream.
     */
    public InputStream getReport()
    {
        // Each call returns a new stream over the same array; before print() the array is null and
        // the constructor throws NullPointerException.
        return new ByteArrayInputStream(_report);
    }

    /**
     * Returns the length of the report in bytes.
     */
    public int getReportByteLength()
    {
        // Same precondition as getReport(): print() must have run.
        return _report.length;
    }

    /**
     * Prints the HTML contents of all pages into an internal buffer.
     */
    public void print() throws IOException
    {
        InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler();
        _builderFactory = new HtmlAppBuilderFactory();

        // buildPages() is evaluated as the addModule argument, so the whole page tree exists
        // before build() writes through outputHandler.
        _builderFactory.newAppBuilder()
                .withConsoleLogging(false)
                .withName(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.Title"))
                .withOutputHandler(outputHandler)
                .addModule(buildPages())
                .build();

     // Write the raw data
     writeRawData(outputHandler);

     // Finalize and get the byte array
     outputHandler.close();

     // Get the entire byte array.  It might be large.
     ByteArrayOutputStream baos = outputHandler.getByteArrayOutputStream();
     // Copies the complete archive into memory once, so later getReport() calls do not touch the
     // handler.
     _report = baos.toByteArray();
    }

    /**
     * Wraps the single page in a module titled with the report title.
     */
    private HtmlAppModule buildPages()
    {
        HtmlAppModuleBuilder moduleBuilder = _builderFactory.newAppModuleBuilder();
        moduleBuilder.withName(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.Title"));

        // Add main page.
        moduleBuilder.addPage(buildPage());

        return moduleBuilder.build();
    }

    private HtmlPage buildPage()
    {
        HtmlPageBuilder pageBuilder = _builderFactory.newPageBuilder();
        pageBuilder.withPageName(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.Title"));

        // Panel order sets page order: the main panel with the table comes first, then the
        // additional-info panel with the JSON link.
        HtmlPanelSetBuilder panelSetBuilder = _builderFactory.newPanelSetBuilder();
        panelSetBuilder
                .addPanel(buildMainPanel())
                .addPanel(buildAdditionalInfoPanel());
        HtmlPanel panelSet = panelSetBuilder.build();

        pageBuilder.withPanel(panelSet);

        return pageBuilder.build();
    }

    private HtmlPanel buildMainPanel()
    {
        HtmlPanelSetBuilder panelSetBuilder = _builderFactory.newPanelSetBuilder();

        // Text panel
        HtmlTextPanelBuilder textPanel = _builderFactory.newTextPanelBuilder();
        _provider.getTableOverviews();

        textPanel
                .addHeader(_builderFactory.newHeaderBuilder()
                    .withHeaderSize(2)
                    .withText(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.Title"))
                    .build())
                .addParagraph(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.SnapshotCapturedAt", _dateFormat.format(_provider.getActualCaptureTime())));

        // Details table
        final HtmlTableBuilder<OracleTableOverview> prefsTableBuilder = _builderFactory.newTableBuilder();
        // Table name used by the HTML builder; footer and title are turned off.
        prefsTableBuilder
                .withName("OracleTableStatsPrefs")
                .withFooter(false)
                .withTitle(false);

        // Table name
        prefsTableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
                .withLabel(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.TableName"))
                .withOperation(_builderFactory.newSimpleTableColumnOperationBuilder()
                        .withOperation(row -> ((OracleTableOverview) row).getTableName())
                        .build())
                .build());

        // Stats columns
        for (final String parameterName : OracleTableOverview.getAllParameterNames())
        {
            prefsTableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
                    .withLabel(parameterName)
                    .withSortable(false)
                    .withOperation(new HtmlTableColumnOperation<OracleTableOverview>()
                    {
                        @Override
                        public HtmlPrintableChunk getColumnValue(OracleTableOverview tableOverview)
                        {
                            HtmlTextPanelBuilder textPanelBuilder = _builderFactory.newTextPanelBuilder();
                            // The view for this row's table and this column's parameter; both
                            // methods below use the same lookup.
                            OracleTableStatsParameterView<?> parameterView = tableOverview.getParameterViewByName(parameterName);

                            // 'Actual' row
                            if (parameterView.isActualDifferent()) {
                                textPanelBuilder.addRawHtml("<b>");
                                textPanelBuilder.addStringLiteral(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.Actual"));
                                textPanelBuilder.addRawHtml("</b>");
                                textPanelBuilder.addRawHtml(" - ");
                            }
                            // ObjectUtils.toString turns a null actual into an empty string, so a
                            // null actual shows as "Actual - " with nothing after it. Null
                            // configured and datamodel values show the word "null".
                            textPanelBuilder.addStringLiteral(ObjectUtils.toString(parameterView.getActual()));

                            if (parameterView.isActualDifferent()) {
                                textPanelBuilder.addRawHtml("<br>\n");

                                // 'Configured' row
                                textPanelBuilder.addRawHtml("<b>");
                                textPanelBuilder.addStringLiteral(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.Configured"));
                                textPanelBuilder.addRawHtml("</b>");
                                textPanelBuilder.addRawHtml(" - ");
                                // A null configured value is shown as the literal text null.
                                textPanelBuilder.addStringLiteral(null == parameterView.getConfigured() ? "null" : parameterView.getConfigured().toString());
                                textPanelBuilder.addRawHtml("<br>\n");

                                // 'Datamodel' row
                                textPanelBuilder.addRawHtml("<b>");
                                textPanelBuilder.addStringLiteral(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.Datamodel"));
                                textPanelBuilder.addRawHtml("</b>");
                                textPanelBuilder.addRawHtml(" - ");
                                // Same null handling as the configured line.
                                textPanelBuilder.addStringLiteral(null == parameterView.getDatamodel() ? "null" : parameterView.getDatamodel().toString());
                                textPanelBuilder.addRawHtml("<br>\n");
                            }

                            return textPanelBuilder.build();
                        }

                        @Override
                        public boolean shouldHighlight(OracleTableOverview tableOverview)
                        {
                            // Highlights exactly the cells that get the extra Configured and
                            // Datamodel lines, since both use isActualDifferent().
                            return tableOverview.getParameterViewByName(parameterName).isActualDifferent();
                        }

                        @Override
                        public String getColumnTooltip(OracleTableOverview tableOverview)
                        {
                            // These parameter cells have no tooltip.
                            return null;
                        }
                    })
                    .build());
        }

        // Additional table preference summary columns
        // 1) Other parameters summary
        prefsTableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
                .withLabel(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.OtherParameters"))
                .withSortable(false)
                .withOperation(_builderFactory.newSimpleTableColumnOperationBuilder()
                        .withOperation(row -> _provider.getOtherPreferences(((OracleTableOverview) row).getTableName()))
                        .build())
                .build());
        // 2) Differences summary column
        prefsTableBuilder.addColumn(_builderFactory.newTableColumnBuilder()
                .withLabel(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.Differences"))
                .withSortable(false)
                .withSearchable(true)
                .withOperation(_builderFactory.newSimpleTableColumnOperationBuilder()
                        .withOperation(row -> {
                            // Builds the Differences text, which is searchable so rows can be
                            // found by its labels.
                            OracleTableOverview tableOverview = (OracleTableOverview)row;
                            boolean isActualDifferentFromConfig = false;
                            boolean isActualDifferentFromDatamodel = false;
                            // The flags are ORed over every parameter view. If one parameter
                            // differs from configuration and another from datamodel, both flags
                            // end up true.
                            for(OracleTableStatsParameterView<?> parameterView : tableOverview.getAllParameterViews()) {
                                isActualDifferentFromConfig |= !parameterView.isActualSameAsConfigured();
                                isActualDifferentFromDatamodel |= !parameterView.isActualSameAsDatamodel();
                            }
                            StringBuilder difference = new StringBuilder();
                            // Results: only the configuration label, only the datamodel label,
                            // both joined by ", ", or an empty string when no parameter differs.
                            if(isActualDifferentFromConfig)
                                difference.append(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Filter.DifferentFromConfiguration"));
                            if(isActualDifferentFromDatamodel) {
                                if(isActualDifferentFromConfig)
                                    difference.append(", ");
                                difference.append(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Filter.DifferentFromDatamodel"));
                            }
                            return difference.toString();
                        })
                        .build())
                .build());

        // Add content
        prefsTableBuilder.withData(_provider.getTableOverviews());

        // The text panel with the header and capture time sits above the table inside this nested
        // panel set.
        return panelSetBuilder
                .addPanel(textPanel.build())
                .addPanel(prefsTableBuilder.build())
                .build();
    }

    /**
     * Header plus an unordered list with one link to the JSON entry. The link goes one directory
     * up from the page's location.
     */
    private HtmlPanel buildAdditionalInfoPanel()
    {
        return _builderFactory.newTextPanelBuilder()
                .addHeader(_builderFactory.newHeaderBuilder()
                        .withHeaderSize(2)
                        .withText(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Report.AdditionalInfo"))
                        .build())
                .addList(_builderFactory.newListBuilder()
                        .withType(HtmlListBuilder.Type.unordered)
                        .addLink(_builderFactory.newLinkBuilder()
                                .withLinkText(RAW_DATA_FILE_NAME)
                                .withLinkURL("../" + RAW_DATA_FILE_NAME)
                                .build())
                        .build())
                .build();
    }

    /**
     * Serializes the provider to JSON and copies it into the Zip entry named RAW_DATA_FILE_NAME.
     */
    private void writeRawData(InMemoryZipHtmlAppBuilderOutputHandler outputHandler) throws IOException {
        String serialized = OracleTableStatsPreferencesSerializer.serialize(_provider);
        StreamUtil.copy(StreamUtil.getStringInputStream(serialized), outputHandler.getOutputStream(RAW_DATA_FILE_NAME));
    }
}
