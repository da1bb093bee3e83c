package torvatra.model.database.impl.transformation.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelType;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IIndex;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.traversemodel.ModelTraverserHelper;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderSet;

/**
 * The base of the plug-ins which walk through the database models of the input.
 * <p>
 * For each database model it calls {@link #startTraverseModel}, then {@link #visitSchemas} with
 * all schemas, and at the end {@link #endTraverseModel}. The default visit methods walk further
 * down: schemas into each schema, a schema into its tables and views, tables and views into each
 * table or view. A plug-in overrides the methods it needs; an override that calls the super
 * method walks on into the elements, one that does not stops there.
 */
public abstract class AbstractDatabaseTransformationModelPlugin extends AbstractDatabaseTransformationPlugin
{
	/** The class logger. */
	private static final Logger LOG = Logger.getLogger(AbstractDatabaseTransformationModelPlugin.class);

	/**
	 * Default constructor.
	 */
	protected AbstractDatabaseTransformationModelPlugin()
	{
		super();
	}

	/**
	 * Walks through every database model of the input.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @return the result
	 */
	@Override
	public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
			IModelRepositories outputModels)
	{
		ModelTransformationResult result = new ModelTransformationResult(logInfo);
		// Without initialization or input model types, the result is returned empty and no hook
		// runs at all, not even startTraverseModel.
		if (!isInitialized() || inputModels == null || inputModels.getModelTypes() == null)
		{
			return result;
		}
		// With verbose on, the plug-in configuration is logged once per transform call, before any
		// model.
		if (isVerbose())
		{
			LOG.debug(getLogInformation(), "Plugin configuration: " + getPluginConfiguration());
		}
		for (KeyValueHolder<String, ModelType> namedModelType : inputModels.getModelTypes())
		{
			// Repositories that are not database models, including a null lookup result, are
			// skipped.
			IModelRepository rep = ModelTraverserHelper.getInstance().getModelRepository(result, inputModels, namedModelType.getKey(), namedModelType.getValue());
			if (rep instanceof IDatabaseRepository)
			{
				IDatabaseRepository currentInputModel = (IDatabaseRepository) rep;
				LOG.debug(logInfo, "Process database model " + namedModelType.getKey() + "...");
				// startTraverseModel and endTraverseModel run for each database model even when it
				// has no schemas; only visitSchemas is skipped then.
				startTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, result);
				Set<ISchema> schemas = currentInputModel.getSchemas();
				if (schemas != null)
				{
					visitSchemas(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, schemas, result);
				}
				endTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, result);
			}
		}
		return result;
	}

	/**
	 * Called before a database model is walked through.
	 * 
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param modelTransformationResult the result
	 */
	public void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
	{
	}

	/**
	 * Called after a database model was walked through.
	 * 
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param modelTransformationResult the result
	 */
	public void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
	{
	}

	/**
	 * Visits the schemas; visits each schema.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param schemas the schemas
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitSchemas(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, Set<ISchema> schemas, ModelTransformationResult modelTransformationResult)
	{
		// Schemas are walked in getTraverseSet order, which is sorted by name only when
		// traverseAlphabetical returns true.
		for (ISchema schema : getTraverseSet(schemas))
		{
			visitSchema(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, schema, modelTransformationResult);
		}
		// The return value is always true, and the callers in this class ignore it.
		return true;
	}

	/**
	 * Visits a schema; visits its tables and its views.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param schema the schema
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitSchema(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, ISchema schema, ModelTransformationResult modelTransformationResult)
	{
		// Tables are visited before views. Null sets of tables or views are handled in the visit
		// methods through getTraverseSet.
		visitTables(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, schema.getTables(), modelTransformationResult);
		visitViews(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, schema.getViews(), modelTransformationResult);
		return true;
	}

	/**
	 * Visits the tables of a schema; visits each table.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param tables the tables
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitTables(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, Set<ITable> tables, ModelTransformationResult modelTransformationResult)
	{
		for (ITable table : getTraverseSet(tables))
		{
			visitTable(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, table, modelTransformationResult);
		}
		return true;
	}

	/**
	 * Visits a table.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param table the table
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitTable(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, ITable table, ModelTransformationResult modelTransformationResult)
	{
		// The default does nothing and does not go down into the table's indexes.
		return true;
	}

	/**
	 * Visits the views of a schema; visits each view.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param views the views
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitViews(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, Set<IView> views, ModelTransformationResult modelTransformationResult)
	{
		for (IView view : getTraverseSet(views))
		{
			visitView(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, view, modelTransformationResult);
		}
		return true;
	}

	/**
	 * Visits a view.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param view the view
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitView(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, IView view, ModelTransformationResult modelTransformationResult)
	{
		// The default does nothing; views have no deeper level in this walk.
		return true;
	}

	/**
	 * Visits the indexes of a table (null for none); visits each index.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param indexes the indexes or null
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitIndex(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, Set<IIndex> indexes, ModelTransformationResult modelTransformationResult)
	{
		for (IIndex index : getTraverseSet(indexes))
		{
			// index is an IIndex, so this calls the single-index overload, not this method again.
			// Nothing in this class calls the set overload, so indexes are visited only if a
			// plug-in calls it, e.g. from visitTable.
			visitIndex(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, index, modelTransformationResult);
		}
		return true;
	}

	/**
	 * Visits an index.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the input filter
	 * @param outputFilter the output filter
	 * @param inputModels the input models
	 * @param outputModels the output models
	 * @param currentInputModel the database model
	 * @param index the index
	 * @param modelTransformationResult the result
	 * @return true
	 */
	public boolean visitIndex(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
			IDatabaseRepository currentInputModel, IIndex index, ModelTransformationResult modelTransformationResult)
	{
		return true;
	}

	/**
	 * Returns the elements in the order to walk through them: as they are, or sorted by name if
	 * {@link #traverseAlphabetical()} is set.
	 * 
	 * @param <T> the element type
	 * @param set the elements or null
	 * @return the elements, never null
	 */
	protected <T> Set<T> getTraverseSet(Set<T> set)
	{
		if (set == null)
		{
			// A null set gives an empty set, so callers can loop without a null check and visit
			// nothing.
			return new NaturalOrderSet<T>();
		}
		if (!traverseAlphabetical())
		{
			// Returns the caller's own set, not a copy, in its own iteration order.
			return set;
		}
		// Sorts a copy; the caller's set is not reordered.
		List<T> list = new ArrayList<T>(set);
		Collections.sort(list, new Comparator<T>()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public int compare(T o1, T o2)
			{
				// Sorts case-insensitively by name: A, b, C stays in that order, where plain
				// compareTo would give A, C, b. A null name sorts as the text "null".
				// Collections.sort is stable, so equal names keep the set's order.
				return String.valueOf(nameOf(o1)).compareToIgnoreCase(String.valueOf(nameOf(o2)));
			}
		});
		// The returned order relies on NaturalOrderSet keeping the order of the sorted list.
		return new NaturalOrderSet<T>(list);
	}

	/**
	 * Tells whether the elements are walked through sorted by name.
	 * 
	 * @return false
	 */
	protected boolean traverseAlphabetical()
	{
		// By default each set is walked in its own order; a plug-in overrides this to walk sorted
		// by name.
		return false;
	}

	/**
	 * Returns the name of an element.
	 * 
	 * @param o the element
	 * @return the name
	 */
	private static String nameOf(Object o)
	{
		if (o instanceof IModelComparableElement)
		{
			// Comparable model elements sort by their name; any other object sorts by its toString
			// text.
			return ((IModelComparableElement) o).getName();
		}
		return String.valueOf(o);
	}
}
