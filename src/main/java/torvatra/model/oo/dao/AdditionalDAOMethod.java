package torvatra.model.oo.dao;

import torvatra.model.oo.IClass;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.parser.language.sql.statements.SQLStatement;

/**
 * An additional DAO method: a user defined SQL statement with the mapping of its input parameters
 * and either the mapping of its output columns or the type of its result.
 */
public class AdditionalDAOMethod
{
	/** The name of the file the statement comes from. */
	private String fileName;

	/** The method (statement) name. */
	private String methodName;

	/** The input attribute mapping, can be null. */
	private DBAttributeMapping inputAttributeMapping;

	/** The output attribute mapping, null if the output is given as type. */
	private DBAttributeMapping outputAttributeMapping;

	/** The output type, null if the output is given as attribute mapping. */
	private IDeclarationType outputType;

	/** The SQL statement. */
	private SQLStatement statement;

	/**
	 * Creates a method whose result is described by an attribute mapping.
	 * 
	 * @param fileName the file name
	 * @param methodName the method name
	 * @param inputAttributeMapping the input attribute mapping, can be null
	 * @param outputAttributeMapping the output attribute mapping
	 * @param statement the SQL statement
	 */
	public AdditionalDAOMethod(String fileName, String methodName, DBAttributeMapping inputAttributeMapping, DBAttributeMapping outputAttributeMapping,
		SQLStatement statement)
	{
		this.fileName = fileName;
		this.methodName = methodName;
		this.inputAttributeMapping = inputAttributeMapping;
		this.outputAttributeMapping = outputAttributeMapping;
		// With an output mapping, the output type stays null, so getOutputType() derives the type
		// from the mapping's class.
		this.outputType = null;
		this.statement = statement;
	}

	/**
	 * Creates a method whose result is given as type (e.g. the row count of an update).
	 * 
	 * @param fileName the file name
	 * @param methodName the method name
	 * @param inputAttributeMapping the input attribute mapping, can be null
	 * @param outputType the output type
	 * @param statement the SQL statement
	 */
	public AdditionalDAOMethod(String fileName, String methodName, DBAttributeMapping inputAttributeMapping, IDeclarationType outputType,
		SQLStatement statement)
	{
		this.fileName = fileName;
		this.methodName = methodName;
		this.inputAttributeMapping = inputAttributeMapping;
		// Without an output mapping, getOutputClass() returns null, and getOutputType() returns
		// the type given here.
		this.outputAttributeMapping = null;
		this.outputType = outputType;
		this.statement = statement;
	}

	/**
	 * Returns the name of the file the statement comes from.
	 * 
	 * @return the file name
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Returns the method name.
	 * 
	 * @return the method name
	 */
	public String getMethodName()
	{
		return methodName;
	}

	/**
	 * Returns the input attribute mapping.
	 * 
	 * @return the input attribute mapping or null
	 */
	public DBAttributeMapping getInputAttributeMapping()
	{
		return inputAttributeMapping;
	}

	/**
	 * Returns the input class.
	 * 
	 * @return the class of the input attribute mapping, or null without input
	 */
	public IClass getInputClass()
	{
		// A method may have no input, for example a statement without parameters.
		if (inputAttributeMapping == null)
		{
			return null;
		}
		return inputAttributeMapping.getObjectClass();
	}

	/**
	 * Returns the input type.
	 * 
	 * @return the type of the input class, or null without input
	 */
	public IDeclarationType getInputType()
	{
		IClass inputClass = getInputClass();
		if (inputClass == null)
		{
			return null;
		}
		// Each call builds a new type object, so two calls never return the same instance.
		return new DeclarationTypeImpl(inputClass, null);
	}

	/**
	 * Returns the output attribute mapping.
	 * 
	 * @return the output attribute mapping, or null if the output is given as type
	 */
	public DBAttributeMapping getOutputAttributeMapping()
	{
		return outputAttributeMapping;
	}

	/**
	 * Returns the output class.
	 * 
	 * @return the class of the output attribute mapping, or null if the output is given as type
	 */
	public IClass getOutputClass()
	{
		if (outputAttributeMapping == null)
		{
			return null;
		}
		return outputAttributeMapping.getObjectClass();
	}

	/**
	 * Returns the output type: the type of the output class, or the given output type.
	 * 
	 * @return the output type, can be null
	 */
	public IDeclarationType getOutputType()
	{
		IClass outputClass = getOutputClass();
		// The mapping takes precedence over the stored type. When both are null, null is returned.
		if (outputClass != null)
		{
			// Like the input type, this is a new object on every call.
			return new DeclarationTypeImpl(outputClass, null);
		}
		return outputType;
	}

	/**
	 * Returns the SQL statement.
	 * 
	 * @return the statement
	 */
	public SQLStatement getStatement()
	{
		return statement;
	}

}
