/*
 * Runs the Validate and Version command lines in a separate JVM and checks exit status, standard
 * output and standard error for valid, invalid, malformed and missing files, bad options and help.
 * Each run starts in the directory holding note.xsd, so bare file names in the arguments resolve
 * against the test resources.
 */
package edu.gatech.gtri.jdm.validateXML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs the tool's main classes in a child JVM, as a user would, since main calls System.exit.
 */
public class ValidateTest {

  /** Returns the exit status, standard output and standard error of one run. */
  private static String[] run(String mainClass, String... args) throws Exception {
    // The working directory comes from the note.xsd resource, so the sample XML files must sit
    // beside it.
    File dir = new File(ValidateTest.class.getResource("/note.xsd").toURI()).getParentFile();
    // Standard error goes to a temporary file while standard output is read from the pipe.
    File err = File.createTempFile("validate", ".err");
    // The child uses this JVM's java binary and classpath, so it loads the same parser and
    // classes.
    List<String> command = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        mainClass));
    command.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(command).directory(dir).redirectError(err).start();
    // Standard output is read to its end before waitFor, so a full pipe cannot block the child.
    String out = new String(p.getInputStream().readAllBytes());
    String status = String.valueOf(p.waitFor());
    // Index 0 is the exit code as text, such as "0" or "1", index 1 standard output and index 2
    // standard error.
    return new String[] { status, out, new String(Files.readAllBytes(err.toPath())) };
  }

  private static String[] validate(String... args) throws Exception {
    return run("edu.gatech.gtri.jdm.validateXML.Validate", args);
  }

  @Test
  public void validDocumentsAreOK() throws Exception {
    String[] r = validate("-ns", "urn:note", "note.xsd", "good.xml", "hinted.xml");
    assertEquals("0", r[0]);
    assertEquals("Validating \"good.xml\":\nOK\nValidating \"hinted.xml\":\nOK\n", r[1]);
    // the document names its own schema, and the schemas are not fully checked
    r = validate("-fast", "hinted.xml");
    assertEquals("0", r[0]);
    assertEquals("Validating \"hinted.xml\":\nOK\n", r[1]);
  }

  @Test
  public void eachFileReportsItsOwnErrors() throws Exception {
    String[] r = validate("-ns", "urn:note", "note.xsd", "bad.xml", "good.xml");
    assertEquals("1", r[0]);
    // A schema error in bad.xml does not stop the run: good.xml is still validated, but the exit
    // status becomes 1.
    assertEquals("Validating \"bad.xml\":\nfile had errors\nValidating \"good.xml\":\nOK\n", r[1]);
    assertTrue(r[2].startsWith("ERROR in parsing\n  file \""));
    // The report names the file and line, followed by a message starting with "cvc-".
    assertTrue(r[2].contains("bad.xml\", line 2\n  cvc-"));
  }

  @Test
  public void badlyFormedDocumentStopsTheRun() throws Exception {
    String[] r = validate("-ns", "urn:note", "note.xsd", "broken.xml", "good.xml");
    assertEquals("1", r[0]);
    // A well-formedness error stops everything after the first header, so good.xml is never
    // validated.
    assertEquals("Validating \"broken.xml\":\n", r[1]);
    assertTrue(r[2].startsWith("FATAL ERROR in parsing\n"));
  }

  @Test
  public void missingFile() throws Exception {
    String[] r = validate("missing.xml");
    assertEquals("1", r[0]);
    assertTrue(r[2].startsWith("ERROR: File not found.\n"));
  }

  @Test
  public void badArguments() throws Exception {
    String[] r = validate();
    assertEquals("1", r[0]);
    assertEquals("ERROR: no files to validate\n", r[2]);
    r = validate("-ns", "urn:note");
    assertEquals("1", r[0]);
    // "-ns" with only one value after it is rejected with exit status 1.
    assertEquals("ERROR: \"-ns\" requires 2 arguments\n", r[2]);
  }

  @Test
  public void help() throws Exception {
    // With "-help" the run exits 0 even though a file name follows.
    String[] r = validate("-help", "good.xml");
    assertEquals("0", r[0]);
    assertTrue(r[1].contains("version 1.2b4\n"));
    assertTrue(r[1].contains("Xerces version: Xerces-J 2.12.2\n"));
  }

  @Test
  public void version() throws Exception {
    String[] r = run("edu.gatech.gtri.jdm.validateXML.Version");
    assertEquals("0", r[0]);
    assertEquals("1.2b4\n", r[1]);
  }
}
