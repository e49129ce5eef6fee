/*
 * Drives a Swing program from inside its own JVM. A daemon thread polls the showing windows every
 * 200 ms for the next step's target and, once found, runs it on the event thread; meanwhile the
 * main thread invokes the target class's main method. Steps run strictly in order, and a step that
 * never matches keeps the thread polling until the program ends. Any exception in the presser is
 * printed and ends the remaining steps.
 */
package com.torrazo.iplauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTable;

/**
 * Runs a main class while pressing buttons in its windows, one after the other:
 * {@code ClickThrough <button text>[,<button text>...] <main class> <args...>}. A step
 * {@code NAME=VALUE} instead types VALUE into the value cell of the parameter table row NAME.
 */
public final class ClickThrough {
   public static void main(String[] args) throws Exception {
      // Steps are split on commas, so no single step can hold a comma.
      String[] texts = args[0].split(",");
      Thread presser = new Thread(() -> {
         try {
            for (String text : texts) {
               Runnable[] found = new Runnable[1];
               do {
                  Thread.sleep(200);
                  // The search runs on the event dispatch thread, where Swing components are read;
                  // invokeAndWait returns only after found[0] is set.
                  EventQueue.invokeAndWait(() -> found[0] = find(text));
               } while (found[0] == null);
               // invokeLater, not invokeAndWait: a click that opens a modal dialog would not
               // return until the dialog closed, which would block the presser from finding the
               // dialog's buttons.
               EventQueue.invokeLater(found[0]);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      // As a daemon it never keeps the JVM alive after the program's own threads end.
      presser.setDaemon(true);
      presser.start();
      // The cast to Object passes the copied array as the single String[] argument instead of
      // spreading it as varargs.
      Class.forName(args[1]).getMethod("main", String[].class)
         .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
   }

   private static Runnable find(String text) {
      for (Window w : Window.getWindows()) {
         if (w.isShowing()) {
            Runnable step = find(w, text);
            if (step != null) {
               return step;
            }
         }
      }
      return null;
   }

   private static Runnable find(Container c, String text) {
      for (Component child : c.getComponents()) {
         // Only an enabled, showing button whose text equals the step exactly matches, spaces
         // included, as in "  Exit  ".
         if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
            && child.isEnabled() && child.isShowing()) {
            return ((AbstractButton) child)::doClick;
         }
         if (child instanceof JTable && text.contains("=")) {
            JTable table = (JTable) child;
            // Limit 2 keeps any further '=' in the value, e.g. "NOTE=a=b" gives name NOTE and
            // value "a=b".
            String[] nv = text.split("=", 2);
            for (int row = 0; row < table.getRowCount(); row++) {
               // The first column's cell object is compared with the name, so only a String cell
               // can match.
               if (nv[0].equals(table.getValueAt(row, 0))) {
                  final int r = row;
                  return () -> table.setValueAt(nv[1], r, 1);
               }
            }
         }
         // Depth first: the first match in component order wins.
         if (child instanceof Container) {
            Runnable step = find((Container) child, text);
            if (step != null) {
               return step;
            }
         }
      }
      return null;
   }
}
