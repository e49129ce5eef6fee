// Stand-in for the platform's PTF text reader and writer.
package com.torrazo.utilities.altNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AltNodePTF {
   private final String text;
   private int pos;
   private int line = 1;

   private AltNodePTF(String text) {
      this.text = text;
   }

   /** Reads a PTF file or URL; null if it does not exist. */
   public static AltNode ptfFromFileOrURL(String fileOrUrl) {
      String content;
      try {
         if (fileOrUrl.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
            try (InputStream in = new URL(fileOrUrl).openStream()) {
               content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
         } else {
            File f = new File(fileOrUrl);
            if (!f.isFile()) {
               return null;
            }
            content = Files.readString(f.toPath(), StandardCharsets.UTF_8);
         }
      } catch (IOException e) {
         return null;
      }
      AltNodePTF parser = new AltNodePTF(content);
      AltNode root = new AltNode();
      parser.parseEntries(root, false);
      return root;
   }

   private void parseEntries(AltNode parent, boolean inSection) {
      while (true) {
         skipSpace();
         if (pos >= text.length()) {
            if (inSection) {
               throw error("missing '}'");
            }
            return;
         }
         char c = text.charAt(pos);
         if (c == '}') {
            if (!inSection) {
               throw error("unexpected '}'");
            }
            pos++;
            return;
         }
         String key = readWord();
         if (key.isEmpty()) {
            throw error("unexpected '" + c + "'");
         }
         skipSpace();
         if (peek() == '=') {
            pos++;
            String value = readAssignedValue();
            parent.addChild(new AltNode(key, value, false));
            continue;
         }
         String value = null;
         if (peek() == '"') {
            value = readQuoted();
            skipSpace();
         } else if (peek() != '{') {
            value = readWord();
            if (value.isEmpty()) {
               throw error("expected '{' or '=' after " + key);
            }
            skipSpace();
         }
         if (peek() != '{') {
            throw error("expected '{' after " + key);
         }
         pos++;
         AltNode section = new AltNode(key, value, true);
         parent.addChild(section);
         parseEntries(section, true);
      }
   }

   private String readAssignedValue() {
      skipBlanks();
      String value;
      if (peek() == '"') {
         value = readQuoted();
         skipSpace();
         if (peek() != ';') {
            throw error("expected ';'");
         }
      } else {
         int start = pos;
         while (pos < text.length() && text.charAt(pos) != ';') {
            if (text.charAt(pos) == '\n') {
               line++;
            }
            pos++;
         }
         if (pos >= text.length()) {
            throw error("expected ';'");
         }
         value = text.substring(start, pos).trim();
      }
      pos++;
      return value;
   }

   private String readQuoted() {
      int startLine = line;
      StringBuilder sb = new StringBuilder();
      pos++;
      while (pos < text.length()) {
         char c = text.charAt(pos++);
         if (c == '"') {
            return sb.toString();
         }
         if (c == '\\' && pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\\')) {
            c = text.charAt(pos++);
         } else if (c == '\n') {
            line++;
         }
         sb.append(c);
      }
      line = startLine;
      throw error("unterminated string");
   }

   private String readWord() {
      int start = pos;
      while (pos < text.length() && !isSpecial(text.charAt(pos)) && !Character.isWhitespace(text.charAt(pos))) {
         pos++;
      }
      return text.substring(start, pos);
   }

   private static boolean isSpecial(char c) {
      return c == '{' || c == '}' || c == '=' || c == ';' || c == '"' || c == '#';
   }

   /** Skips white space and comments. */
   private void skipSpace() {
      while (pos < text.length()) {
         char c = text.charAt(pos);
         if (c == '#') {
            while (pos < text.length() && text.charAt(pos) != '\n') {
               pos++;
            }
         } else if (Character.isWhitespace(c)) {
            if (c == '\n') {
               line++;
            }
            pos++;
         } else {
            return;
         }
      }
   }

   /** Skips white space only, so that an unquoted value may start with '#'. */
   private void skipBlanks() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
         if (text.charAt(pos) == '\n') {
            line++;
         }
         pos++;
      }
   }

   private char peek() {
      return pos < text.length() ? text.charAt(pos) : 0;
   }

   private AltNodeException error(String message) {
      return new AltNodeException("PTF syntax error at line " + line + ": " + message);
   }

   /** Writes the tree as PTF text; a root node (key null) writes its children only. */
   public static String toPTFString(AltNode node) {
      StringBuilder sb = new StringBuilder();
      if (node.getKey() == null) {
         for (int i = 0; i < node.getChildCount(); i++) {
            write(sb, node.getChild(i), "");
         }
      } else {
         write(sb, node, "");
      }
      return sb.toString();
   }

   private static void write(StringBuilder sb, AltNode node, String indent) {
      if (node.isSection() || node.getChildCount() > 0) {
         sb.append(indent).append(node.getKey());
         String v = node.getValue();
         if (v != null) {
            sb.append(' ').append(needsQuotes(v) ? quote(v) : v);
         }
         sb.append('\n').append(indent).append("{\n");
         for (int i = 0; i < node.getChildCount(); i++) {
            write(sb, node.getChild(i), indent + "   ");
         }
         sb.append(indent).append("}\n");
      } else {
         String v = node.getValue() == null ? "" : node.getValue();
         sb.append(indent).append(node.getKey()).append(" = ").append(quote(v)).append(";\n");
      }
   }

   private static boolean needsQuotes(String v) {
      if (v.isEmpty()) {
         return true;
      }
      for (int i = 0; i < v.length(); i++) {
         char c = v.charAt(i);
         if (Character.isWhitespace(c) || isSpecial(c) || c == '\\') {
            return true;
         }
      }
      return false;
   }

   private static String quote(String v) {
      return '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
   }
}
