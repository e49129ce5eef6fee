// Stand-in for the platform's librarian: the catalog of element classes, and the reader of the
// retrieval info that generated files carry.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.basic.BasicElementClass;
import com.torrazo.sopcmodel.basic.BasicModule;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conan implements ILibrarian {
   private static final Pattern RETRIEVAL = Pattern.compile("(?m)^(?://|--) Retrieval info:(.*)$");
   private static final Pattern INSTANCE = Pattern.compile("<instance\\s+entity-name=\"([^\"]*)\"\\s+version=\"([^\"]*)\"");
   private static final Pattern GENERIC = Pattern.compile("<generic\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"");
   private static final Pattern ACTIVE_CORE = Pattern.compile("active_core\\s*=\\s*\"([^\"]*)\"");

   private final List<ICatalogCard> cards = new ArrayList<ICatalogCard>();

   public static Conan create() {
      return new Conan();
   }

   public void addCard(ICatalogCard card) {
      cards.add(card);
   }

   public List<ICatalogCard> getCards() {
      return cards;
   }

   public ICatalogCard findCard(String name) {
      for (ICatalogCard card : cards) {
         if (card.getName().equals(name)) {
            return card;
         }
      }
      return null;
   }

   /**
    * A deferred variation gives a card named after the file's leaf, whose class makes a system
    * holding one instance of the entity with the stored values, plus the entity's card; an instance
    * wrapper gives the card of its active core. Anything else gives no cards.
    */
   public List<ICatalogCard> analyse(File file, boolean recurse, IMessageLogger logger) {
      List<ICatalogCard> found = new ArrayList<ICatalogCard>();
      String text = file.exists() ? AltFile.readFile(file.getPath()) : null;
      if (text == null) {
         if (logger != null) {
            logger.receiveMessage(Messages.createError("Cannot read " + file));
         }
         return found;
      }
      StringBuilder info = new StringBuilder();
      Matcher lines = RETRIEVAL.matcher(text);
      while (lines.find()) {
         info.append(lines.group(1)).append('\n');
      }
      Matcher instance = INSTANCE.matcher(info);
      Matcher activeCore = ACTIVE_CORE.matcher(info);
      if (instance.find()) {
         ICatalogCard entity = findCard(instance.group(1));
         if (entity != null) {
            List<String[]> generics = new ArrayList<String[]>();
            Matcher generic = GENERIC.matcher(info);
            while (generic.find()) {
               generics.add(new String[] {generic.group(1), unescape(generic.group(2))});
            }
            String leaf = file.getName().replaceFirst("\\.\\w+\\z", "");
            found.add(variationClass(leaf, entity, generics));
            found.add(entity);
         }
      } else if (activeCore.find() && findCard(activeCore.group(1)) != null) {
         found.add(findCard(activeCore.group(1)));
      }
      return found;
   }

   private static String unescape(String value) {
      return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
   }

   private static ICatalogCard variationClass(final String leaf, final ICatalogCard entity, final List<String[]> generics) {
      @SuppressWarnings("unchecked")
      final IElementClass<IModule> entityClass = entity.getObject(IElementClass.class);
      return new BasicElementClass<IModule>(leaf, entityClass.getDisplayName() + " variation",
         entityClass.getVersion(), List.of(), c -> {
            IModule child = entityClass.newInstance();
            child.setName(leaf);
            for (String[] g : generics) {
               child.setValueString(g[0], g[1]);
            }
            return new VariationSystem(c, child);
         });
   }

   /** A system of one module: the IP instance that a deferred variation describes. */
   private static class VariationSystem extends BasicModule implements IModuleSystem2 {
      private final IModule child;

      VariationSystem(IElementClass<IModule> elementClass, IModule child) {
         super(elementClass, List.of());
         this.child = child;
         setName(child.getName());
      }

      public Collection<IModule> getModules() {
         return List.of(child);
      }
   }
}
