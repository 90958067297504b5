package edu.gatech.gtri.jdm.validateXML;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

/** Command-line tool that validates XML files against their XML Schemas
 *  and reports whether each file had errors.
 */
public class Validate {
  private ErrorHandler errorHandler = new ErrorHandler(System.err);
  private int nextArg; /* the index of the next command line argument to read */
  private boolean parseFast = false;

  /** A hint string for the schema parser, which contains the schemaLocation hints.
   *
   * The string contains pairs of namespaces and their schema locations.
   * An example of this would be
   * <pre>
   *   String s = "http://www.w3.org/2001/XMLSchema http://www.w3.org/2001/XMLSchema.xsd urn:oasis:names:tc:ubl:Document:1.0 sdt_110.xsd"
   * </pre>
   * That would hint to the parser that the schema for the w3c XSD specification
   * resides at http://www.w3.org/2001/XMLSchema.xsd, and that the schema for
   * the namespace urn:oasis:names:tc:ubl:Document:1.0 resides in sdt_110.xsd.
   */
  private String schemaLocationString = null;

  /** Constructor for Validate.
   *
   * @param args the command line arguments with which this program was called.
   *
   * @throws RequestedHelpException user asked for help
   * @throws BadArgException if one of the arguments is incorrectly formatted.
   */
  private Validate(String args[]) throws RequestedHelpException, BadArgException {
    super();
    nextArg = parseArgs(args);
  }
   
  
  /** Get the index of the first argument after the options, i.e. the
   *  first file to validate.
   */
  public int getNextArg() {
    return nextArg;
  }
  
  public boolean hadError() { return errorHandler.hadError(); }
  
  /**
   *  Parse the command-line options
   * @param args the command line arguments
   * @return the index of the first argument that is not an option
   * @throws RequestedHelpException user asked for help
   * @throws BadArgException inappropriate option argument
   */
  private int parseArgs(String args[]) throws RequestedHelpException, BadArgException {
    int i;
    for (i=0;i<args.length;i++) {
      // Help aborts option parsing at once, even if other options follow it.
      if (args[i].equals("-help") || args[i].equals("--help") || args[i].equals("-?")) {
        throw new RequestedHelpException();
      }
      else if (args[i].equals("-ns")) {
        // -ns consumes the next two arguments. For example, with the arguments "-ns A a.xsd f" and
        // i=0, i+2=2 < 4, so both values exist.
        if (i+2 >= args.length) {
          throw new BadArgException("\"" + args[i] + "\" requires 2 arguments");
        }
        String namespaceUri  = args[i+1];
        String schemaUri        = args[i+2];
        if (schemaLocationString == null) {
          schemaLocationString = namespaceUri + " " + schemaUri; // start it off
        }
        else {
          // Pairs accumulate in order. For example, "-ns A a.xsd -ns B b.xsd" yields "A a.xsd B
          // b.xsd".
          schemaLocationString = schemaLocationString + " " + namespaceUri + " " 
             + schemaUri;
        }
        // This skips the two consumed values, and the loop's i++ then moves past -ns itself.
        i = i+2;
      }
      else if (args[i].equals("-fast")) {
        parseFast = true;
      }
      else {
        // Options are recognised only before the first file name. A later "-fast" or "-help" is
        // treated as a file to validate.
        return i;
      }
    }
    // Every argument was an option, so this equals args.length and main reports that there are no
    // files.
    return i; 
  }

  /** Validate a single instance.  This creates a new parser every time,
   *  so that it automatically releases all the memory, and a new error handler,
   *  so that each file reports its own errors.
   */
  private void validateFile(String fileName) throws IOException, SAXException {
    assert (fileName != null);
    errorHandler = new ErrorHandler(System.err);
    new Parser(schemaLocationString,parseFast,errorHandler).parse(fileName);
  }

  /** Main routine */
  public static void main(String args[]) {
    try { // catch-all for fatal errors
      Validate v = new Validate(args);
      // An empty argument list also lands here.
      if (v.getNextArg() == args.length) {
        throw new BadArgException("no files to validate");
      }
      boolean hadError = false;
      for (int i=v.getNextArg();i<args.length;i++) {
        System.out.println("Validating \"" + args[i] + "\":");
        v.validateFile(args[i]);
        // This reads the flag on the handler of the file just validated.
        if (v.hadError()) {
          System.out.println("file had errors");
          hadError = true;
        }
        else {
          System.out.println("OK");
        }
      }
      if (hadError) {
        // Files with ordinary errors do not stop the loop. Exit 1 comes only after every file has
        // been tried.
        System.exit(1);
      }
    }
    catch (RequestedHelpException hx) {
      printHelp();
    }
    catch (FileNotFoundException fx) {
     System.err.println("ERROR: File not found.");
     System.err.println("  " + fx.getMessage());
     System.exit(1);
    }
    catch (BadArgException bx) {
      System.err.println("ERROR: " + bx.getMessage());
      System.exit(1);
    }
    catch (IOException ex) {
      System.err.println("ERROR: Caught exception " + ex);
      ex.printStackTrace(System.err);
      System.exit(1);
    }
    catch (SAXException ex) {
      System.err.println("ERROR: Caught exception " + ex);
      ex.printStackTrace(System.err);
      System.exit(1);
    }
    catch (FatalXMLError fx) {
      // The details were already printed by ErrorHandler, and the remaining files are not
      // validated.
      System.exit(1);
    }
    catch (OutOfMemoryError oom) {
      System.err.println("ERROR: out of memory.");
      System.err.println("  This sometimes happens with large schemas.");
      System.err.println("  You may increase the memory size using Java's -Xmx flag (i.e. -Xmx512m), placed");
      System.err.println("      before validator options.");
      System.exit(1);
    }
    // This is also reached after printing help, so -help exits with status 0.
    System.exit(0);
  }
  
  
  /** Prints the help message.
   */
  public static void printHelp() {
    System.out.println("Sample XML Validation Tool, version " + Version.getVersion());
    System.out.println("  Available from http://tools.example/xml_tools.html");
    System.out.println("  Copyright 2004");
    System.out.println("  Example Research Corporation");
    System.out.println("  Sampletown, Exampleland 00000-0000");
    System.out.println("  All Rights Reserved");
    System.out.println("This product includes software developed by the");
    System.out.println("    Apache Software Foundation (http://www.apache.org/).");
    System.out.println("    Xerces version: " + org.apache.xerces.impl.Version.getVersion());
    System.out.println("");
    System.out.println("This program validates files against their XML Schemas, using the");
    System.out.println("validation capability of the Xerces XML parser.  Please see the");
    System.out.println("included documentation for more information.");
    System.out.println("");
    System.out.println("Usage:");
    System.out.println("      validate [options] file1 file2 ...");
    System.out.println("   options:");
    System.out.println("      -help: print this help documentation and exit");
    System.out.println("      -ns uri1 uri2: Map namespace uri1 to schema uri2");
    System.out.println("      -fast: Skip checks on schemas to speed up processing of instances");
  }

}
