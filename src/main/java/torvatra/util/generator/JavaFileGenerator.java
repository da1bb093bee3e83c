package torvatra.util.generator;

import java.util.List;

import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.model.IComment;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IPackage;
import torvatra.parser.language.oo.plugin.update.BaseCompilationUnitUpdate;

/**
 * This class is a java moduleProvider for a fast generation cycle.
 */
public class JavaFileGenerator extends AbstractJavaFileGenerator
{

   /**
    * used to log informations
    */
   private static Logger log = Logger.getLogger(JavaFileGenerator.class);

   /**
    * The standard constructor.
    */
   public JavaFileGenerator()
   {
      super(new SimpleLogInformation("Javafile-Generator"), null);
   }

   /**
    * Get the used logger.
    * 
    * @return the used logger
    * @see torvatra.util.generator.AbstractGenerator#getLogger()
    */
   @Override
   protected Logger getLogger()
   {
      return log;
   }

   /**
    * Prepare the model compilation unit for use.
    * 
    * @param startPackage
    *           the startPackage to prepare
    * @param oldSym
    *           the old model to prepare
    * @see torvatra.util.generator.AbstractJavaFileGenerator#prepareCompilationUnit(torvatra.model.oo.base.IPackage,
    *      torvatra.model.oo.ICompilationUnit)
    */
   @Override
   protected void prepareCompilationUnit(IPackage startPackage, ICompilationUnit oldSym)
   {
      // The name is taken from the incoming unit for logging. All changes below go to the clone
      // returned by oldSym.clone(), not to oldSym.
      String name = oldSym.getName();
      log.info(getLogInformation(), "Processing class '" + name + "'...");

      // update symbol with the java modules
      ICompilationUnit sym = oldSym.clone();
      // This opens the indented log block for this class. Every path through the method must reach
      // the matching decrease further down.
      log.increaseHierarchyLevel(getLogInformation());

      IWritableOOModelRepository model = getModelRepository();

      // add model to repository
      model.addPackage(sym.getPackage());

      // add comment and symbol to repository
      sym.setHeaderComment(new CommentImpl());
      // The package is registered before the unit, and the unit gets an empty header comment
      // before it enters the repository.
      model.addCompilationUnit(sym);

      // add other necessary stuff
      SimpleJavaCompilationUnitUpdate updatePlugin = new SimpleJavaCompilationUnitUpdate();
      updatePlugin.setLogInformation(getLogInformation());
      // The same unit is passed as both original and created unit, so the update works on the
      // clone in place. isCompilationUnitSelected accepts every unit.
      updatePlugin.process(sym, sym, getFormatterConfig(), getConfig(), getAuthor(), getVersion());

      // remove the footer
      sym.setFooterComment(null);

      log.decreaseHierarchyLevel(getLogInformation());
      log.info(getLogInformation(), "End Processing class '" + name + "'.");

   }

   /**
    * Do nothing
    * 
    * @see torvatra.util.generator.AbstractJavaFileGenerator#createContent(torvatra.model.oo.base.IPackage, java.lang.String,
    *      java.util.List, java.util.List, java.util.List, torvatra.model.IComment, torvatra.model.oo.base.IImportList, boolean)
    */
   @SuppressWarnings("unchecked")
   @Override
   protected void createContent(IPackage startPackage,
                                String name,
                                List classExtends,
                                List methods,
                                List attributes,
                                IComment comment,
                                IImportList imports,
                                boolean fromInterface)
   {
      // do nothing here
   }

   /**
    * Includes all model to the created objects.
    */
   class SimpleJavaCompilationUnitUpdate extends BaseCompilationUnitUpdate
   {

      /**
       * @see torvatra.parser.language.oo.plugin.update.BaseCompilationUnitUpdate#isCompilationUnitSelected(torvatra.model.oo.ICompilationUnit,
       *      torvatra.model.oo.ICompilationUnit)
       */
      @Override
      protected boolean isCompilationUnitSelected(ICompilationUnit orgSym,
                                                  ICompilationUnit createdSym)
      {
         // Every unit is selected, so the update is never skipped.
         return true;
      }
   }
}
