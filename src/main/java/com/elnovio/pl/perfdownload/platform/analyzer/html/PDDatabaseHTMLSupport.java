/*
 * Static helpers that write HTML fragments to a caller's Writer: headings, table header rows, data
 * cells with optional links, widths or style classes, and the table footer. It also has file-name
 * and directory helpers. The row methods open a row, write one header cell per value through the
 * cell methods, then close the row. Each cell is opened and closed through PDTableRenderUtil. Most
 * text goes through PDHTMLRenderUtil.escape, while numbers and some strings are written as given.
 * No state is kept between calls, so the caller must write the table start, the rows and the
 * footer in that order itself.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import com.google.gdata.util.common.base.Pair;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Collection;
import java.util.List;

public class PDDatabaseHTMLSupport extends HTMLSupport {

    /**
     * The anchor, heading text and style class are concatenated without escaping, so h2 may carry
     * markup of its own.
     */
    public static void writeH2StringWithAnchor(Writer inWriter, String anchor, String h2, String inStyleClass) throws IOException {
        inWriter.write("<h2 class=\"" + inStyleClass + "\"><a name=\"" + anchor + "\">" + h2 + "</a></h2>\n");
    }
    
    public static void writeH2String(Writer inWriter, String h2, String inStyleClass) throws IOException {
      // When inStyleClass is null, getStyleClassString yields an empty string, so the output is
      // "<h2 >" followed by the text.
      inWriter.write("<h2 " + getStyleClassString( inStyleClass ) + ">" + h2 + "</h2>\n");
    }

    /**
     * For example, "title" becomes class="title" with the quotes included, ready to follow the tag
     * name.
     */
    private static String getStyleClassString( String inStyleClass ) {
        return (inStyleClass == null ? "" : "class=\"" + inStyleClass + "\"");
    }

    /** Print tableStart
     * 
     * @param writer writer
     * @param tableId tableid
     */
    @Deprecated
    public static void writeSortableHTMLTableStart( Writer writer, String tableId ) {
      // This method declares no IOException, so printTableStart cannot throw a checked one. The
      // two-element rows are name and value pairs for the table element, and the "sortable" class
      // is what marks the table as sortable.
      PDTableRenderUtil.printTableStart( writer, 
      new String[][]{ {"id", tableId },
          { "class", "sortable" },
          { "border", "1" },
          { "cellpadding", "2" },
          { "cellspacing", "0" }	
      } );
    }  
    /**
     * Writes one header cell per value through the two-argument writeDatabaseHeaderCell, so each
     * cell is aligned top and left. With no values the row is opened and closed empty.
     */
    @Deprecated
    public static void writeDatabaseHeaderRow( Writer inWriter, String... valuesArray) throws IOException {
        PDTableRenderUtil.printTableRowStart( inWriter );
        for ( String value : valuesArray ) {
            writeDatabaseHeaderCell(inWriter, value);
        }
        PDTableRenderUtil.printTableRowEnd( inWriter );
    }
    /**
     * The row start carries "sortheaderrow", and every cell gets the same style class through the
     * three-argument header cell, which passes no alignment.
     */
    @Deprecated
    public static void writeDatabaseHeaderRowMarkedAsSortRow(Writer inWriter, String[] values, String inStyleClass) throws IOException {
      PDTableRenderUtil.printTableRowStart( inWriter, "sortheaderrow" );
      for ( String value : values ) { 
        writeDatabaseHeaderCell(inWriter, inStyleClass, value);
      }
      PDTableRenderUtil.printTableRowEnd( inWriter );
    }
    /**
     * widths is indexed by the position of values, so it needs at least values.length entries or
     * an ArrayIndexOutOfBoundsException is thrown partway through the row.
     */
    @Deprecated
    public static void writeDatabaseHeaderRowWithWidths( Writer inWriter, String[] values, String[] widths ) throws IOException {
      PDTableRenderUtil.printTableRowStart( inWriter );
      for (int i = 0; i < values.length; i++) {
        String value = values[i];
        writeDatabaseHeaderCellWithWidth(inWriter, value, widths[i]);
      }
      PDTableRenderUtil.printTableRowEnd( inWriter );
    }
    /**
     * Same as writeDatabaseHeaderRowWithWidths except that the row start is marked
     * "sortheaderrow"; widths must again be at least as long as values.
     */
    @Deprecated
    public static void writeDatabaseHeaderRowWithWidthsMarkedAsSortRow( Writer inWriter, String[] values, String[] widths ) throws IOException {
      PDTableRenderUtil.printTableRowStart( inWriter, "sortheaderrow" );
      for (int i = 0; i < values.length; i++) {
        String value = values[i];
        writeDatabaseHeaderCellWithWidth(inWriter, value, widths[i]);
      }
      PDTableRenderUtil.printTableRowEnd( inWriter );
    }
    /**
     * The value is escaped before it is written. Alignment is left to the style class, since both
     * alignment arguments are null.
     */
    @Deprecated
    public static void writeDatabaseHeaderCell( Writer inWriter, String inStyleClass, String inValueWithoutHTMLFormatting ) throws IOException {
        PDTableRenderUtil.printTableHeaderCellStart( inWriter, 1, inStyleClass, null, null, null, false );
        inWriter.write( PDHTMLRenderUtil.escape( inValueWithoutHTMLFormatting ) );
        PDTableRenderUtil.printTableHeaderCellEnd( inWriter );
    }
    @Deprecated
    public static void writeDatabaseHeaderCell( Writer inWriter, String value ) throws IOException {
        PDTableRenderUtil.printTableHeaderCellStart( inWriter, 1, null, null, "top", "left", false );
        String escapedValue = PDHTMLRenderUtil.escape( value );
        // If escape returns null, a non-breaking space is written instead, so the header cell is
        // never left empty.
        escapedValue = ( escapedValue == null ) ? "&nbsp;" : escapedValue;
        inWriter.write( escapedValue );
        PDTableRenderUtil.printTableHeaderCellEnd( inWriter );
    }
    @Deprecated
    public static void writeDatabaseHeaderCellWithWidth( Writer inWriter, String value, String inWidth ) throws IOException {
        PDTableRenderUtil.printTableHeaderCellStart( inWriter, 1, null, inWidth, "top", "left", false );
        inWriter.write( PDHTMLRenderUtil.escape( value ) );
        PDTableRenderUtil.printTableHeaderCellEnd( inWriter );
    }
    /**
     * Each pair is content plus an optional link. A null link writes the escaped content,
     * otherwise LinkPrinter writes it as a link. Every entry, the last one included, is followed
     * by <br/>. An empty list gives an empty cell.
     */
    @Deprecated
    public static void writeDatabaseCellWithLinks( Writer inWriter, String inStyleClass, List<Pair<String,String>> inContentLinkPairs) throws IOException {
        PDTableRenderUtil.printTableCellStart( inWriter, 1, null, inStyleClass, null, "top", "left" );
        for (Pair<String,String> thisPair: inContentLinkPairs) {
          String thisContent = thisPair.getFirst();
          String thisLink = thisPair.getSecond();
          if (thisLink == null) {
            inWriter.write( PDHTMLRenderUtil.escape( thisContent ) );
          } else {
            LinkPrinter linkPrinter = new LinkPrinter(thisLink, thisContent);
            linkPrinter.print(inWriter);
          }
          inWriter.write("<br/>");
        }
        PDTableRenderUtil.printTableCellEnd( inWriter );
    }
    /**
     * The strings are written exactly as given, without escaping, each followed by <br/>.
     */
    @Deprecated
    public static void writeDatabaseCellWithCollectionOfStrings( Writer inWriter, String inStyleClass, Collection<String> inStrings) throws IOException {
      PDTableRenderUtil.printTableCellStart( inWriter, 1, null, inStyleClass, null, "top", "left" );
      for (String thisString: inStrings) {
        inWriter.write(thisString);
        inWriter.write("<br/>");
      }
      PDTableRenderUtil.printTableCellEnd( inWriter );
    }
    /**
     * LinkPrinter builds the link from inLink and value inside a header cell aligned top and left.
     */
    @Deprecated
    public static void writeDatabaseHeaderCellWithLink( Writer inWriter, String value, String inLink ) throws IOException {
        PDTableRenderUtil.printTableHeaderCellStart( inWriter, 1, null, null, "top", "left", false );
        LinkPrinter linkPrinter = new LinkPrinter(inLink, value);
        linkPrinter.print(inWriter);
        PDTableRenderUtil.printTableHeaderCellEnd( inWriter );
      }  
      /**
       * Delegates with left alignment.
       */
      @Deprecated
    public static void writeDatabaseCellWithLink( Writer inWriter, String value, String inLink, String inStyleClass ) throws IOException {
        writeDatabaseCellWithLink( inWriter, value, inLink, inStyleClass, "left" );
    }
    /**
     * This overload declares no IOException, so printTableCellStart and LinkPrinter.print throw no
     * checked exception here.
     */
    @Deprecated
    public static void writeDatabaseCellWithLink( Writer inWriter, String value, String inLink, String inStyleClass, String inAlignment ) {
        PDTableRenderUtil.printTableCellStart( inWriter, 1, null, inStyleClass, null, "top", inAlignment );
        LinkPrinter linkPrinter = new LinkPrinter(inLink, value);
        linkPrinter.print(inWriter);
        PDTableRenderUtil.printTableCellEnd( inWriter );
    }
    /**
     * Unlike the link methods, this uses LinkPrinter through asName() before printing, with
     * inAnchor in the position where the others pass the link.
     */
    @Deprecated
    public static void writeDatabaseCellWithAnchor( Writer inWriter, String value, String inAnchor ) {
        PDTableRenderUtil.printTableCellStart( inWriter, 1, null, null, null, "top", "left" );
        LinkPrinter anchor = new LinkPrinter(inAnchor, value);
        anchor.asName().print(inWriter);
        PDTableRenderUtil.printTableCellEnd( inWriter );
    }  
    /**
     * Boxing to Integer routes to the Object overload with a style class, which takes the Number
     * branch: 42 is written as "42", aligned right and not escaped.
     */
    @Deprecated
    public static void writeDatabaseCell( Writer inWriter, String inStyleClass, int inCount ) throws IOException {
        writeDatabaseCell( inWriter, inStyleClass, Integer.valueOf( inCount ) );
    }
    /**
     * Boxes to Long for the same Number branch as the int overload.
     */
    @Deprecated
    public static void writeDatabaseCell( Writer inWriter, String inStyleClass, long inCount ) throws IOException {
        writeDatabaseCell( inWriter, inStyleClass, Long.valueOf( inCount ) );
    }
    /**
     * Null gives a right-aligned &nbsp;, a Number is written right-aligned through toString, and
     * any other value is written escaped and aligned left. All three cells are aligned to the top.
     */
    @Deprecated
    public static void writeDatabaseCell( Writer inWriter, Object value ) throws IOException {
        if ( value == null ) {
            PDTableRenderUtil.printTableCellStart( inWriter, 1, null, null, null, "top", "right" );
            inWriter.write( "&nbsp;" );
        } else if ( value instanceof Number ) {
            PDTableRenderUtil.printTableCellStart( inWriter, 1, null, null, null, "top", "right" );
            inWriter.write( value.toString() );
        } else {
            PDTableRenderUtil.printTableCellStart( inWriter, 1, null, null, null, "top", "left" );
            inWriter.write( PDHTMLRenderUtil.escape( String.valueOf( value ) ) );
        }
        PDTableRenderUtil.printTableCellEnd( inWriter );
    }  
    /**
     * Same three cases as the overload without a style class, but the style class is passed on and
     * no vertical alignment is given.
     */
    @Deprecated
    public static void writeDatabaseCell( Writer inWriter, String inStyleClass, Object value ) throws IOException {
        if ( value == null ) {
            PDTableRenderUtil.printTableCellStart( inWriter, 1, null, inStyleClass, null, null, "right" );
            inWriter.write( "&nbsp;" );
        } else if ( value instanceof Number ) {
            PDTableRenderUtil.printTableCellStart( inWriter, 1, null, inStyleClass, null, null, "right" );
            inWriter.write( value.toString() );
        } else {
            PDTableRenderUtil.printTableCellStart( inWriter, 1, null, inStyleClass, null, null, "left" );
            inWriter.write( PDHTMLRenderUtil.escape( String.valueOf( value ) ) );
        }
        PDTableRenderUtil.printTableCellEnd( inWriter );
    }  
    /**
     * Delegates without length adjustment.
     */
    @Deprecated
    public static void writeDatabaseCellWithWidth( Writer inWriter, Object inValue, String inWidth, boolean inEscape) throws IOException {
        writeDatabaseCellWithWidth(inWriter, inValue, inWidth, inEscape, false);
    }  
    
    /**
     * Delegates with no link and no style class.
     */
    @Deprecated
    public static void writeDatabaseCellWithWidth( Writer inWriter, Object inValue, String inWidth, boolean inEscape, boolean adjustForLength) throws IOException {
      writeDatabaseCellWithLinkAndWidth(inWriter, inValue, null, null, inWidth, inEscape, adjustForLength);
    }
    
    @Deprecated
    public static void writeDatabaseCellWithLinkAndWidth( Writer inWriter, Object inValue, String link, String inStyleClass, String inWidth, boolean inEscape, boolean adjustForLength) throws IOException {
      // Numbers are aligned right and all other values, null included, are aligned left.
      if ( inValue instanceof Number) {
        PDTableRenderUtil.printTableCellStart( inWriter, 1, null, null, inWidth, "top", "right" );
      } else {
        PDTableRenderUtil.printTableCellStart( inWriter, 1, null, null, inWidth, "top", "left" );
      }
      String valueWOALink = formatContents(inValue, inEscape, adjustForLength);
      // The link is placed in the href exactly as given. Only the cell content has been escaped or
      // wrapped by formatContents.
      String valueWithALink = (link != null) ? ("<a href=\"" + link + "\">" + valueWOALink + "</a>") : valueWOALink;
      inWriter.write( valueWithALink );
      PDTableRenderUtil.printTableCellEnd( inWriter );
    }

    /**
     * A null value, or one whose toString is empty, becomes &nbsp;. Otherwise the text is escaped
     * if asked. With adjustForLength, text longer than 50 characters is wrapped in two small tags.
     * The length is measured before escaping, so a 60-character string is shrunk and a
     * 50-character one is not.
     */
    private static String formatContents(Object inValue, boolean inEscape, boolean adjustForLength) {
      String outputString;
      if ( ( inValue != null ) && !inValue.toString().equals( "" ) ) {
        String inValueString = inValue.toString();
        outputString = ( inEscape ? PDHTMLRenderUtil.escape( inValueString ) : inValueString );
        if (adjustForLength && inValueString.length() > 50) {
          outputString =  "<small><small>" + outputString + "</small></small>";
        }
      } else {
          outputString = "&nbsp;";
      }
      return outputString;
    }
    
    @Deprecated
    public static void writeTableFooter( Writer inWriter ) { 
        // The IOException is rethrown as UncheckedIOException, so callers need not declare it.
        try {
            inWriter.write( "</table> \n" );
        } catch (IOException e) {
           throw new UncheckedIOException(e);
        }
    }  

    /**
     * Each character that is not a letter or digit becomes an underscore, so the length is kept.
     * For example, "CPU load %" becomes "CPU_load__". Character.isLetterOrDigit accepts non-ASCII
     * letters too, so these pass through.
     */
    public static String makeValidFilename(String name) {
      char[] chars = name.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        char aChar = chars[i];
        if ( !Character.isLetterOrDigit( aChar ) ) {
          chars[i] = '_';
        }
      }
      return String.valueOf( chars );
    }
    /**
     * inSpanColumns is read by the same index as inHeaders, so it needs at least as many entries.
     * Each header's span count goes in the argument where the other cell methods pass 1.
     */
    @Deprecated
    public static void writeHeadersWithSpans(Writer inWriter, String[] inHeaders, int[] inSpanColumns, String inStyleClass) throws IOException {
      PDTableRenderUtil.printTableRowStart( inWriter );
      for (int i = 0; i < inHeaders.length; i++) {
        String superHeader = inHeaders[i];
        int superHeaderSpanColumn = inSpanColumns[i];
        
        // With no style class the cell is aligned top and center; with one, alignment is left to
        // the class.
        if ( inStyleClass == null ) { // default to centered
          PDTableRenderUtil.printTableHeaderCellStart( inWriter, superHeaderSpanColumn, null, null, "top", "center", false );
        } else {
          PDTableRenderUtil.printTableHeaderCellStart( inWriter, superHeaderSpanColumn, inStyleClass, null, null, null, false );
        }
        inWriter.write( PDHTMLRenderUtil.escape( superHeader ) );
        PDTableRenderUtil.printTableHeaderCellEnd( inWriter );
      }      
      PDTableRenderUtil.printTableRowEnd( inWriter );
    }
    
    /** 
     * createDirectory 
     * @param inTargetDirectory dir 
     **/
    public static void createDirectory(String inTargetDirectory) {
      // Any existing directory at this path is deleted recursively with all its contents before
      // mkdirs recreates it. Callers therefore get an empty directory and lose whatever was there.
      File rootDirectory = new File(inTargetDirectory);
      if(rootDirectory.exists()) {
        FileUtil.deleteDirectoryRecursively(rootDirectory);
      }
      rootDirectory.mkdirs();
    }

    public static String escapeTextFileName(String inName, String inExt) {
      // Forward and back slashes both become underscores, so "a/b\c" becomes "a_b_c" and cannot be
      // read as a path.
      StringBuilder buf = new StringBuilder(inName.replace('/','_').replace('\\','_'));
      if (inExt != null) {
        buf.append(".txt");
      }
      return buf.toString();
    }
}
