package torvatra.model.oo.impl;

import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IModelInformation;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelReader;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.ProgressMonitor;
import torvatra.util.generator.OOSourceContentManager;

/**
 * This is the abstract implementation of a model reader.
 * 
 * @see {@link AbstractModelReader}
 */
public abstract class AbstractOOModelReader extends AbstractModelReader<IWritableOOModelRepository> {

	/**
	 * {@inheritDoc}
	 */
	protected AbstractOOModelReader() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IWritableOOModelRepository> read(String mainFile, ModelGeneratorResult result,
			ProgressMonitor progressMonitor) {
		// A null or blank main file yields null rather than an empty list, so callers must check
		// for null before iterating.
		if (mainFile == null || mainFile.trim().length() == 0) {
			return null;
		}

		// reset all internal references
		resetModelRepositories();

		// create the model information
		IModelInformation writeModelInfo = new ModelInformationImpl(mainFile, // unique name
				mainFile, // file or database connection id
				null, // the root directory
				null, // real model name
				null, // model version
				null, // namespace uri
				null, // description
				ModelType.OO, // model type
				null); // include/exclude

		// create the model repository
		addModelRepository(new WritableOOModelRepositoryImpl(getLogInformation(), writeModelInfo, null));

		// now parse the file
		OOSourceContentManager<IWritableOOModelRepository> contentManager = new OOSourceContentManager<IWritableOOModelRepository>(
				getLogInformation(), getParser());
		Logger log = getLogger();
		log.debug(getLogInformation(), "Found file " + mainFile + " to parse...");
		log.increaseHierarchyLevel(getLogInformation());
		// A failed parse is not reported here; the repository list is still returned, possibly
		// only partly filled.
		if (contentManager.parse(mainFile, progressMonitor) == true) {
			if (log.isDebugEnabled() == true) {
				log.debug(getLogInformation(), "Parsed file " + mainFile + "");
			}
		}
		// This pairs with the increase above, so any new early return between them must also
		// decrease the level.
		log.decreaseHierarchyLevel(getLogInformation());

		return getModelRepositories();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractOOModelReader clone() {
		// Only a shallow copy from the superclass; any repository state it holds stays shared with
		// the original.
		AbstractOOModelReader obj = (AbstractOOModelReader) super.clone();
		return obj;
	}

	/**
	 * Gets the parser.
	 * 
	 * @return the parser.
	 */
	protected abstract LanguageFileParser<IWritableOOModelRepository> getParser();
}
