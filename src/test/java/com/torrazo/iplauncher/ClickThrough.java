package com.torrazo.iplauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;

/**
 * Runs a main class while pressing buttons in its windows, one after the other:
 * {@code ClickThrough <button text>[,<button text>...] <main class> <args...>}.
 */
public final class ClickThrough {
   public static void main(String[] args) throws Exception {
      String[] texts = args[0].split(",");
      Thread presser = new Thread(() -> {
         try {
            for (String text : texts) {
               AbstractButton[] found = new AbstractButton[1];
               do {
                  Thread.sleep(200);
                  EventQueue.invokeAndWait(() -> found[0] = find(text));
               } while (found[0] == null);
               EventQueue.invokeLater(found[0]::doClick);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
      presser.setDaemon(true);
      presser.start();
      Class.forName(args[1]).getMethod("main", String[].class)
         .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
   }

   private static AbstractButton find(String text) {
      for (Window w : Window.getWindows()) {
         if (w.isShowing()) {
            AbstractButton b = find(w, text);
            if (b != null) {
               return b;
            }
         }
      }
      return null;
   }

   private static AbstractButton find(Container c, String text) {
      for (Component child : c.getComponents()) {
         if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
            && child.isEnabled() && child.isShowing()) {
            return (AbstractButton) child;
         }
         if (child instanceof Container) {
            AbstractButton b = find((Container) child, text);
            if (b != null) {
               return b;
            }
         }
      }
      return null;
   }
}
