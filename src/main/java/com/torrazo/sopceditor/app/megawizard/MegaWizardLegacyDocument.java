/*
 * Reads a legacy MegaWizard variation description, either an XML file or an HDL wrapper whose
 * Retrieval info comment lines hold that XML, and exposes the wizard name, version, parameters and
 * preferences found in it. The static factories create an instance and call loadDocument,
 * returning null when loading fails. loadDocument turns a wrapper into a temporary XML file, then
 * runs the SAX handler, which writes straight into the document's fields as it walks the elements.
 * The handler tracks the enclosing namespace element to decide where each private element goes.
 */
package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MegaWizardLegacyDocument {

   /**
    * Taken from the title attribute of a megacore element; null until one has been parsed.
    */
   private String MegaWizardClassName;
   private String MegaWizardVersion;

   /**
    * Non-static inner handler: it writes into the enclosing document's maps and reads its
    * deviceParameter, which is why loadDocument stores deviceParameter before parsing.
    */
   private class LegacyDocumentHandler extends DefaultHandler {
      /**
       * Name of the namespace element currently open, or empty outside one; private elements are
       * routed by it.
       */
      String blockName = "";

      public void startElement(final String namespaceURI, final String localName,
         final String qName, final Attributes attrs) {
         if (qName.equalsIgnoreCase("megacore")) {
            final String title = attrs.getValue("", "title");
            final String version = attrs.getValue("", "version");
            MegaWizardClassName = title;
            MegaWizardVersion = version;
         }
         if (qName.equalsIgnoreCase("namespace"))
         {
            blockName = attrs.getValue("", "name");
         }
         if (qName.equalsIgnoreCase("private")) {
            final String name = attrs.getValue("", "name");
            final String value = attrs.getValue("", "value");

            // Example: inside namespace parameterization, private name=WIDTH value=8 stores WIDTH
            // to 8; if WIDTH also equals deviceParameter ignoring case, 8 is stored as
            // intended_family too.
            if (blockName.equalsIgnoreCase("parameterization")) {
               parameters.put(name, value);
               if (name.equalsIgnoreCase(deviceParameter)) {
                  preferences.put("intended_family", value);
               }
            } else if (blockName.equalsIgnoreCase("simgen_enable")) {
               if (name.equalsIgnoreCase("language")) {
                  preferences.put(MWLauncherResource.SIMGEN_LANGUAGE_PREFERENCE.toString(), value);
               }
               if (name.equalsIgnoreCase("enabled")) {
                  preferences.put(MWLauncherResource.SIMGEN_ENABLED_PREFERENCE.toString(), value);
               }
            }
         }
      }

      public void endElement(final String namespaceURI, final String localName,
         final String qName) {
         if (qName.equalsIgnoreCase("namespace"))
         {
            // Closing a namespace clears the block, so private elements outside any namespace are
            // ignored.
            blockName = "";
         }
      }
   }

   /**
    * loadDocument never clears these maps, so a second load into the same instance merges entries,
    * later values replacing earlier ones of the same name.
    */
   private Map<String, String> parameters = new HashMap<String, String>();
   private Map<String, String> preferences = new HashMap<String, String>();
   private String deviceParameter;

   public MegaWizardLegacyDocument() {
   }

   public static MegaWizardLegacyDocument createDocumentFromWrapper(final File wrapperFile,
      final String deviceParameter, final IMessageLogger logger) {
      final MegaWizardLegacyDocument document = new MegaWizardLegacyDocument();
      // Any file whose name does not end in .xml, checked case-sensitively, is treated as an HDL
      // wrapper.
      if (!document.loadDocument(wrapperFile, deviceParameter, !wrapperFile.getName()
         .endsWith(".xml"), logger)) {
         return null;
      }
      return document;
   }

   public static MegaWizardLegacyDocument createDocument(final File iptbFile,
      final String deviceParameter, final IMessageLogger logger) {
      final MegaWizardLegacyDocument document = new MegaWizardLegacyDocument();
      if (!document.loadDocument(iptbFile, deviceParameter, false, logger)) {
         return null;
      }
      return document;
   }

   public boolean loadDocument(File iptbFile, final String deviceParameter,
      final boolean isWrapper, IMessageLogger logger) {
      // Existence is checked on the given file before any wrapper extraction; a missing file
      // returns false without logging.
      if (!iptbFile.exists()) {
         return false;
      }
      if (logger == null) {
         logger = new NullMessageLogger();
      }

      this.deviceParameter = deviceParameter;
      if (isWrapper) {
         // HDL wrapper: the iptb data sits in "Retrieval info" comment lines (-- or //)
         String documentString = AltFile.readFile(iptbFile.getPath());
         if (documentString == null) {
            return false;
         }
         // Only the text from the first Retrieval info line onward is used; the -- form is
         // searched first, the // form only when none is found.
         int index = documentString.indexOf("-- Retrieval info:");
         // try the other comment format
         if (index == -1) {
            index = documentString.indexOf("// Retrieval info:");
            if (index == -1) {
               return false;
            }
         }
         documentString = documentString.substring(index);
         // Per line, the Retrieval info prefix is removed and the rest kept, so -- Retrieval info:
         // <private name='A' value='1'/> becomes <private name='A' value='1'/> with its leading
         // space; then every other comment line is emptied, keeping its line break.
         documentString = documentString.replaceAll("(?m)^(--|//) Retrieval info:(.*)", "$2");
         documentString = documentString.replaceAll("(?m)^(--|//)(.*)", "");
         documentString = documentString.trim();
         // create temp file with just iptb content data
         try {
            // The extracted text goes to a temporary file removed at JVM exit, and iptbFile is
            // repointed to it so the parser below reads the extracted XML.
            iptbFile = File.createTempFile("data", "iptb");
            iptbFile.deleteOnExit();
            // Create file
            final FileWriter writer = new FileWriter(iptbFile);
            writer.write(documentString);
            writer.close();
         } catch (final IOException e) {
            e.printStackTrace();
            return false;
         } catch (final Exception e) {
            e.printStackTrace();
            return false;
         }
      }
      final DefaultHandler handler = new LegacyDocumentHandler();

      try {
         final SAXParserFactory factory = SAXParserFactory.newInstance();
         // With validation, external entities and external DTD loading all turned off, the parser
         // reads only the file itself.
         factory.setValidating(false);
         // no external entities or DTDs
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         final SAXParser parser = factory.newSAXParser();
         parser.parse(iptbFile, handler);
         return true;
      } catch (final SAXParseException err) {
         // A parse error returns false, but entries the handler stored before the error stay in
         // the maps.
         System.out.println("** Parsing error" + ", line " + err.getLineNumber() + ", uri "
            + err.getSystemId());
         System.out.println(" " + err.getMessage());
         return false;
      } catch (final SAXException e) {
         // Prints the exception wrapped inside the SAXException when there is one, otherwise the
         // SAXException itself.
         final Exception x = e.getException();
         ((x == null) ? e : x).printStackTrace();
         return false;
      } catch (final Throwable t) {
         t.printStackTrace();
         return false;
      }
   }

   public String getMegaWizardClassName() {
      return MegaWizardClassName;
   }

   public String getMegaWizardVersion() {
      return MegaWizardVersion;
   }

   /**
    * Returns the live map, so changes made by callers show in the document.
    */
   public Map<String, String> getMegaWizardParameters() {
      return parameters;
   }

   public Map<String, String> getMegawizardPreferences() {
      return preferences;
   }
}
