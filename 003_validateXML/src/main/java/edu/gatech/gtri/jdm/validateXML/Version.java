package edu.gatech.gtri.jdm.validateXML;

public class Version {
  /** The version number. */
  private static final String VERSION = "1.2b4";

  /** Avoid instantiation.  This class only provides static members. */
  private Version() {}
  
  /** Returns the version of the current application.
   */
  public static String getVersion() {
    return VERSION;
  }
  
  /**
   * Prints the version.
   */
  public static void main(String args[]) {
    // Only the bare version string is printed, with no other text.
    System.out.println(VERSION);
  }
}
