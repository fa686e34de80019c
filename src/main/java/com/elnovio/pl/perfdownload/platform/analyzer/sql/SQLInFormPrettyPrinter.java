package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import SQLinForm_API.SQLForm;

import java.awt.Color;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Uses the SQLinForm library to format pretty print SQL.
 */
public class SQLInFormPrettyPrinter implements SQLPrettyPrinter {
  /**
   * Each call builds a new SQLForm, configures it and formats the SQL, so no instance is shared
   * between calls.
   */
  private SQLForm createSQLForm(String sql) {
    SQLForm sqlForm = new SQLForm();

    // Customize the indentation and the colors of the formatted output
    sqlForm.setSpacesPerLevelDynamic(true);
    sqlForm.setIndention(2, false);
    // Colors are passed as packed RGB ints.
    sqlForm.setMasterKeywordColor(Color.RED.getRGB());
    sqlForm.setLineCommentColor(Color.GRAY.getRGB());
    sqlForm.setBlockCommentColor(Color.GRAY.getRGB());
    sqlForm.setCASEColor(Color.MAGENTA.getRGB());
    sqlForm.setLiteralColor(Color.DARK_GRAY.getRGB());
    sqlForm.setReservedWordColor(Color.BLUE.getRGB());

    // Pass in the SQL to format and colorize
    sqlForm.formatSQL(sql);
    return sqlForm;
  }
  
  /**
   * Uses {@link SQLForm#getHtmlText(javax.swing.text.StyledDocument)} to get the text out.
   */
  @Override public String printText(String sql, boolean html) {
    // Formatting happens here, outside the try, so its failures propagate; only text extraction
    // falls back.
    SQLForm sqlForm = createSQLForm(sql);

    try {
      String text;
      if (html) {
        // HTML is produced by first rendering into a monospace styled document and then converting
        // it.
        StyledDocument styledDocument = createCustomStyledDocument();
        sqlForm.getColoredAndFormattedSQLinDocument(styledDocument);
        text = sqlForm.getHtmlText(styledDocument);
      } else {
        text = sqlForm.getFormattedSQLinString();
      }
      return text;
    } catch (Exception e) {
      // On any extraction failure the stack trace is printed and the unformatted sql is returned,
      // so callers still get a string.
      e.printStackTrace();
    }
    return sql;
  }

  /**
   * No fallback here; failures propagate to the caller.
   */
  @Override public void printInSwingDocument(String sql, StyledDocument styledDocument) {
    SQLForm sqlForm = createSQLForm(sql);
    sqlForm.getColoredAndFormattedSQLinDocument(styledDocument);
  }

  /**
   * Creates a styled document whose default style uses a plain monospace font.
   */
  private StyledDocument createCustomStyledDocument() {
    DefaultStyledDocument styledDocument = new DefaultStyledDocument();
    // Changing the document's "default" style affects all text that carries no style of its own.
    Style defaultStyle = styledDocument.getStyle("default");

    defaultStyle.addAttribute(StyleConstants.FontFamily, "monospace");
    defaultStyle.addAttribute(StyleConstants.Bold, false);
    defaultStyle.addAttribute(StyleConstants.Italic, false);
    defaultStyle.addAttribute(StyleConstants.Size, 10);
    return styledDocument;
  }
}
