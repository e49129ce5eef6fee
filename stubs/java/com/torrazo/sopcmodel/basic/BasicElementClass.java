// Stand-in for the platform's element class, which is also its own catalog card.
package com.torrazo.sopcmodel.basic;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class BasicElementClass<T extends IElement> implements IElementClass<T>, ICatalogCard {
   private final String name;
   private final String displayName;
   private final IVersion version;
   private final List<BasicParameter> parameters;
   private final Function<BasicElementClass<T>, T> factory;

   public BasicElementClass(String name, String displayName, IVersion version, List<BasicParameter> parameters,
      Function<BasicElementClass<T>, T> factory) {
      this.name = name;
      this.displayName = displayName;
      this.version = version;
      this.parameters = parameters;
      this.factory = factory;
   }

   public String getName() {
      return name;
   }

   public String getDisplayName() {
      return displayName;
   }

   public IVersion getVersion() {
      return version;
   }

   public List<BasicParameter> getParameters() {
      return parameters;
   }

   public Collection<IParameterStatics> getParameterStatics() {
      return new ArrayList<IParameterStatics>(parameters);
   }

   public <E> E getExtension(Class<E> extensionClass) {
      return extensionClass.isInstance(this) ? extensionClass.cast(this) : null;
   }

   public boolean hasExtension(Class clazz) {
      return clazz.isInstance(this);
   }

   public T newInstance() {
      return factory.apply(this);
   }

   public Class<?> getType() {
      return IElementClass.class;
   }

   public Class<?> getSubtype() {
      return IModule.class;
   }

   public <O> O getObject(Class<O> clazz) {
      return clazz.isInstance(this) ? clazz.cast(this) : null;
   }

   @Override
   public String toString() {
      return name;
   }
}
