// Stand-in for the platform's list of reserved HDL words.
package com.torrazo.sopcmodel.internal.util;

import java.util.Locale;
import java.util.Set;

public class HdlKeywords {
   private static final Set<String> VERILOG = Set.of("always", "and", "assign", "begin", "buf", "case",
      "casex", "casez", "default", "defparam", "disable", "else", "end", "endcase", "endfunction",
      "endmodule", "endtask", "event", "for", "force", "forever", "fork", "function", "if", "initial",
      "inout", "input", "integer", "join", "localparam", "macromodule", "module", "nand", "negedge",
      "nor", "not", "or", "output", "parameter", "posedge", "real", "reg", "release", "repeat", "signed",
      "supply0", "supply1", "task", "time", "tri", "wait", "while", "wire", "xor", "xnor");
   private static final Set<String> VHDL = Set.of("abs", "access", "after", "alias", "all", "and",
      "architecture", "array", "assert", "attribute", "begin", "block", "body", "buffer", "bus", "case",
      "component", "configuration", "constant", "disconnect", "downto", "else", "elsif", "end", "entity",
      "exit", "file", "for", "function", "generate", "generic", "group", "guarded", "if", "impure", "in",
      "inertial", "inout", "is", "label", "library", "linkage", "literal", "loop", "map", "mod", "nand",
      "new", "next", "nor", "not", "null", "of", "on", "open", "or", "others", "out", "package", "port",
      "postponed", "procedure", "process", "pure", "range", "record", "register", "reject", "rem",
      "report", "return", "rol", "ror", "select", "severity", "signal", "shared", "sla", "sll", "sra",
      "srl", "subtype", "then", "to", "transport", "type", "unaffected", "units", "until", "use",
      "variable", "wait", "when", "while", "with", "xnor", "xor");

   /** Verilog words are case-sensitive, VHDL words are not. */
   public static boolean isHdlKeyword(String name) {
      return name != null && (VERILOG.contains(name) || VHDL.contains(name.toLowerCase(Locale.ROOT)));
   }
}
