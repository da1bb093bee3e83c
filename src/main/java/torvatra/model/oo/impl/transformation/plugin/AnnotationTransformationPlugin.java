/*
 * Turns configured stereotypes into metadata declarations in an OO output model. After initialize
 * loads the stereotype list, transform walks every OO repository in the traverse models. For each
 * listed stereotype a repository carries, it copies the package of the owning compilation unit
 * into the output model and adds a compilation unit named after the stereotype, holding a public
 * metadata declaration of the same name. The traverse models come from the configuration when it
 * supplies them, otherwise from the output repositories.
 */
package torvatra.model.oo.impl.transformation.plugin;

import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelElement;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.metadata.MetaDataDeclarationImpl;
import torvatra.model.oo.impl.transformation.plugin.service.PluginServiceHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.traversemodel.ModelTraverserHelper;
import torvatra.util.KeyValueHolder;

public class AnnotationTransformationPlugin
    extends AbstractOOTransformationPlugin
{
    private static final Logger log = Logger.getLogger(AnnotationTransformationPlugin.class);

    /**
     * Stereotypes selected by configuration; initialize sets them and transform consults them, so
     * transform depends on initialize having run.
     */
    private List<IStereotype> stereotypes;

    @Override
    public boolean initialize(IModelConfiguration m, PluginConfiguration p, boolean verbose, LogInformation l)
    {
        // The superclass runs first so the type mappings exist; its result is returned, while the
        // stereotype list is loaded in any case.
        boolean result = super.initialize(m, p, verbose, l);
        stereotypes = PluginServiceHelper.getInstance().getStereotypes(l, p);
        return result;
    }

    @Override
    public ModelTransformationResult transform(
        LogInformation logInfo,
        IModelFilter inputFilter,
        IModelFilter outputFilter,
        IModelRepositories inputModels,
        IModelRepositories outputModels)
    {
        ModelTransformationResult modelTransformationResult = new ModelTransformationResult(logInfo);
        // An uninitialized plugin returns an empty result rather than failing.
        if (isInitialized() == false)
        {
            return modelTransformationResult;
        }

        if (isVerbose() == true)
        {
            log.debug(getLogInformation(), "Plugin configuration: " + getPluginConfiguration());
        }

        // Without any input model types nothing is transformed, even when the traverse models come
        // from the configuration.
        if (inputModels.getModelTypes() == null)
        {
            return modelTransformationResult;
        }

        // Every generated unit goes into the single output model named OO-Model, fetched from the
        // factory once before the loop.
        IWritableOOModelRepository outputModel = ModelRepositoryFactory.getInstance().getWritableOOModelRepository(
            getLogInformation(),
            outputModels,
            "OO-Model",
            null,
            ModelType.OO,
            null);

        boolean changed = false;
        IModelRepositories traverseModels = getTraverseModel(inputModels, outputModels);
        // Each named model type is looked up in the traverse models, and only OO repositories are
        // processed; the others are skipped without a log entry.
        for (KeyValueHolder<String, ModelType> namedModelType : traverseModels.getModelTypes())
        {
            IModelRepository rep = ModelTraverserHelper.getInstance().getModelRepository(
                modelTransformationResult,
                traverseModels,
                namedModelType.getKey(),
                namedModelType.getValue());

            if (rep instanceof IOOModelRepository)
            {
                IOOModelRepository currentInputModel = (IOOModelRepository)rep;
                IModelInformation modelInfo = rep.getModelInformation();
                log.debug(modelTransformationResult, "Process " + namedModelType.getKey() + " model \n"
                    + modelInfo.prepareFormatedString(null, 80, false));

                Set<IStereotype> stereotypeList = currentInputModel.getStereotypes();
                if ((stereotypeList != null) && (stereotypeList.size() > 0))
                {
                    // changed is set as soon as a model carries any stereotype, even if none of
                    // them is in the configured list.
                    changed = true;

                    for (IStereotype s : stereotypeList)
                    {
                        // Matching relies on the stereotypes' equals, through List.contains.
                        if (stereotypes.contains(s) == true)
                        {
                            // The package comes from the stereotype's owner when that owner is a
                            // compilation unit, or from the owner's parent when that is one; other
                            // owners add no package, but the unit below is still created.
                            IModelElement parent = s.getParent();
                            if (parent != null)
                            {
                                if (parent instanceof ICompilationUnit)
                                {
                                    outputModel.addPackage(((ICompilationUnit)parent).getPackage());
                                }
                                else if ((parent.getParent() != null)
                                    && (parent.getParent() instanceof ICompilationUnit))
                                {
                                    outputModel.addPackage(((ICompilationUnit)parent.getParent()).getPackage());
                                }
                            }

                            // The new unit gets a metadata declaration with the stereotype's name,
                            // public modifiers and empty references, owned by that unit.
                            ICompilationUnit comp = outputModel.addCompilationUnit(s.getName(), null, null);
                            IMetaDataReferences metaDataReferences = new MetaDataReferencesImpl();
                            comp.addMetaDataDeclaration(new MetaDataDeclarationImpl(s.getName(), ModifiersImpl.PUBLIC,
                                metaDataReferences, comp));

                            if (changed == false)
                            {
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // changed only selects the log message; the returned result carries no flag for it.
        if (changed == true)
        {
            log.debug(logInfo, "Modified the models.");
        }
        else
        {
            log.debug(logInfo, "No modifications the models. ");
        }

        return modelTransformationResult;
    }

    protected IModelRepositories getTraverseModel(IModelRepositories inputModels, IModelRepositories outputModels)
    {
        log.debug(getLogInformation(), "Choose model which should be used to traverse...");
        // The output repositories are the default, not the inputs; a traverse model from the
        // configuration overrides them.
        IModelRepositories result = outputModels;
        IModelRepositories traverseModelRepositories = TraverseModelPluginHelper.getInstance().getTraverseModel(
            getLogInformation(),
            getModelConfiguration(),
            getPluginConfiguration());
        if (traverseModelRepositories != null)
        {
            log.debug(getLogInformation(), "Use traverse model from config.");
            result = traverseModelRepositories;
        }
        else
        {
            log.debug(getLogInformation(), "Use traverse model from output models.");
        }

        return result;
    }
}
