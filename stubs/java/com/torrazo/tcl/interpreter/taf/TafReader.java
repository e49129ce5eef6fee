// Stand-in for the platform's TAF file reader.
package com.torrazo.tcl.interpreter.taf;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a TAF file:
 *
 * <pre>
 * &lt;taf&gt;
 *   &lt;package name="..." helper="fully.qualified.HelperClass"&gt;
 *     &lt;command name="tcl_name" method="javaMethod"/&gt;
 *     &lt;message id="..." severity="ERROR|WARNING|INFO"&gt;MessageFormat text&lt;/message&gt;
 *   &lt;/package&gt;
 * &lt;/taf&gt;
 * </pre>
 */
public class TafReader {
   public TafReader() {
   }

   public TafDocument read(Reader r) {
      Document dom;
      try {
         dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(r));
      } catch (ParserConfigurationException | SAXException | IOException e) {
         throw new IllegalArgumentException("Cannot read TAF document: " + e.getMessage(), e);
      }
      List<TafPackage> packages = new ArrayList<>();
      NodeList packNodes = dom.getElementsByTagName("package");
      for (int i = 0; i < packNodes.getLength(); i++) {
         Element pack = (Element) packNodes.item(i);
         Map<String, String> commands = new LinkedHashMap<>();
         NodeList commandNodes = pack.getElementsByTagName("command");
         for (int j = 0; j < commandNodes.getLength(); j++) {
            Element command = (Element) commandNodes.item(j);
            commands.put(command.getAttribute("name"), command.getAttribute("method"));
         }
         List<TafMessage> messages = new ArrayList<>();
         NodeList messageNodes = pack.getElementsByTagName("message");
         for (int j = 0; j < messageNodes.getLength(); j++) {
            Element message = (Element) messageNodes.item(j);
            TafMessage.Severity severity = TafMessage.Severity.valueOf(message.getAttribute("severity"));
            messages.add(new TafMessage(message.getAttribute("id"), severity, message.getTextContent().trim()));
         }
         packages.add(new TafPackage(pack.getAttribute("name"), pack.getAttribute("helper"), commands, messages));
      }
      return new TafDocument(packages);
   }
}
