package edu.gatech.gtri.jdm.validateXML;

/**
 * Exception used to indicate that the user requested help.
 */
public class RequestedHelpException extends Exception {
}
