package gw.api.print;

import gw.api.locale.DisplayKey;

import java.io.IOException;

/** Signals that the input for PDF generation is too large. */
public class PdfGeneratorInputTooLargeException extends IOException {

  public PdfGeneratorInputTooLargeException() {
    // The message is localized. Being an IOException, it is caught by PrintAction.print if it
    // comes out of output.
    super(DisplayKey.get("Java.Print.Error.PDFInputTooLarge"));
  }
}
