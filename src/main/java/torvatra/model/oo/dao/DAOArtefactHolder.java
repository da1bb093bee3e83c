package torvatra.model.oo.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IEntity;
import torvatra.model.database.ResolvedIndex;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.impl.SQLFileModelRepository;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.parser.language.sql.SQLInterpreter;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;
import torvatra.util.formatter.XMLFileFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class DAOArtefactHolder
{
	private static final transient Logger log = Logger.getLogger(DAOArtefactHolder.class);

	private IModelInformation inputModelInfo;

	private IDatabaseRepository databaseRepository;

	private SQLInterpreter sqlInterpreter;
	
	private SQLFileModelRepository sqlFileInputModel;
	
	private XMLFileFormatter xmlFormatter;

	private String classBaseName;

	private String mappedSchemaName;


	private IEntity entity;

	private List<AdditionalDAOMethod> additionalMethods;

	private IInterface daoInterface;
	
	private IInterface daoRawInterface;
	
	private IClass daoClass;
	
	private IClass daoParentClass;
	
	private IClass daoRawClass;
	
	private IClass daoRawParentClass;

	private IClass daoTestClass;

	private Document xmlDocument;

	// DTO class to result map id mapping 
	private Map<IClass, String> resultMapIdMapping; 
	

	private IException dataAccessException;
	
	
	private DBAttributeMapping dtoMapping;

	private DBAttributeMapping dtoKeyMapping;
	
	private DBAttributeMapping dtoNonTemporalityKeyMapping;

	private IInterface dtoNonTemporalityKeyInterface;
	
	private TemporalityArtefactHolder temporalityArtefacts;

	private Set<IAttribute> temporalityAttributes; 

	
	
	/**
	 * The DAO, DTO, result map and temporality artefacts all start as null. They are filled in
	 * through the setters and add methods, and the getters return null until then.
	 */
	public DAOArtefactHolder(IModelInformation inputModelInfo, IDatabaseRepository databaseRepository, SQLInterpreter sqlInterpreter, SQLFileModelRepository sqlFileInputModel, IEntity entity, Document xmlDocument,
			String classBaseName, IException dataAccessException)
	{
		this.inputModelInfo = inputModelInfo;
		this.sqlInterpreter = sqlInterpreter;
		this.databaseRepository = databaseRepository;
		this.sqlFileInputModel = sqlFileInputModel; 
		
		// The formatter is created once per holder and reused for every XML serialisation.
		this.xmlFormatter = new XMLFileFormatter("UTF-8", false, false); 
		this.mappedSchemaName = null;
		this.entity = entity;
		this.classBaseName = classBaseName;
		this.additionalMethods = null;
		this.daoInterface = null;
		this.daoRawInterface = null;
		this.daoClass = null;
		this.daoParentClass = null;
		this.daoRawClass = null;
		this.daoRawParentClass = null;
		this.daoTestClass = null;
		this.xmlDocument = xmlDocument;
		this.resultMapIdMapping = null;
		this.dataAccessException = dataAccessException;

		
		this.dtoMapping = null;
		this.dtoKeyMapping = null;
		this.dtoNonTemporalityKeyMapping = null;
		this.dtoNonTemporalityKeyInterface = null;

		this.temporalityArtefacts = null;
	}
	
	/**
	 * Each constant carries the suffix of its "basePackage." configuration key, as read by
	 * getPackageName.
	 */
	public enum PackageType
	{
		DTO("dto"),
		DTO_KEY("dtoKey"),
		DTO_SELECT("dtoSelect"),
		DTO_INSERT("dtoInsert"),
		DTO_UPDATE("dtoUpdate"),
		DTO_DELETE("dtoDelete"),
		DTO_MERGE("dtoMerge"),
		DAO("dao"),
		DAO_IMPL("daoImpl");
		
		private String configName;
		
		private PackageType(String configName)
		{
			this.configName = configName;
		}
		
		public String getConfigName()
		{
			return configName;
		}
	}
	
	public boolean isTemporalityArtefact()
	{
		// Temporality handling is switched on only by setting a TemporalityArtefactHolder. Passing
		// null switches it off again.
		if (temporalityArtefacts == null)
		{
			return false;
		}
		return true;
	}

	public TemporalityArtefactHolder getTemporalityArtefacte()
	{
		return temporalityArtefacts;
	}

	public void setTemporalityArtefactes(TemporalityArtefactHolder temporalityArtefacts)
	{
		this.temporalityArtefacts = temporalityArtefacts;
	}

	
	public Set<IAttribute> getTemporalityAttributes()
	{
		// Built lazily and cached. The two DTO mapping setters reset the cache to null so the next
		// call rebuilds it from the new mappings. Without temporality artefacts, or when they hold
		// no attributes, null is returned rather than an empty set.
		if ((temporalityAttributes == null) && (temporalityArtefacts != null) && (temporalityArtefacts.getTemporalityAttributes() != null))
		{
			temporalityAttributes = new NaturalOrderSet<IAttribute>();
			for (IDBAttribute dbAttr : temporalityArtefacts.getTemporalityAttributes())
			{
				UniqueAttribute attr = null;
				// The key mapping is consulted first, so a temporality column that is part of the
				// primary key resolves to its key class attribute. The full DTO mapping is only
				// the fallback.
				if (dtoKeyMapping != null)
				{
					attr = dtoKeyMapping.getAttribute(new UniqueDBAttribute(dbAttr));
				}
				if ((attr == null) && (dtoMapping != null))
				{
					attr = dtoMapping.getAttribute(new UniqueDBAttribute(dbAttr));
				}
				// A temporality column found in neither mapping is skipped, so the set can be
				// smaller than the artefact's attribute list, or empty.
				if (attr != null)
				{
					temporalityAttributes.add(attr.getModelElement());
				}
			}
		}
		return temporalityAttributes;
	}
		
	
	/**
	 * Returns the input model information. (Can be null) 
	 * @return IModelInformation or null
	 */
	public IModelInformation getInputModelInformation()
	{
		return inputModelInfo;
	}

	/**
	 * Returns the SQL input model file repository. (Can be null)
	 * @return SQLFileModelRepository or null.
	 */
	public SQLFileModelRepository getSQLFileInputModel()
	{
		return sqlFileInputModel;
	}

	/**
	 * Checks if the given SQL can use database index.
	 * @param sqlStatement the sql statement
	 * @return List<ResolvedIndex> the index list, null if no statement is given.
	 */
	public List<ResolvedIndex> checkIndexAccess(SQLStatement sqlStatement)
	{
		// A null statement returns null without asking the interpreter, so callers must tell null
		// apart from an empty index list.
		if (sqlStatement == null)
		{
			return null;
		}
		
		List<ResolvedIndex> indexList = sqlInterpreter.checkIndexAccess(databaseRepository, sqlStatement);
		return indexList;
	}
	
	/**
	 * Returns the database repository object.
	 * @return IDatabaseRepository the database repository. 
	 */
	public IDatabaseRepository getDatabaseRepository()
	{
		return databaseRepository;
	}
	
	/**
	 * Returns the associated package name for the entity.
	 * @param packageType the package type.
	 * @return String the package name (dot separated). 
	 */
	public String getPackageName(PackageType packageType)
	{
		// Package names come from the "MODEL_FILE_PARAMETERS" meta data reference under the key
		// "basePackage." plus the config name of the type, e.g. "basePackage.dtoKey" for DTO_KEY.
		// Only the first value is used. Null is returned if the reference, the key or any value is
		// absent.
		if ((entity.getMetaDataReferences() == null) || (entity.getMetaDataReferences().getMetaDataReference("MODEL_FILE_PARAMETERS") == null))
		{
			return null;
		}
		IMetaDataReference ref = entity.getMetaDataReferences().getMetaDataReference("MODEL_FILE_PARAMETERS");
		if (ref != null)
		{
			List<String> result = ref.getValue("basePackage."+packageType.getConfigName());
			if ((result != null) && (result.size() > 0))
			{
				return result.get(0);
			}
		}
		return null;
	}
	
	/**
	 * Returns the DAO class base name.
	 * @return String the name.
	 */
	public String getClassBaseName()
	{
		return classBaseName;
	}

	/**
	 * Returns the entity.
	 * @return IEntity the entity.
	 */
	public IEntity getEntity()
	{
		return entity;
	}

	/**
	 * Returns the unique entity name.
	 * @return String the fully qualified entity name.
	 */
	public String getEntityUniqueName()
	{
		// Upper-cased schema-qualified name, used as the default when no schema mapping applies.
		return entity.getSchemaDotName().toUpperCase();
	}

	/**
	 * Returns the source schema name.
	 * @return String the source schema name or null.
	 */
	public String getEntitySourceSchemaName()
	{
		if (entity.getSchema() != null)
		{
			return entity.getSchema().getName();
		}
		return null;
	}
	
	/**
	 * Returns the unique entity name, and overwrite the schema name by meta data reference: <br>
	 * MODEL_SCHEMA_MAPPED_ELEMENT_KEY need a parameter "MODEL_SCHEMA_MAPPED_ELEMENT_KEY". <br>
	 * The value of this parameter is the actual schema name.
	 * @return String the fully qualified entity name (mapped with the actual schema name).
	 */
	public String getSchemaMappedEntityUniqueName()
	{
		// A successfully mapped name is cached on first computation and returned unchanged
		// afterwards, even if the meta data changes later. Unmapped results are not cached and are
		// recomputed on each call.
		if (mappedSchemaName != null)
		{
			return mappedSchemaName;
		}
		
		String result = getEntityUniqueName();
		
		IMetaDataReferences refs = entity.getMetaDataReferences();
		if ((refs == null) || (refs.isEmpty()))
		{
			return result;
		}
		
		IMetaDataReference ref = refs.getMetaDataReference("MODEL_SCHEMA_MAPPED_ELEMENT_KEY");
		if (ref == null)
		{
			return result;
		}
		
		if (ref.containsKey("MODEL_SCHEMA_MAPPED_ELEMENT_KEY"))
		{
			// Fetch the schema key.
			List<String> schemaName = ref.getValue("MODEL_SCHEMA_MAPPED_ELEMENT_KEY");
			// Key exists, fetch the value. 
			if ((schemaName != null) && (schemaName.size() > 0))
			{
				// A value that is empty or only whitespace is ignored, and the entity keeps its
				// own schema name. Example: value "prod" with entity name "Customer" gives
				// "PROD.CUSTOMER".
				if ((schemaName.get(0).length() > 0) && (schemaName.get(0).trim().length() > 0))
				{
					mappedSchemaName = (schemaName.get(0) + "." + entity.getName()).toUpperCase();
					result = mappedSchemaName;
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the DTO primary key attribute mapping.
	 * @return DBAttributeMapping the attribute mapping.
	 */
	public DBAttributeMapping getDTOKeyAttributeMapping()
	{
		return dtoKeyMapping;
	}
	
	/**
	 * Returns the DTO primary key class.
	 * @return IClass the created DTO key class, null if no key mapping is set.
	 */
	public IClass getDTOKeyClass()
	{
		// Returns null before a key mapping is set. getDTOClass below has no such guard.
		if (dtoKeyMapping == null)
		{
			return null;
		}
		return dtoKeyMapping.getObjectClass();
	}
	
	/**
	 * Sets the DTO primary key attribute mapping. (can be null) 
	 * @param dtoKeyMapping the primary key attribute mapping.
	 */
	public void setDTOKeyAttributeMapping(DBAttributeMapping dtoKeyMapping)
	{
		// Resets the cached temporality attributes, because they were resolved against the
		// previous key mapping.
		this.temporalityAttributes = null;
		this.dtoKeyMapping = dtoKeyMapping;
	}
	
	/**
	 * Returns the DTO primary key attribute mapping without temporality.
	 * @return DBAttributeMapping the attribute mapping.
	 */
	public DBAttributeMapping getDTONonTemporalityKeyMapping()
	{
		return dtoNonTemporalityKeyMapping;
	}
	
	/**
	 * Returns the DTO primary key class without temporality.
	 * @return IClass the created DTO key class, null if no key mapping is set.
	 */
	public IClass getDTONonTemporalityKeyClass()
	{
		if (dtoNonTemporalityKeyMapping == null)
		{
			return null;
		}
		return dtoNonTemporalityKeyMapping.getObjectClass();
	}
	
	/**
	 * Sets the DTO non temporality primary key attribute mapping. (can be null) 
	 * @param dtoNonTemporalityKeyMapping the primary key attribute mapping.
	 */
	public void setDTONonTemporalityKeyMapping(DBAttributeMapping dtoNonTemporalityKeyMapping)
	{
		this.dtoNonTemporalityKeyMapping = dtoNonTemporalityKeyMapping;
	}
	
	/**
	 * Returns the DTO key interface (can be null).
	 * @return IInterface the key interface.
	 */
	public IInterface getDTONonTemporalityKeyInterface()
	{
		return dtoNonTemporalityKeyInterface;
	}
	
	/**
	 * Sets the DTO key interface. (can be null)
	 * @param dtoNonTemporalityKeyInterface the key interface.
	 */
	public void setDTONonTemporalityKeyInterface(IInterface dtoNonTemporalityKeyInterface)
	{
		this.dtoNonTemporalityKeyInterface = dtoNonTemporalityKeyInterface;
	}

	/**
	 * Returns the DTO attribute mapping.
	 * @return DBAttributeMapping the attribute mapping.
	 */
	public DBAttributeMapping getDTOAttributeMapping()
	{
		return dtoMapping;
	}
	
	
	/**
	 * Returns the DTO class.
	 * @return IClass the created DTO class.
	 */
	public IClass getDTOClass()
	{
		return dtoMapping.getObjectClass();
	}
	
	/**
	 * Sets the DTO attribute mapping.
	 * @param dtoMapping the attribute mapping.
	 */
	public void setDTOAttributeMapping(DBAttributeMapping dtoMapping)
	{
		// Resets the cached temporality attributes, because they were resolved against the
		// previous DTO mapping.
		this.temporalityAttributes = null;
		this.dtoMapping = dtoMapping;
	}
	
	/**
	 * Returns all additional DAO methods.
	 * @return List<AdditionalDAOMethod> the DAO methods.
	 */
	public List<AdditionalDAOMethod> getAdditionalDAOMethods()
	{
		return additionalMethods;
	}
	
	
	/**
	 * Adds a new additional DAO Method.
	 * @param fileName the file name.
	 * @param name the SQL statement name.
	 * @param inputAttributes the input attribute mapping.
	 * @param outputAttributes the output attribute mapping.
	 * @param statement the SQL statement.
	 */
	public void addAdditionalDAOMethod(String fileName, String name, DBAttributeMapping inputAttributes, DBAttributeMapping outputAttributes, SQLStatement statement)
	{
		// The list is created only on the first add, so getAdditionalDAOMethods returns null, not
		// an empty list, until a method has been added.
		if (this.additionalMethods == null)
		{
			this.additionalMethods = new ArrayList<AdditionalDAOMethod>();
		}
		log.debug("Add attribute " + name + ": " + inputAttributes);
		this.additionalMethods.add(new AdditionalDAOMethod(fileName, name, inputAttributes, outputAttributes, statement));
	}
	
	/**
	 * Adds a new additional DAO Method.
	 * @param fileName the file name.
	 * @param name the SQL statement name.
	 * @param inputAttributes the input attribute mapping.
	 * @param outputType the output type for the selected data.
	 * @param statement the SQL statement.
	 */
	public void addAdditionalDAOMethod(String fileName, String name, DBAttributeMapping inputAttributes, IDeclarationType outputType, SQLStatement statement)
	{
		// Same lazy creation as the overload that takes an output attribute mapping.
		if (this.additionalMethods == null)
		{
			this.additionalMethods = new ArrayList<AdditionalDAOMethod>();
		}
		log.debug("Add attribute " + name + ": " + inputAttributes);
		this.additionalMethods.add(new AdditionalDAOMethod(fileName, name, inputAttributes, outputType, statement));
	}
	
	/**
	 * Returns the created DAO interface.
	 * @return IInterface the DAO interface, can be null at the first time. 
	 */
	public IInterface getDAOInterface()
	{
		return daoInterface;
	}

	/**
	 * Returns the created raw DAO interface.
	 * @return IInterface the raw DAO interface, can be null at the first time.
	 */
	public IInterface getDAORawInterface()
	{
		return daoRawInterface;
	}

	/**
	 * Sets the created DAO interface.
	 * @param daoInterface IInterface the DAO interface.
	 */
	public void setDAOInterface(IInterface daoInterface)
	{
		this.daoInterface = daoInterface;
	}

	/**
	 * Sets the created raw DAO interface.
	 * @param daoRawInterface IInterface the raw DAO interface.
	 */
	public void setDAORawInterface(IInterface daoRawInterface)
	{
		this.daoRawInterface = daoRawInterface;
	}
	
	/**
	 * Returns the created DAO class.
	 * @return IClass the DAO class, can be null at the first time.
	 */
	public IClass getDAOClass()
	{
		return daoClass;
	}
	
	/**
	 * Sets the created DAO class.
	 * @param daoClass IClass the DAO class.
	 */
	public void setDAOClass(IClass daoClass)
	{
		this.daoClass = daoClass;
	}

	/**
	 * Returns the created parent DAO class.
	 * @return IClass the parent DAO class, can be null at the first time.
	 */
	public IClass getDAOParentClass()
	{
		return daoParentClass;
	}

	/**
	 * Sets the created parent DAO class.
	 * @param daoParentClass IClass the parent DAO class.
	 */
	public void setDAOParentClass(IClass daoParentClass)
	{
		this.daoParentClass = daoParentClass;
	}

	/**
	 * Returns the created raw DAO class.
	 * @return IClass the raw DAO class, can be null at the first time.
	 */
	public IClass getDAORawClass()
	{
		return daoRawClass;
	}
	
	/**
	 * Sets the created raw DAO class.
	 * @param daoRawClass IClass the raw DAO class.
	 */
	public void setDAORawClass(IClass daoRawClass)
	{
		this.daoRawClass = daoRawClass;
	}

	/**
	 * Returns the created parent raw DAO class.
	 * @return IClass the parent raw DAO class, can be null at the first time.
	 */
	public IClass getDAORawParentClass()
	{
		return daoRawParentClass;
	}

	/**
	 * Sets the created parent raw DAO class.
	 * @param daoRawParentClass IClass the parent raw DAO class.
	 */
	public void setDAORawParentClass(IClass daoRawParentClass)
	{
		this.daoRawParentClass = daoRawParentClass;
	}

	
	/**
	 * Returns the created DAO jUnit test class.
	 * @return IClass the DAO test class, can be null at the first time.
	 */
	public IClass getDAOTestClass()
	{
		return daoTestClass;
	}

	/**
	 * Set the DAO jUnit test class.
	 * @param daoTestClass IClass the test class.
	 */
	public void setDAOTestClass(IClass daoTestClass)
	{
		this.daoTestClass = daoTestClass;
	}

	/**
	 * Returns the XML config for the DAO.
	 * @return Document the XML document.
	 */
	public Document getXMLConfig()
	{
		return xmlDocument;
	}

	/**
	 * Returns the XML config as string.
	 * @param documentType DocumentType the DTD configuration, can be null (optional).
	 * @return String the XML config as string.
	 */
	public String getXMLConfigAsString(DocumentType documentType)
	{
		// The formatter is shared by all calls on this holder. It must be cleared first, otherwise
		// the output of a previous call would be prepended to this one.
		xmlFormatter.clearContent();
		xmlFormatter.createDocument(documentType, xmlDocument);
		
		// Concatenating with "" turns whatever getContent returns into a String.
		return ""+xmlFormatter.getContent();
	}
	
	/**
	 * Returns the result map ID for the given class.
	 * @param clazz either the DTO class or the DTO key class.
	 * @return String the result map ID or null if no ID is introduced.
	 */
	public String getResultMapId(IClass clazz)
	{
		// Null is returned when no id has been added at all, as well as for a class without an id.
		if (resultMapIdMapping == null)
		{
			return null;
		}
		return resultMapIdMapping.get(clazz);
	}
	
	/**
	 * Has this DAO artefact a result map id?
	 * @return boolean true, a result map ID was introduced, otherwise false.
	 */
	public boolean hasResultMapId()
	{
		// False both when no id was ever added and when the map exists but is empty.
		return ((resultMapIdMapping != null) && (resultMapIdMapping.size() > 0));
	}
	
	/**
	 * Sets the introduced result map ID.
	 * @param clazz either the DTO class or the DTO key class.
	 * @param resultMapId the ID.
	 */
	public void addResultMapId(IClass clazz, String resultMapId)
	{
		if (resultMapIdMapping == null)
		{
			// The map is created on the first add. A second id for the same class replaces the
			// earlier one.
			resultMapIdMapping = new NaturalOrderMap<IClass, String>();
		}
		resultMapIdMapping.put(clazz, resultMapId);
	}
	
	
	/**
	 * Returns the data access exception.
	 * @return IException the data exception class.
	 */
	public IException getDataAccessException()
	{
		return dataAccessException;
	}
	
	/**
	 * Sets the data Access exception class.
	 * @param dataAccessException IException the exception.
	 */
	public void setDataProcessException(IException dataAccessException)
	{
		this.dataAccessException = dataAccessException;
	}

	/**
	 * Returns the primary key database attribute names, except the excluded one.
	 * @param excludeAttribute the attribute which is excluded in the list.
	 * @return List<String> the list with the DB attribute names.
	 */
	public List<String> getPrimaryKeyDBAttributeNames(IDBAttribute excludeAttribute)
	{
		List<String> pkDBAttributeNames =  new ArrayList<String>();
		if (dtoKeyMapping == null)
		{
			return pkDBAttributeNames;
		}
		
		for (UniqueDBAttribute dbAttr : dtoKeyMapping.getDBAttributes())
		{
			// The exclusion matches on the underlying database attribute by equals, not on the
			// name. A null exclude keeps every column.
			if ((excludeAttribute != null) && (excludeAttribute.equals(dbAttr.getModelElement())))
			{
				continue;
			}
			String name = dbAttr.getName();
			// A non-empty alias replaces the column name in the returned list.
			if ((dbAttr.getModelElement().getAlias() != null) && (dbAttr.getModelElement().getAlias().length() > 0))
			{
				name = dbAttr.getModelElement().getAlias();
			}
			pkDBAttributeNames.add(name);
		}
		
		return pkDBAttributeNames;
	}
	
	/**
	 * Returns the non primary key database attribute names, except the excluded one.
	 * @param excludeAttribute the attribute which is excluded in the list.
	 * @return List<String> the list with the DB attribute names.
	 */
	public List<String> getNonPrimaryKeyDBAttributeNames(IDBAttribute excludeAttribute)
	{	
		List<String> nonPkDBAttributeNames =  new ArrayList<String>();
		if (dtoMapping == null)
		{
			return nonPkDBAttributeNames;
		}

		for (UniqueDBAttribute dbAttr : dtoMapping.getDBAttributes())
		{
			if ((excludeAttribute != null) && (excludeAttribute.equals(dbAttr.getModelElement())))
			{
				continue;
			}
			String name = dbAttr.getName();
			// As with the key names, a non-empty alias wins over the column name.
			if ((dbAttr.getModelElement().getAlias() != null) && (dbAttr.getModelElement().getAlias().length() > 0))
			{
				name = dbAttr.getModelElement().getAlias();
			}
			nonPkDBAttributeNames.add(name);
		}
		
		return nonPkDBAttributeNames;
	}

	/**
	 * Returns all database attribute names, except the excluded one.
	 * @param excludeAttribute the attribute which is excluded in the list.
	 * @return List<String> the list with the DB attribute names.
	 */
	public List<String> getAllDBAttributeNames(UniqueDBAttribute excludeAttribute)
	{
		IDBAttribute attr = null;
		// The exclude wrapper is unwrapped to its database attribute, so the exclusion works the
		// same way as in the two single-mapping methods.
		if ((excludeAttribute != null) && (excludeAttribute.getModelElement() != null))
		{
			attr = excludeAttribute.getModelElement();
		}
		List<String> allDBAttributeNames = new ArrayList<String>();
		// Primary key names always come before non-key names. Callers that pair this list with
		// values depend on that order. A column present in both mappings would appear twice, since
		// no duplicates are removed.
		allDBAttributeNames.addAll(getPrimaryKeyDBAttributeNames(attr));
		allDBAttributeNames.addAll(getNonPrimaryKeyDBAttributeNames(attr));

		return allDBAttributeNames;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Combines the same fields that equals compares. The interfaces, result map ids,
		// additional methods and temporality data take no part. Most included fields have setters,
		// so the hash changes once they are set. An instance must not be mutated while it is a key
		// in a hash based collection.
		final int prime = 31;
		int hashCode = 1;
		hashCode = prime * hashCode + ((classBaseName == null) ? 0 : classBaseName.hashCode());
		hashCode = prime * hashCode + ((entity == null) ? 0 : entity.hashCode());
		hashCode = prime * hashCode + ((dtoKeyMapping == null) ? 0 : dtoKeyMapping.hashCode());
		hashCode = prime * hashCode + ((dtoNonTemporalityKeyMapping == null) ? 0 : dtoNonTemporalityKeyMapping.hashCode());
		hashCode = prime * hashCode + ((dtoMapping == null) ? 0 : dtoMapping.hashCode());
		hashCode = prime * hashCode + ((daoClass == null) ? 0 : daoClass.hashCode());
		hashCode = prime * hashCode + ((daoParentClass == null) ? 0 : daoParentClass.hashCode());
		hashCode = prime * hashCode + ((daoRawClass == null) ? 0 : daoRawClass.hashCode());
		hashCode = prime * hashCode + ((daoRawParentClass == null) ? 0 : daoRawParentClass.hashCode());
		hashCode = prime * hashCode + ((daoTestClass == null) ? 0 : daoTestClass.hashCode());
		hashCode = prime * hashCode + ((xmlDocument == null) ? 0 : xmlDocument.hashCode());
		return hashCode;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		// An exact class comparison, so a subclass instance is never equal to a DAOArtefactHolder.
		if (o.getClass() != this.getClass())
		{
			return false;
		}
		
		DAOArtefactHolder castedObj = (DAOArtefactHolder)o;
		return (
				  (classBaseName == null ? castedObj.classBaseName == null : classBaseName.equals(castedObj.classBaseName)) &&
				  (entity == null ? castedObj.entity == null : entity.equals(castedObj.entity)) &&
				  (dtoKeyMapping == null ? castedObj.dtoKeyMapping == null : dtoKeyMapping.equals(castedObj.dtoKeyMapping)) &&
				  (dtoNonTemporalityKeyMapping == null ? castedObj.dtoNonTemporalityKeyMapping == null : dtoNonTemporalityKeyMapping.equals(castedObj.dtoNonTemporalityKeyMapping)) &&
				  (dtoMapping == null ? castedObj.dtoMapping == null : dtoMapping.equals(castedObj.dtoMapping)) &&
		          (daoClass == null ? castedObj.daoClass == null : daoClass.equals(castedObj.daoClass)) &&
		          (daoParentClass == null ? castedObj.daoParentClass == null : daoParentClass.equals(castedObj.daoParentClass)) &&
		          (daoRawClass == null ? castedObj.daoRawClass == null : daoRawClass.equals(castedObj.daoRawClass)) &&
		          (daoRawParentClass == null ? castedObj.daoRawParentClass == null : daoRawParentClass.equals(castedObj.daoRawParentClass)) &&
		          (daoTestClass == null ? castedObj.daoTestClass == null : daoTestClass.equals(castedObj.daoTestClass)) &&
				  (xmlDocument == null ? castedObj.xmlDocument == null : xmlDocument.equals(castedObj.xmlDocument))
				);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("[");
			buffer.append("DAOArtefactHolder");
			buffer.append(":");
			buffer.append(" classBaseName: ");
			buffer.append(classBaseName);
			buffer.append(" entity: ");
			buffer.append(entity);
			buffer.append(" dtoKeyClass: ");
			buffer.append(dtoKeyMapping);
			buffer.append(" dtoNonTemporalityKeyMapping: ");
			buffer.append(dtoNonTemporalityKeyMapping);
			buffer.append(" dtoClass: ");
			buffer.append(dtoMapping);
			buffer.append(" daoClass: ");
			buffer.append(daoClass);
			buffer.append(" daoRawClass: ");
			buffer.append(daoRawClass);
			buffer.append(" daoTestClass: ");
			buffer.append(daoTestClass);
			buffer.append(" xml config: ");
			// This serialises the whole XML document, so toString is as expensive as
			// getXMLConfigAsString and resets the shared formatter content.
			buffer.append(getXMLConfigAsString(null));
		buffer.append("]");

		return buffer.toString();
	}
	
}
