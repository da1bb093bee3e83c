/*
 * Reads a zipped database model: the archive is opened as a file repository, its .dez files,
 * entries ending in /sql and .properties files are picked out, and each path is handed to the
 * reader the model configuration returns for it. A first pass merges all properties files into one
 * settings configuration, reads directories at once and queues the other files. A second pass
 * reads each queued file and attaches the merged settings to every resulting model as a
 * MODEL_FILE_PARAMETERS metadata reference. The repository is closed in a finally block whatever
 * the outcome.
 */
package torvatra.model.database.impl.dezign4database;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelInformation;
import torvatra.model.IModelReader;
import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelReader;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.repository.IFileRepository;
import torvatra.repository.impl.FileRepositoryFactory;
import torvatra.resource.Configuration;
import torvatra.util.ByteArray;
import torvatra.util.ProgressMonitor;

/**
 * @see IModelRepository
 */
public class Dezign4DatabaseModelZipReader extends AbstractModelReader<IModelRepository>
{
	/** Logger */
	private final static Logger log = Logger.getLogger(Dezign4DatabaseModelZipReader.class);

	/**
	 * The one model type this reader declares; getSupportedModelTypes returns this same array
	 * instance, so a caller that changes its contents changes what this reader reports.
	 */
	private ModelType[] supportedModelType = new ModelType[] { ModelType.DBZIP };

	/** {@inheritDoc} */
	@Override
	protected Logger getLogger()
	{
		return log;
	}

	/** {@inheritDoc} */
	@Override
	public List<IModelRepository> read(String modelName, ModelGeneratorResult result, ProgressMonitor progressMonitor)
			throws IOException
	{
		// required reader
		IModelConfiguration modelConfig = getModelConfiguration();
		// Without a model configuration no reader can be obtained per path, so null is returned
		// rather than an empty list.
		if (modelConfig == null)
		{
			return null;
		}

		// init
		List<IModelRepository> models = new ArrayList<IModelRepository>();
		// Declared outside the try block so the finally block can close the repository and name
		// its base path; basePath stays null if opening fails.
		IFileRepository repository = null;
		String basePath = null;

		// read recursive all dez files and parse it
		log.debug("Read database model " + modelName + "...");
		// Lowered again in the finally block, so the log nesting is balanced even when reading
		// throws.
		log.increaseHierarchyLevel();
		try
		{
			// read all files from the zip
			repository = FileRepositoryFactory.getInstance().getRepository(modelName, true, true, true);
			basePath = repository.getId().getBasePath();
			// Keeps paths ending in .dez, in /sql or in .properties; for example model/shop.dez
			// passes and model/readme.txt does not. A null set yields an empty list.
			Set<FileId> files = repository.getFiles(new FileIdFilter("(.*\\.dez$)|(.*/sql$)|(.*\\.properties$)", null, true, true, null));
			if (files != null)
			{
				// read model and collect entry point list
				Configuration modelSettingsConfiguration = new Configuration();
				List<String> modelFileList = new ArrayList<String>();
				for (FileId fileId : files)
				{
					String fileName = fileId.getFullFilename();
					String fullFileName = basePath + fileName;
					IModelReader reader = modelConfig.getReader(fullFileName);
					log.debug(getLogInformation(), "Read model " + fileName + "(" + modelName + ")");
					log.increaseHierarchyLevel(getLogInformation());
					// Directory models are added as their reader returns them, without the
					// MODEL_FILE_PARAMETERS reference the queued files receive.
					if (fileId.isDirectory())
					{
						log.debug(getLogInformation(), "Directory found: " + fileId.getFullFilename());
						models.addAll(reader.read(fullFileName, result, progressMonitor));
					}
					else
					{
                        // Merging all properties here, before any queued file is read, gives every
                        // model the settings of all properties files whatever their order in the
                        // set; a missing or empty entry is skipped.
                        if (fileId.getFilename().endsWith(".properties")) {
                        	log.debug(getLogInformation(), "Configuration found: " + fileId.getFullFilename());
                        	Properties p = new Properties();
                        	ByteArray data = repository.getFile(fileId);
                        	if (data != null && data.length() > 0) {
                        		p.load(new ByteArrayInputStream(data.toBytes()));
                        		modelSettingsConfiguration.addProperties(p);
                        	}            			
                        }
                        else {
                        	modelFileList.add(fullFileName);
                        }						
					}
					log.decreaseHierarchyLevel(getLogInformation());
				}

				// read the model files
				for (String modelFilename : modelFileList)
				{
					log.debug(getLogInformation(), "Read model " + modelFilename);
					log.increaseHierarchyLevel(getLogInformation());
					IModelReader reader = modelConfig.getReader(modelFilename);
					List<? extends IModelRepository> readModels = reader.read(modelFilename, result, progressMonitor);
					for (IModelRepository r : readModels)
					{
						IModelInformation modelInfo = r.getModelInformation();
						IMetaDataReferences metaDataReferences = modelInfo.getMetaDataReferences();
						// A model without references gets a new collection, which is written back
						// to the model information once the reference is added.
						if (metaDataReferences == null)
						{
							metaDataReferences = new MetaDataReferencesImpl();
						}
						IMetaDataReference reference = new MetaDataReferenceImpl("MODEL_FILE_PARAMETERS", metaDataReferences);
						// Every merged key becomes a parameter, a missing value read as the empty
						// string; two files setting a=1 and b=2 give each model both parameters.
						Enumeration e = modelSettingsConfiguration.keys();
						while (e.hasMoreElements())
						{
							String key = (String) e.nextElement();
							log.debug(getLogInformation(), "Append metadata reference parameter: ["
									+ key + "] / [" + modelSettingsConfiguration.getProperty(key, "")
									+ "]");
							reference.addParameter(key, modelSettingsConfiguration.getProperty(key, ""));
						}
						metaDataReferences.addMetaDataReference(reference);
						modelInfo.setMetaDataReferences(metaDataReferences);

						models.add(r);
					}
					log.decreaseHierarchyLevel(getLogInformation());
				}
			}
		}
		finally
		{
			// close the repository
			if (repository != null)
			{
				try
				{
					log.debug("Close repository " + modelName + " (" + basePath + ")");
					// A failure to close is only logged at info level, so it never replaces the
					// returned list or an exception already propagating.
					repository.close(true);
				}
				catch (IOException e)
				{
					if (basePath != null)
					{
						log.info("Could not close repository " + modelName + "(" + basePath + "): " + e.getMessage());
					}
					else
					{
						log.info("Could not close repository " + modelName + ": " + e.getMessage());
					}
				}
			}

			// end logging
			log.decreaseHierarchyLevel();
		}

		// done
		return models;
	}

	/** {@inheritDoc} */
	@Override
	public ModelType[] getSupportedModelTypes()
	{
		return supportedModelType;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return Dezign4DatabaseModelZipReader
	 */
	@Override
	public Dezign4DatabaseModelZipReader clone()
	{
		Dezign4DatabaseModelZipReader obj = (Dezign4DatabaseModelZipReader) super.clone();
		return obj;
	}
}
