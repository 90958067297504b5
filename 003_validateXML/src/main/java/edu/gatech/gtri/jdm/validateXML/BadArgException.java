package edu.gatech.gtri.jdm.validateXML;

/**
 * Exception to indicate that the command line arguments are invalid.
 */
public class BadArgException extends Exception {
  /**
   * The message is printed after "ERROR: " by main, which then exits with status 1.
   */
  public BadArgException ( String message ) {
    super ( message );
  }
  public BadArgException ( Throwable cause ) {
    super ( cause );
  }
  public BadArgException ( String message, Throwable cause ) {
    super ( message, cause );
  }
}
