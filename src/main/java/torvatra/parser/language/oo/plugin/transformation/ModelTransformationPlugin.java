package torvatra.parser.language.oo.plugin.transformation;

import java.util.List;

import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Base interface for any kind of model transformation plugin.
 * A plugin can be used to deep change the model tree.
 * 
 */
public interface ModelTransformationPlugin
{
    /**
     * This method initializes the plugin.
     * 
     * @param repository the model repository to use.
     * @param inputPath the input path (source files).
     * @param outputPath the output path (generated files).
     * @param parameters the additional parameters, any project specific option and value.
     */
    void initialize(IWritableOOModelRepository repository, String inputPath, String outputPath, List<String> parameters);

    /**
     * This method process the given compilation unit. Depending on the plugin, the compilation unit
     * may be updated or not.
     * 
     * @param compilationUnitSymbol the compilation unit symbol to process.
     * @param formatterConfig the formatter config for the updated symbols (used for code generation).
     * @param generatorConfig the generation config for the updated symbols (used for code generation).
     * @param author the current used author (used for code generation).
     * @param version the current used version (used for code generation).
     * @return <code>true</code> if the symbol is updated, otherwise <code>false</code>.
     */
    boolean process(ICompilationUnit compilationUnitSymbol, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version);
}
