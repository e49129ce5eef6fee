// Stand-in for the platform's command-line argument parser.
package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.List;

public class AltArgs {
   private static class Arg {
      final String original;
      final String name;
      final String value;
      final boolean positional;
      boolean read;
      boolean handedOut;

      Arg(String original, String name, String value, boolean positional) {
         this.original = original;
         this.name = name;
         this.value = value;
         this.positional = positional;
      }
   }

   private final List<Arg> args = new ArrayList<>();
   private final List<Arg> named = new ArrayList<>();

   public AltArgs(String[] argv) {
      int position = 0;
      for (String a : argv) {
         if (a.startsWith("-")) {
            String body = a.startsWith("--") ? a.substring(2) : a.substring(1);
            int eq = body.indexOf('=');
            Arg arg = eq < 0 ? new Arg(a, body, "true", false)
                  : new Arg(a, body.substring(0, eq), body.substring(eq + 1), false);
            args.add(arg);
            named.add(arg);
         } else {
            position++;
            args.add(new Arg(a, Integer.toString(position), a, true));
         }
      }
   }

   private Arg find(String name) {
      Arg first = null;
      for (Arg a : args) {
         if (a.name.equals(name)) {
            a.read = true;
            if (first == null) {
               first = a;
            }
         }
      }
      return first;
   }

   public String getSwitch(String name) {
      Arg a = find(name);
      return a == null ? null : a.value;
   }

   public String getSwitch(String name, String def) {
      Arg a = find(name);
      return a == null ? def : a.value;
   }

   public boolean getSwitchBoolean(String name, boolean def) {
      Arg a = find(name);
      if (a == null) {
         return def;
      }
      String v = a.value;
      return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
   }

   public String getUnusedSwitch(String name) {
      find(name);
      for (Arg a : args) {
         if (a.name.equals(name) && !a.handedOut) {
            a.handedOut = true;
            return a.value;
         }
      }
      return null;
   }

   public String[] getUnusedArgumentsAsArray() {
      List<String> unused = new ArrayList<>();
      for (Arg a : args) {
         if (!a.read) {
            unused.add(a.original);
         }
      }
      return unused.toArray(new String[0]);
   }

   public int getSwitchCount() {
      return named.size();
   }

   public String getSwitchName(int i) {
      return named.get(i).name;
   }

   public String getSwitchValue(int i) {
      return named.get(i).value;
   }
}
