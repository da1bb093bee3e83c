package torvatra.parser.language.oo.plugin.transformation;

import java.util.Iterator;
import java.util.List;

import torvatra.model.oo.IAttribute;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavadocUpdateUtil;

/**
 * Plugin implementation for updating method javadoc.
 */
public class MethodJavadocUpdate extends AbstractModelTransformationPlugin
{
    /**
     * @see AbstractModelTransformationPlugin#isCompilationUnitSelected(ICompilationUnit)
     */
    @Override
    protected boolean isCompilationUnitSelected(ICompilationUnit symbol)
    {
        // Every unit is selected, so process throws only for units that fail the readiness check.
        return true;
    }

    /**
     * @see AbstractModelTransformationPlugin#processAttribute(IAttribute, JavaFileFormatterConfig, GeneratorConfig, String, String)
     */
    @Override
    protected boolean processAttribute(IAttribute sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // disabled
        return false;
    }

    /**
     * @see AbstractModelTransformationPlugin#processMethod(IMethod, JavaFileFormatterConfig, GeneratorConfig, String, String)
     */
    @Override
    protected boolean processMethod(IMethod sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        return JavadocUpdateUtil.updateJavadoc(getLogInformation(), sym, sym, true);
    }

    /**
     * @see AbstractModelTransformationPlugin#processConstructor(IConstructor, JavaFileFormatterConfig, GeneratorConfig, String, String)
     */
    @Override
    protected boolean processConstructor(IConstructor sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // disabled
        return false;
    }

    /**
     * Updates the new method symbol against the existing method symbols.
     * The javadoc documentation of the new method symbol will be updated.
     * 
     * @param orgSym the existing method symbols to use.
     * @param newSym the new method symbol to update.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean updateMethods(IMetaDataDeclaration orgSym, IMetaDataDeclaration newSym)
    {
        List methods = newSym.getMethods();
        // A null method list reports no change. An empty list also returns false, since the loop
        // never runs.
        if (methods == null)
        {
            return false;
        }
        boolean result = false;
        // Counts how many methods in a row share the previous one's name, and passes that count to
        // chooseMethod to pick among overloads. For methods foo, foo, bar, foo the counts are 0,
        // 1, 0, 0: only adjacent repeats raise it.
        int countMethodWithSameName = 0;
        String lastMethodName = null;
        IMethod orgMethodSym;
        IMethod methodSym;
        List methodSymbols;
        Iterator it = methods.iterator();

        while (it.hasNext())
        {
            methodSym = (IMethod) it.next();
            if (lastMethodName != null && lastMethodName.equals(methodSym.getName()))
            {
                countMethodWithSameName++;
            }
            else
            {
                countMethodWithSameName = 0;
            }

            methodSymbols = orgSym.getMethods(methodSym.getName());
            orgMethodSym =
                FileGeneratorUtil.chooseMethod(getLogInformation(), methodSymbols, methodSym, countMethodWithSameName);
            // Set after chooseMethod so that the next iteration compares against this method's
            // name.
            lastMethodName = methodSym.getName();

            // update Javadoc...
            result |= JavadocUpdateUtil.updateJavadoc(getLogInformation(), orgMethodSym, methodSym, true);
        }
        return result;
    }
}
