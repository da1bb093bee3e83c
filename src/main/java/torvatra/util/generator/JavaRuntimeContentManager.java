package torvatra.util.generator;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.LanguageFileParser;
import torvatra.parser.language.oo.java.RuntimeJavaParser;
import torvatra.util.ProgressMonitor;

/**
 * This class stores the content of the parsed java files (classes, interfaces), used to read properties or methods.
 * The only difference to the {@link JavaSourceContentManager} is, that the file content is parsed using the runtime 
 * parser.
 */
public class JavaRuntimeContentManager extends OOSourceContentManager<IWritableOOModelRepository>
{

   /**
    * Used for logging.
    */
   private static Logger log = Logger.getLogger(JavaRuntimeContentManager.class);

   /**
    * The standard constructor for this class.
    * 
    * @param logInfo the log information
    */
   public JavaRuntimeContentManager(LogInformation logInfo)
   {
      // Each manager gets its own repository for ".java" sources, filled by the runtime parser.
      super(logInfo, new RuntimeJavaParser(logInfo, new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl("Realtime model",ModelType.JAVA),".java")));
   }

   /**
    * Will return the compilation unit to an given full name.
    * 
    * @param name
    *           the name of the compilation unit
    * @return the model compilation unit (java source) or <i>null</i> if no unit exists
    * @see torvatra.util.generator.OOSourceContentManager#getCompilationUnit(java.lang.String)
    */
   @Override
   public ICompilationUnit getCompilationUnit(String name)
   {
      // Null or empty names return null without parsing.
      if (name == null || name.length() == 0)
      {
         return null;
      }
      // The parse result is not checked here. The repository is searched either way, so a unit
      // from an earlier parse can still be returned.
      parse(name);
      return super.getCompilationUnit(name);
   }

   /**
    * Will return the type to an given class/interface name.
    * 
    * @param name
    *           the name of the type
    * @param searchClass
    *           if <i>true</i> we will search a class, otherwise a interface
    * @return the symbolical type or <i>null</i> if no type exists with the given name
    * @see torvatra.util.generator.OOSourceContentManager#getType(java.lang.String, boolean)
    */
   @Override
   protected IType getType(String name,
                           boolean searchClass)
   {
      if (name == null || name.length() == 0)
      {
         return null;
      }

      // parse the class
      if (!parse(name))
      {
         return null;
      }

      log.debug(getLogInformation(), "Parsed class " + name + " successful, read from model...");
      return super.getType(name, searchClass);
   }

   /**
    * @see torvatra.util.generator.OOSourceContentManager#getLogger()
    */
   @Override
   protected Logger getLogger()
   {
      return log;
   }

   /**
    * @see torvatra.util.generator.SourceContentManager#parse(java.lang.String, torvatra.parser.language.LanguageFileParser, torvatra.util.ProgressMonitor)
    */
   @Override
   protected boolean parse(String fileName,
                           LanguageFileParser p,
                           ProgressMonitor progressMonitor)
   {
      // The parser must be a RuntimeJavaParser, otherwise the cast throws ClassCastException.
      try
      {
         ((RuntimeJavaParser) p).parse(fileName, false, true);
      } catch (ParseException e)
      {
         // A parse exception is only logged at debug level and reported as false. Errors the
         // parser records without throwing also give false, via hasErrors().
         log.debug(getLogInformation(), "Parser error occures: " + e.getMessage(), e);
         return false;
      }
      if (p.hasErrors())
      {
         return false;
      }
      return true;
   }
   
   
}
