// Stand-in for the editor's icon factory: loads the editor images from the class path.
package com.torrazo.sopceditor.resources;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class SystemEditorIconFactory {
   public enum IconType {
      MEGAWIZARD_ICON("com/torrazo/megawizard2/resources/megawizard_icon.png");

      private final String path;

      IconType(String path) {
         this.path = path;
      }
   }

   public static Image getEditorImage(IconType type) {
      URL url = SystemEditorIconFactory.class.getClassLoader().getResource(type.path);
      return url == null ? null : new ImageIcon(url).getImage();
   }
}
