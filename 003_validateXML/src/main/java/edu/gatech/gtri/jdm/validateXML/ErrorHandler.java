package edu.gatech.gtri.jdm.validateXML;

import java.io.PrintStream;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validate makes one handler for each file it checks. error() sets hadError, while warning() only
 * prints.
 */
class ErrorHandler implements org.xml.sax.ErrorHandler {
  private PrintStream errorOut = null;
  private boolean hadError = false;

  /**
   * Constructor for ErrorHandler.
   */
  public ErrorHandler(PrintStream errorOut) {
    super();
    this.errorOut = errorOut;
  }

  /**
   * Prints the error and records that one occurred; parsing continues.
   */
  public void error(SAXParseException e) throws SAXException {
    errorOut.println("ERROR in parsing");
    // The location comes first, then the message, so each report reads as a block under its
    // heading line.
    printError(e);
    hadError = true;
  }

  /**
   * Instead of exiting the program after a fatal error, we throw an exception
   * that flags that there WAS a fatal error.  The main routine catches these
   * and exits.
   */
  public void fatalError(SAXParseException e) throws SAXException {
    errorOut.println("FATAL ERROR in parsing");
    printError(e);
    // This is unchecked, so it passes through the parser's SAXException-only signature up to main.
    // main exits with status 1 and prints nothing more.
    throw new FatalXMLError();
  }

  public boolean hadError() { return hadError; }
  
  /**
   * Warnings are different from errors and fatal errors because they do
   * not halt parsing and are not recorded as errors.
   */
  public void warning(SAXParseException e) throws SAXException {
    errorOut.println("WARNING in parsing");
    printError(e);
  }

  /** Helper function to print specifics of the error. */
  private void printError(SAXParseException e) {
    errorOut.println("  file \"" + e.getSystemId() + "\", line "
        + e.getLineNumber());
    errorOut.println("  " + e.getLocalizedMessage());
  }

}
