package com.torrazo.iplauncher.generate;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.List;

/**
 * 
 * A generation specification that uses such a set should enumerate which parts
 * of the file set should be generated.
 * 
 * 
 */
public interface IGenerateFileSet {
  
  /**
   * Generate a file-set based on what's given.
   * 
   * @param msgLogger
   */
  void generateFileSet(String outputName, List<FileSetType> fileSetTypes,
      IMessageLogger msgLogger) throws Exception;
  
  /**
   * Which artifacts generateFileSet produces; the list passed to it selects any subset of these,
   * and each constant stands for one kind of output rather than one file.
   */
  public enum FileSetType {
    /**
     * synthesis reports
     */
    REPORT,
    /**
     * tcl synthesis project files
     */
    QIP,
    /**
     * verilog/vhdl module definition & instantiation templates
     */
    BLACK_BOX,
    /**
     * vhdl library & component declarations
     */
    COMPONENT_DECLERATION,
    /**
     * qsys symbols
     */
    SYMBOL,
    /**
     * simulation model
     */
    SIMULATION,
    /**
     * greybox simulation model
     */
    GREYBOX
  }
}
