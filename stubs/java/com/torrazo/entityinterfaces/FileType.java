// Stand-in for the platform's generated file types.
package com.torrazo.entityinterfaces;

public enum FileType {
   VERILOG, VHDL, HEX, OTHER
}
