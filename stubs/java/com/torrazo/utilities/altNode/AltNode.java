// Stand-in for the platform's tree node for PTF documents.
package com.torrazo.utilities.altNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AltNode {
   private final String key;
   private String value;
   private boolean section;
   private AltNode parent;
   private final List<AltNode> children = new ArrayList<>();

   /** Creates a root node (no key, no value). */
   public AltNode() {
      this(null, null, true);
   }

   /** Creates a section (section true) or an assignment (section false). */
   public AltNode(String key, String value, boolean section) {
      this.key = key;
      this.value = value;
      this.section = section;
   }

   public String getKey() {
      return key;
   }

   public String getValue() {
      return value;
   }

   public boolean isSection() {
      return section;
   }

   public int getChildCount() {
      return children.size();
   }

   public AltNode getChild(int index) {
      return children.get(index);
   }

   public AltNode getChild(String path) {
      AltNode node = this;
      for (String segment : path.split("/")) {
         if (segment.isEmpty()) {
            continue;
         }
         node = node.findChild(segment);
         if (node == null) {
            return null;
         }
      }
      return node;
   }

   public AltNode[] getChildren(String key) {
      List<AltNode> found = new ArrayList<>();
      for (AltNode c : children) {
         if (Objects.equals(c.key, key)) {
            found.add(c);
         }
      }
      return found.toArray(new AltNode[0]);
   }

   public int getChildIndex(AltNode child) {
      for (int i = 0; i < children.size(); i++) {
         if (children.get(i) == child) {
            return i;
         }
      }
      return -1;
   }

   public void addChild(AltNode node) {
      addChild(node, children.size());
   }

   public void addChild(AltNode node, int index) {
      if (node.parent != null) {
         node.parent.removeChild(node);
      }
      children.add(index, node);
      node.parent = this;
      section = true;
   }

   public void removeChild(AltNode node) {
      int i = getChildIndex(node);
      if (i >= 0) {
         children.remove(i);
         node.parent = null;
      }
   }

   public void removeChild(String segment) {
      AltNode c = findChild(segment);
      if (c != null) {
         removeChild(c);
      }
   }

   public String getValue(String path) {
      AltNode node = getChild(path);
      return node == null ? null : node.value;
   }

   public void setValue(String path, String value) {
      String[] segments = path.split("/");
      int last = segments.length - 1;
      while (last >= 0 && segments[last].isEmpty()) {
         last--;
      }
      AltNode node = this;
      for (int i = 0; i <= last; i++) {
         if (segments[i].isEmpty()) {
            continue;
         }
         AltNode next = node.findChild(segments[i]);
         if (next == null) {
            String[] kv = splitSegment(segments[i]);
            next = new AltNode(kv[0], kv[1], i < last);
            node.addChild(next);
         }
         node = next;
      }
      node.value = value;
   }

   private AltNode findChild(String segment) {
      String[] kv = splitSegment(segment);
      for (AltNode c : children) {
         if (kv[0].equals(c.key) && (kv[1] == null || kv[1].equals(c.value))) {
            return c;
         }
      }
      return null;
   }

   private static String[] splitSegment(String segment) {
      String s = segment.trim();
      int sp = s.indexOf(' ');
      if (sp < 0) {
         return new String[] { s, null };
      }
      return new String[] { s.substring(0, sp), s.substring(sp + 1).trim() };
   }

   /** Adds sections and assignments below a node, keeping track of the current section. */
   public static class Builder {
      private AltNode current;

      public Builder(AltNode node) {
         current = node;
      }

      public void beginSection(String key) {
         beginSection(key, null);
      }

      public void beginSection(String key, String value) {
         AltNode s = new AltNode(key, value, true);
         current.addChild(s);
         current = s;
      }

      public void addAssignment(String key, String value) {
         current.addChild(new AltNode(key, value, false));
      }

      public void endSection() {
         current = current.parent;
      }
   }
}
