package torvatra.util.generator;

import java.util.Iterator;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.StringHelper;

/**
 * This class stores the content of the parsed source files (classes, interfaces, enumerations), 
 * used to read properties or methods.
 */
public class OOSourceContentManager<M extends IOOModelRepository> extends SourceContentManager<StringBuilder, M>
{
   
   /**
    * used for logging
    */
   private static Logger log = Logger.getLogger(OOSourceContentManager.class);
   
   /**
    * The line separator.
    */
   private static final String NEWLINE = "\r\n";

   /**
    * The constructor for this class.
    * @param logInfo the log information
    * @param parser the parser 
    */
   public OOSourceContentManager(LogInformation logInfo, LanguageFileParser<M> parser)
   {
      super(logInfo, parser);
   }

   /**
    * Will return the packages.
    * 
    * @return the model packages
    */
   public Set<IPackage> getPackages()
   {
      // Returns null when no repository is set, so callers must check before iterating.
      if (getModelRepository() == null)
      {
         return null;
      }
      return getModelRepository().getPackages();
   }

   /**
    * Will return the interface to an given interface name.
    * 
    * @param name
    *           the name of the interface
    * @return the symbol interface
    */
   public IInterface getInterface(String name)
   {
      // Returns null when no interface matches the name.
      return (IInterface) getType(name, false);
   }

   /**
    * Will return the class to an given class name.
    * 
    * @param name
    *           the name of the class
    * @return the model class
    */
   public IClass getClassElement(String name)
   {
      return (IClass) getType(name, true);
   }

   /**
    * Will return the compilation unit to an given full name.
    * 
    * @param name
    *           the name of the class
    * @return the model compilation unit (java source)
    */
   public ICompilationUnit getCompilationUnit(String name)
   {
      if (getModelRepository() == null || name == null || name.length() == 0)
      {
         return null;
      }

      String searchName = name;
      // Path separators become dots, so "a/b/C" and "a\b\C" both look up class C in package a.b. A
      // name that starts with the separator is left as is, since indexOf then returns 0.
      if (searchName.indexOf('/') > 0)
      {
         searchName = searchName.replace('/', '.');
      }
      if (searchName.indexOf('\\') > 0)
      {
         searchName = searchName.replace('\\', '.');
      }

      String packageName = "";
      String className = searchName;

      // get rid of the classname.
      int index = searchName.lastIndexOf('.');
      // Without a dot, the package is "", so only a package named "" can hold the unit. A package
      // with a null name never matches here, unlike in getType.
      if (index > 0)
      {
         packageName = searchName.substring(0, index);
         className = searchName.substring(index + 1);
      }

      // search in all other modules
      Set<IPackage> packages = getPackages();
      ICompilationUnit comp = null;
      if (packages != null)
      {
         for (IPackage packageSym : packages)
         {
            if (packageSym != null)
            {
               if (packageName.equals(packageSym.getName()))
               {
                  comp = packageSym.getCompilationUnit(className);
                  if (comp != null)
                  {
                     // The first package holding the unit wins, and later packages are not
                     // searched.
                     return comp;
                  }
               }
            }
         }
      }
      return null;
   }

   /**
    * Will return the type to an given class/interface name.
    * 
    * @param name
    *           the name of the type
    * @param searchClass
    *           <i>true</i> => search class, <i>false</i> for a interface
    * @return the symbol type
    */
   protected IType getType(String name,
                           boolean searchClass)
   {
      if (getModelRepository() == null || name == null || name.length() == 0)
      {
         return null;
      }

      String packageName = null;
      String className = name;

      // get rid of the classname.
      int index = name.lastIndexOf('.');
      // A name without a dot, or with its only dot at index 0, leaves packageName null and
      // className as the whole name. In that case only packages with a null name are asked.
      if (index > 0)
      {
         packageName = name.substring(0, index);
         className = name.substring(index + 1);
      }

      // search in all other modules
      Set<IPackage> packages = getPackages();
      IType typeSym = null;
      if (packages != null)
      {
         for (IPackage packageSym : packages)
         {
            if (packageSym != null)
            {
               // A package with a null name is only matched when the name had no package part;
               // named packages need an exact name match.
               if (packageSym.getName() == null)
               {
                  if (packageName == null)
                  {
                     typeSym = packageSym.getTypeElement(className, searchClass);
                  }
               } 
               else
               {
                  if (packageName != null && packageName.equals(packageSym.getName()))
                  {
                     typeSym = packageSym.getTypeElement(className, searchClass);
                  }
               }

               // The first package that yields a type wins, and later packages are not searched.
               if (typeSym != null)
               {
                  return (typeSym);
               }
            }
         }
      }
      return null;
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      String name = getClass().getName() + ":";
      String result = name + NEWLINE;
      // This builds an underline of '-' characters sized to name.length().
      result += StringHelper.getFormatedStringWidth("", name.length(), '-', true) + NEWLINE;

      Set packages = getPackages();
      ICompilationUnit comp = null;
      if (packages != null)
      {
         // for every module, print the contained classes/interfaces!
         for (Iterator it = packages.iterator(); it.hasNext();)
         {
            IPackage packageSym = (IPackage) it.next();
            if (packageSym != null)
            {
               if (packageSym.getCompilationUnits() != null)
               {
                  // iterate over all objects
                  for (Iterator jt = packageSym.getCompilationUnits().iterator(); jt.hasNext();)
                  {
                     comp = (ICompilationUnit) jt.next();
                     // Each unit gets one line: "+-->" plus its full name, always ended with
                     // "\r\n" regardless of platform.
                     result += "+-->" + comp.getFullname() + NEWLINE;
                  }
               }
            }
         }
      }
      return (result);
   }

   /**
    * @see torvatra.util.generator.SourceContentManager#getLogger()
    */
   @Override
   protected Logger getLogger()
   {
      return log;
   }
}
