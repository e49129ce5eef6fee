// Stand-in for the platform's Tcl interpreter that binds TAF commands to Java helpers.
package com.torrazo.tcl.interpreter;

import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * A small Tcl engine: commands split by newlines and ';', words split by spaces and tabs, "..."
 * and {...} words, # comments, [cmd] and $name substitution, backslash escapes, and the built-ins
 * set and puts. Every other command comes from the TAF document and calls a helper method.
 */
public class TafTclInterpreter {
   private interface Command {
      String call(List<String> args);
   }

   private static class TclError extends RuntimeException {
      TclError(String message) {
         super(message);
      }
   }

   private final Map<String, Command> commands = new HashMap<>();
   private final Map<String, String> variables = new HashMap<>();
   private final Logger logger = Logger.getAnonymousLogger();
   /** The outcome of the last evalScript of each thread: {error or null, result}. */
   private final ThreadLocal<String[]> outcome = ThreadLocal.withInitial(() -> new String[] {null, ""});

   public TafTclInterpreter(TafDocument doc) {
      logger.setUseParentHandlers(false);
      commands.put("set", this::set);
      commands.put("puts", this::puts);
      for (TafPackage pack : doc.getPackages()) {
         Object helper;
         try {
            helper = Class.forName(pack.getHelperClassName()).getConstructor().newInstance();
         } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create helper " + pack.getHelperClassName(), e);
         }
         initHelper(helper, pack);
         for (Map.Entry<String, String> entry : pack.getCommands().entrySet()) {
            bind(entry.getKey(), helper, entry.getValue());
         }
      }
   }

   /**
    * Called once for each package's helper, right after it is created.
    */
   protected void initHelper(Object helper, TafPackage pack) {
   }

   /**
    * Called after each bound command completes without error.
    */
   protected void runAfterCommand() {
   }

   /**
    * Runs the commands of the script in order until the first error.
    */
   public void evalScript(String script) {
      try {
         outcome.set(new String[] {null, eval(script)});
      } catch (TclError e) {
         outcome.set(new String[] {e.getMessage(), ""});
      }
   }

   /** Whether the calling thread's last evalScript ran without error. */
   public boolean isSuccess() {
      return outcome.get()[0] == null;
   }

   public String getErrorString() {
      return isSuccess() ? "" : outcome.get()[0];
   }

   /**
    * The result of the last command of the calling thread's last evalScript, "" after an error.
    */
   public String getResult() {
      return outcome.get()[1];
   }

   public Logger getLogger() {
      return logger;
   }

   public void addHandler(Handler h) {
      logger.addHandler(h);
   }

   private void bind(String name, Object helper, String methodName) {
      List<Method> methods = new ArrayList<>();
      for (Method m : helper.getClass().getMethods()) {
         if (m.getName().equals(methodName)) {
            methods.add(m);
         }
      }
      if (methods.isEmpty()) {
         throw new IllegalStateException("No method " + methodName + " in " + helper.getClass().getName());
      }
      commands.put(name, args -> callMethod(name, helper, methods, args));
   }

   private String callMethod(String name, Object helper, List<Method> methods, List<String> args) {
      // The method with the fewest parameters that still takes all arguments.
      Method method = null;
      for (Method m : methods) {
         int count = m.getParameterCount();
         if (count >= args.size() && (method == null || count < method.getParameterCount())) {
            method = m;
         }
      }
      if (method == null) {
         throw new TclError("wrong # args: too many arguments for \"" + name + "\"");
      }
      Object[] values = new Object[method.getParameterCount()];
      for (int i = 0; i < args.size(); i++) {
         values[i] = args.get(i);
      }
      Object value;
      try {
         value = method.invoke(helper, values);
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         throw new TclError(cause.getMessage() != null ? cause.getMessage() : cause.toString());
      } catch (IllegalAccessException | IllegalArgumentException e) {
         throw new TclError(e.toString());
      }
      runAfterCommand();
      return toTcl(value);
   }

   private static String toTcl(Object value) {
      if (value == null) {
         return "";
      }
      if (value instanceof Object[]) {
         value = Arrays.asList((Object[]) value);
      }
      if (value instanceof Collection) {
         StringJoiner list = new StringJoiner(" ");
         for (Object item : (Collection<?>) value) {
            String s = String.valueOf(item);
            list.add(s.isEmpty() || s.chars().anyMatch(Character::isWhitespace) ? "{" + s + "}" : s);
         }
         return list.toString();
      }
      return value.toString();
   }

   private String set(List<String> args) {
      if (args.size() == 1) {
         return getVar(args.get(0));
      }
      if (args.size() != 2) {
         throw new TclError("wrong # args: should be \"set varName ?newValue?\"");
      }
      variables.put(args.get(0), args.get(1));
      return args.get(1);
   }

   private String puts(List<String> args) {
      if (args.size() == 1) {
         System.out.println(args.get(0));
      } else if (args.size() == 2 && args.get(0).equals("-nonewline")) {
         System.out.print(args.get(1));
         System.out.flush();
      } else {
         throw new TclError("wrong # args: should be \"puts ?-nonewline? string\"");
      }
      return "";
   }

   private String getVar(String name) {
      String value = variables.get(name);
      if (value == null) {
         throw new TclError("can't read \"" + name + "\": no such variable");
      }
      return value;
   }

   private String eval(String script) {
      Parser parser = new Parser(script);
      String last = "";
      List<String> words;
      while ((words = parser.nextCommand()) != null) {
         if (!words.isEmpty()) {
            Command command = commands.get(words.get(0));
            if (command == null) {
               throw new TclError("invalid command name \"" + words.get(0) + "\"");
            }
            last = command.call(words.subList(1, words.size()));
         }
      }
      return last;
   }

   private static boolean isSpace(char c) {
      return c == ' ' || c == '\t' || c == '\r';
   }

   private static boolean isCommandEnd(char c) {
      return c == '\n' || c == ';';
   }

   private class Parser {
      private final String s;
      private int pos;

      Parser(String s) {
         this.s = s;
      }

      /**
       * The words of the next command (empty for a comment), or null at the end of the script.
       */
      List<String> nextCommand() {
         while (pos < s.length() && (isSpace(s.charAt(pos)) || isCommandEnd(s.charAt(pos)))) {
            pos++;
         }
         if (pos >= s.length()) {
            return null;
         }
         List<String> words = new ArrayList<>();
         if (s.charAt(pos) == '#') {
            while (pos < s.length() && s.charAt(pos) != '\n') {
               pos++;
            }
            return words;
         }
         while (pos < s.length() && !isCommandEnd(s.charAt(pos))) {
            if (isSpace(s.charAt(pos))) {
               pos++;
            } else {
               words.add(word());
            }
         }
         return words;
      }

      private String word() {
         char c = s.charAt(pos);
         if (c == '{') {
            int end = matching(pos, '{', '}');
            String w = s.substring(pos + 1, end);
            pos = end + 1;
            return w;
         }
         StringBuilder sb = new StringBuilder();
         if (c == '"') {
            pos++;
            while (true) {
               if (pos >= s.length()) {
                  throw new TclError("missing \"");
               }
               if (s.charAt(pos) == '"') {
                  pos++;
                  return sb.toString();
               }
               substitute(sb);
            }
         }
         while (pos < s.length() && !isSpace(s.charAt(pos)) && !isCommandEnd(s.charAt(pos))) {
            substitute(sb);
         }
         return sb.toString();
      }

      /**
       * Appends the next character, backslash escape, variable value or command result.
       */
      private void substitute(StringBuilder sb) {
         char c = s.charAt(pos++);
         if (c == '\\' && pos < s.length()) {
            char e = s.charAt(pos++);
            sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
         } else if (c == '$') {
            int start = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) {
               pos++;
            }
            sb.append(pos == start ? "$" : getVar(s.substring(start, pos)));
         } else if (c == '[') {
            int end = matching(pos - 1, '[', ']');
            sb.append(eval(s.substring(pos, end)));
            pos = end + 1;
         } else {
            sb.append(c);
         }
      }

      /**
       * Index of the bracket that closes the one at start; skips escaped characters, and braces
       * inside brackets.
       */
      private int matching(int start, char open, char close) {
         int depth = 0;
         for (int i = start; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
               i++;
            } else if (c == '{' && open == '[') {
               i = matching(i, '{', '}');
            } else if (c == open) {
               depth++;
            } else if (c == close && --depth == 0) {
               return i;
            }
         }
         throw new TclError(open == '{' ? "missing close-brace" : "missing close-bracket");
      }
   }
}
