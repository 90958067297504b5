package edu.gatech.gtri.jdm.validateXML;

/**
 *  A fatalError typically occurs if the well-formedness is broken or
 *  if the XML document just can't be parsed.  This causes the parser to throw
 *  this exception, which is caught by the main routine, which then exits
 *  with an error status.
 */
public class FatalXMLError extends RuntimeException {
  /**
   * Only the no-argument form is thrown here. The report is already printed by ErrorHandler, so
   * the exception carries no message.
   */
  public FatalXMLError() {
    super();
  }
  public FatalXMLError(String message) {
    super(message);
  }
  public FatalXMLError(Throwable cause) {
    super(cause);
  }
  public FatalXMLError(String message, Throwable cause) {
    super(message, cause);
  }
}
