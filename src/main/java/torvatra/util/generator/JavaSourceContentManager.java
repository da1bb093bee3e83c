package torvatra.util.generator;

import java.io.FileNotFoundException;
import java.io.IOException;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.parser.language.LanguageFileParser;
import torvatra.parser.language.oo.java.JavaParser;
import torvatra.parser.language.oo.java.UncompleteJavaCodeParser;
import torvatra.util.ProgressMonitor;

/**
 * This class stores the content of the parsed java files (classes, interfaces), used to read properties or methods.
 */
public class JavaSourceContentManager extends OOSourceContentManager<IWritableOOModelRepository>
{

   /**
    * used for logging
    */
   private static Logger log = Logger.getLogger(JavaSourceContentManager.class);
   
   /**
    * The parser for readinn uncomplete java code.
    */
   private LanguageFileParser uncompleteCodeParser = null;

   /**
    * The standard contructor for this class. 
    * @param logInfo the log information
    */
   public JavaSourceContentManager(LogInformation logInfo)
   {
      // Each manager owns its own repository for ".java" sources, filled by the JavaParser.
      super(logInfo,new JavaParser(logInfo, new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl("Source model",ModelType.JAVA),".java")));
   }
   
   /**
    * @see torvatra.util.generator.SourceContentManager#setMaxParseErrors(int)
    */
   @Override
   public void setMaxParseErrors(int maxParseErrors)
   {
      super.setMaxParseErrors(maxParseErrors);
      // Only positive limits are passed on; zero or below leaves the incomplete-code parser's
      // limit unchanged. If that parser does not exist yet, it picks up the limit when it is
      // created.
      if(maxParseErrors > 0 && uncompleteCodeParser!=null)
      {
         uncompleteCodeParser.setMaxParseErrors(maxParseErrors);
      }
   }

   /**
    * @see torvatra.util.generator.SourceContentManager#parse(java.lang.String, torvatra.parser.language.LanguageFileParser, torvatra.util.ProgressMonitor)
    */
   @Override
   protected boolean parse(String fileName,
                           LanguageFileParser p,
                           ProgressMonitor progressMonitor)
   {
      return super.parse(fileName, p, progressMonitor);
   }
   
   /**
    * Loads the given file.
    * 
    * @param fileName the file to load 
    * @return the file content object (<i>null</i> if no content could be readed)
    * @throws FileNotFoundException if the searched file could not be found as file or sub-file in a given jar file
    * @throws IOException if an input-read error occurs
    * @see torvatra.util.generator.SourceContentManager#loadFile(java.lang.String)
    */
   @Override
   protected Object loadFile(String fileName)
      throws FileNotFoundException,
         IOException
   {
      return super.loadFile(fileName);
   }
   
   /**
    * Parses uncomplete java code. This method won't check public/private/protected semantic stuff and so on...
    * @param fileName the file to parse
    * @return <i>true</i> if parse operation was successful, otherwise <i>false</i>
    */
   public boolean parseUncompleteCode(String fileName)
   {
      // Runs without a progress monitor.
      return parseUncompleteCode(fileName, null);
   }

   /**
    * Parses uncomplete java code. This method won't check public/private/protected semantic stuff and so on...
    * @param fileName the file to parse
    * @param progressMonitor optional progress monitor, can be <i>null</i>
    * @return <i>true</i> if parse operation was successful, otherwise <i>false</i>
    */
   public boolean parseUncompleteCode(String fileName,
                                      ProgressMonitor progressMonitor)
   {
      if(uncompleteCodeParser == null)
      {
         // The parser is created lazily once and then reused. It writes into the same model
         // repository as the main parser, so incomplete and complete sources end up in one model.
         uncompleteCodeParser = new UncompleteJavaCodeParser(getLogInformation(), getModelRepository());
         // This applies a limit set before the parser existed; otherwise an earlier
         // setMaxParseErrors call would never reach this parser.
         if(getMaxParseErrors() > 0)
         {
            uncompleteCodeParser.setMaxParseErrors(getMaxParseErrors());
         }
      }
      // Runs through the same parse path as the main parser, only with the incomplete-code parser.
      return parse(fileName, uncompleteCodeParser, progressMonitor);
   }
   
   /**
    * @see torvatra.util.generator.OOSourceContentManager#getLogger()
    */
   @Override
   protected Logger getLogger()
   {
      return log;
   }
}
