package edu.gatech.gtri.jdm.validateXML;

import java.io.IOException;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;

/**
 * A Xerces SAX parser set up to validate documents against their XML Schemas.
 */
class Parser {
  private SAXParser parser = new SAXParser();

  /**
   * @param schemaLocation namespace and schema location pairs, or null for none
   * @param parseFast skip the full checking of the schemas
   * @param errorHandler receives every error found while parsing
   */
  public Parser(String schemaLocation, boolean parseFast, ErrorHandler errorHandler)
      throws SAXException {
    parser.setFeature("http://xml.org/sax/features/validation", true);
    parser.setFeature("http://apache.org/xml/features/validation/schema", true);
    parser.setFeature("http://xml.org/sax/features/namespaces", true);
    parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", !parseFast);
    if (schemaLocation != null) {
      parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
          schemaLocation);
    }
    parser.setErrorHandler(errorHandler);
  }

  /** Parses and validates one file. */
  public void parse(String fileName) throws IOException, SAXException {
    parser.parse(fileName);
  }
}
