/*
 * Builds a code block by appending text fragments and collects named references as string-based
 * reference objects. Null or empty input to addCode or addReference is ignored, and both check
 * read-only mode first. Equality and hashing compare the accumulated text, and clone gives the
 * copy its own buffer.
 */
package torvatra.model.plsql.impl.base;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.impl.StringModelElementReferenceImpl;
import torvatra.model.plsql.elements.ICodeBlock;

public abstract class AbstractCodeBlockImpl extends AbstractModelElementReferenceImpl implements ICodeBlock
{
	/** define serial version uid */
	private static final long	serialVersionUID	= -8149822116694002117L;

	/**
	 * Grows only through addCode; getCode returns a snapshot string.
	 */
	private StringBuilder code = new StringBuilder();

	/**
	 * Creates a new instance of class <code>AbstractCodeBlockImpl</code>.
	 * @param name the name of the model element
	 * @param parent the parent model element
	 */
	public AbstractCodeBlockImpl(String name, IModelElement parent)
	{
		super(name, parent);
	}
	
	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.ICodeBlock#getCode()
	 */
	@Override
	public String getCode()
	{
		return code.toString();
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.ICodeBlock#addCode(java.lang.String)
     */
	@Override
	public void addCode(String data)
	{
		checkReadOnlyMode();

		if(data != null && data.length() > 0)
		{
			code.append(data);
		}
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.ICodeBlock#addReference(java.lang.String)
     */
	@Override
	public void addReference(String ref)
	{
		checkReadOnlyMode();
		if(ref != null && ref.length() > 0)
		{
			// Each non-empty name is wrapped as its own reference object; repeated names are added
			// again.
			super.addReference(new StringModelElementReferenceImpl(ref));
		}
	}

	@Override
	public List<IModelElementReference> getReferences()
	{
		initReferences();
		return getInternalReferences();
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 1000003;
		int result = super.hashCode();
		if (code != null) {
			// Uses the text because StringBuilder has no content-based hashCode; the hash changes
			// whenever addCode appends.
			result = (PRIME * result) + code.toString().hashCode();
		}
		return(result);
	}

	@Override
	public boolean equals(Object oth)
	{
		if (this == oth) {
			return(true);
		}
		if (!super.equals(oth))
		{
			return(false);
		}
		AbstractCodeBlockImpl other = (AbstractCodeBlockImpl) oth;
		if (code == null)
		{
			if (other.code != null) {
				return(false);
			}
		}
		else if (other.code == null || !code.toString().equals(other.code.toString()))
		{
			return(false);
		}
		return(true);
	}

	@Override
	public AbstractCodeBlockImpl clone()
	{
		AbstractCodeBlockImpl sym = (AbstractCodeBlockImpl) super.clone();
		if (code != null)
		{
			// A fresh builder keeps later appends to the clone out of the original.
			sym.code = new StringBuilder(code);
		}
		return(sym);
	}

	@Override
	public void readOnly()
	{
		super.readOnly();
	}
}
