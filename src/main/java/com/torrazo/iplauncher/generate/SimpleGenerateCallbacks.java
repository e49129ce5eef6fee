/*
 * Collects generator output either straight to disk or in memory, and later writes the in-memory
 * copies after comparing them with files already on disk. getOutputStream routes each request by
 * category: reports go under reportDir and everything else under outputDir. When the target
 * directory is null, the output goes to a shared stream that discards it. When the object is built
 * with delay set, only FILESET streams are buffered, keyed by leaf name, and writeOutputStreams
 * must be called afterwards to flush them. Created and registered files are kept in insertion
 * order for callers to read back.
 */
package com.torrazo.iplauncher.generate;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleGenerateCallbacks implements IGenerateCallbacks
{
  /**
   * Either may be null; getOutputStream then discards any output aimed at that directory.
   */
  private File outputDir, reportDir;
  /**
   * Non-null only in delayed mode; keeps request order, and a second request for the same leaf
   * name replaces the earlier buffer.
   */
  private Map<String,ByteArrayOutputStream> delayed;
  /**
   * Filled only in direct-to-disk mode, and only for streams requested with a non-null type.
   */
  private Map<File,FileType> createdFiles = new LinkedHashMap<File,FileType>();
  private List<File> registeredFiles = new ArrayList<File>();
  
  public SimpleGenerateCallbacks(File outputDir, File reportDir, boolean delay)
  {
    this.outputDir = outputDir;
    this.reportDir = reportDir;

    if (delay)
      delayed = new LinkedHashMap<String,ByteArrayOutputStream>();
  }
  
  @Override
  public IInstantiationInfo triggerChildInstantiation(IModule module, FileType language) {
    // Child instantiation is not supported by this callback set; every call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public void registerFiles(Collection<File> files) {
    // A null collection is ignored; duplicates are kept, because the list does not check for them.
    if (files!=null) this.registeredFiles.addAll(files);
  }
  
  @Override
  public void registerName(String hdlName, String instName, File instFile, int instLine) {
    // not implemented
  }
  
  
  /**
   * The caller must close the returned stream. Example: with delay off and category REPORT, bytes
   * go to reportDir/leafName; with delay on and category FILESET, they stay in memory until
   * writeOutputStreams.
   */
  public OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException
  {
    File baseDir = category==FileCategory.REPORT ? reportDir : outputDir;

    if (baseDir==null)
      return getSinkOutputStream();
  
    if (delayed==null) {
      File file = new File(baseDir, leafName);
      if (type!=null) createdFiles.put(file, type);
      // Creates baseDir and any directories named within leafName before the file is opened.
      file.getParentFile().mkdirs();
      return new FileOutputStream(file);
    }
    else {
      // In delayed mode, non-FILESET output, reports included, is discarded rather than written.
      if (category!=FileCategory.FILESET)
        return getSinkOutputStream();

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      delayed.put(leafName, bos);
      return bos;
    }
  }

  /**
   * Reads the delayed map, so it is meant for an instance built with delay set.
   */
  public void writeOutputStreams(boolean force)
  {
    Set<String> overwrite = new LinkedHashSet<String>();

    for (Map.Entry<String,ByteArrayOutputStream> entry : delayed.entrySet()) {
      String leafName = entry.getKey();
      ByteArrayOutputStream bos = entry.getValue();
      File file = new File(outputDir, leafName);

      // Only existing files whose bytes differ count as overwrites; identical files are later
      // reported as unchanged and left untouched.
      if (file.exists() && !sameFile(file, bos.toByteArray()))
        overwrite.add(leafName);
    }

    // request confirmation

    if (!overwrite.isEmpty() && !force) {
      System.out.println("The following files will be overwritten by this operation:");
      
      for (String leafName : overwrite)
        System.out.println("  " + leafName);

      System.out.println("(Use --force to always overwrite files)");
      System.out.println("Do you want to continue?");

      boolean yes = false;

      try {
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(System.in));
        String line = bufRead.readLine();
        // End of input reads as empty, so it cancels like any answer other than y or yes; the
        // check ignores case and surrounding spaces.
        String yesNo = line == null ? "" : line.trim().toLowerCase();
        yes = yesNo.equals("y") || yesNo.equals("yes");
      }
      catch (IOException err) {}

      // A read error also leaves yes false, so the whole write is cancelled and nothing is
      // written.
      if (!yes) {
        System.out.println("Cancelled");
        return;
      }
    }

    // write output files

    for (Map.Entry<String,ByteArrayOutputStream> entry : delayed.entrySet()) {
      String leafName = entry.getKey();
      ByteArrayOutputStream bos = entry.getValue();

      try {
        File file = new File(outputDir, leafName);
        boolean needWrite = true;
        String action = "created";

        if (file.exists()) {
          // An existing file is written only if the first pass found that it differed.
          needWrite = overwrite.contains(leafName);
          action = needWrite ? "overwritten" : "unchanged";
        }

        System.out.println("  " + leafName + " " + action);

        if (needWrite) {
          file.getParentFile().mkdirs();
          try (OutputStream fos = new FileOutputStream(file)) {
            fos.write(bos.toByteArray());
          }
        }
      }
      catch (IOException e)
      {
        // A failure on one file is reported, and the loop goes on with the remaining files.
        System.out.println("Unable to write to " + leafName);
      }
    }
  }
  
  /**
   * Compares the file length first, then reads the file in 8192-byte blocks and checks each block
   * against newBytes; any read error counts as different. Example: 20000 bytes are checked in
   * blocks of 8192, 8192 and 3616.
   */
  private boolean sameFile(File file, byte[] newBytes)
  {
    int length = newBytes.length;
    
    if (file.length()!=length)
      return false;

    try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
      int j = 0;
      byte[] exist = new byte[8192];

      while (length>0) {
        int block = length>exist.length ? exist.length : length;
        is.readFully(exist, 0, block);

        for (int i=0; i<block; ++i)
          if (exist[i]!=newBytes[j++]) {
            return false;
          }

        length-=block;
      }
    }
    catch (IOException e) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Created lazily and shared by all instances; it ignores every write.
   */
  private static OutputStream sos;
  
  private static OutputStream getSinkOutputStream()
  {
    if (sos==null)
      sos = new SinkOutputStream();

    return sos;
  }

  private static final class SinkOutputStream extends OutputStream
  {
    @Override
    public void write(byte[] b, int off, int len) { }
   
    @Override
    public void write(int b) { }
  }

  public Map<File,FileType> getCreatedFiles()
  {
    return Collections.unmodifiableMap(createdFiles);
  }
  
  public List<File> getRegisteredFiles()
  {
    return Collections.unmodifiableList(registeredFiles);
  }
}
