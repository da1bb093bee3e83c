/*
 * Holds a method body as an optional comment plus optional declaration, execution and exception
 * code blocks. getReferences exposes the three blocks as the body's references, and toString
 * prints the parts in a fixed keyword layout. Equality, hashing, cloning and read-only mode all
 * cover the comment and the three blocks, and cloning copies each part rather than sharing it.
 */
package torvatra.model.plsql.impl.base;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.plsql.elements.IDeclarationCodeBlock;
import torvatra.model.plsql.elements.IExceptionCodeBlock;
import torvatra.model.plsql.elements.IExecutionCodeBlock;
import torvatra.model.plsql.elements.IMethodBody;

public abstract class AbstractMethodBodyImpl extends AbstractModelElementReferenceImpl implements IMethodBody
{
	/** define serial version uid */
	private static final long	serialVersionUID	= 1743079764741794455L;

	// member
	private IComment comment;
	/**
	 * Each block may be null; every method below skips a missing one.
	 */
	private IDeclarationCodeBlock declarationCodeBlock;
	private IExecutionCodeBlock executionCodeBlock;
	private IExceptionCodeBlock exceptionCodeBlock;
	
	/**
	 *  The constructor of the class <code>AbstractMethodBodyImpl</code>.
	 *  
	 *  @param name the method name (can be null)
	 *  @param parent the parent element (can be null)
	 */
	public AbstractMethodBodyImpl(String name, IModelElement parent)
	{
		super(name, parent);
	}
	
	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#getDeclarationCodeBlock()
	 */
	@Override
	public IDeclarationCodeBlock getDeclarationCodeBlock()
	{
		return(declarationCodeBlock);
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#setDeclarationCodeBlock(torvatra.model.plsql.elements.IDeclarationCodeBlock)
	 */
	@Override
	public void setDeclarationCodeBlock(IDeclarationCodeBlock declarationCodeBlock)
	{
		// Unlike the other model setters in this document, these setters do not call
		// checkReadOnlyMode.
		this.declarationCodeBlock = declarationCodeBlock;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#getExecutionCodeBlock()
	 */
	@Override
	public IExecutionCodeBlock getExecutionCodeBlock()
	{
		return(executionCodeBlock);
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#setExecutionCodeBlock(torvatra.model.plsql.elements.IExecutionCodeBlock)
	 */
	@Override
	public void setExecutionCodeBlock(IExecutionCodeBlock executionCodeBlock)
	{
		this.executionCodeBlock = executionCodeBlock;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#getExceptionCodeBlock()
	 */
	@Override
	public IExceptionCodeBlock getExceptionCodeBlock()
	{
		return(exceptionCodeBlock);
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#setExceptionCodeBlock(torvatra.model.plsql.elements.IExceptionCodeBlock)
	 */
	@Override
	public void setExceptionCodeBlock(IExceptionCodeBlock exceptionCodeBlock)
	{
		this.exceptionCodeBlock = exceptionCodeBlock;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#getComment()
	 */
	@Override
	public IComment getComment()
	{
		return comment;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.elements.IMethodBody#setComment(torvatra.model.IComment)
	 */
	@Override
	public void setComment(IComment comment)
	{
		this.comment = comment;
	}

	@Override
	public List<IModelElementReference> getReferences()
	{
		initReferences();
		// Added in the order declaration, execution, exception, after initReferences has run.
		addReference(declarationCodeBlock);
		addReference(executionCodeBlock);
		addReference(exceptionCodeBlock);
		return getInternalReferences();
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		if(comment != null)
		{
			// Relies on the comment's own toString.
			buffer.append(comment);
			buffer.append("\n");
		}
		if (declarationCodeBlock != null)
		{
			// Example: a body with only a declaration and an execution block prints "IS", the
			// declaration text, "BEGIN", the execution text, "END", then "}", each keyword on its
			// own line.
			buffer.append("IS\n");
			buffer.append(declarationCodeBlock.toString());
		}
		if (executionCodeBlock != null)
		{
			buffer.append("BEGIN\n");
			buffer.append(executionCodeBlock.toString());
			buffer.append("END\n");
		}
		// The exception block is printed after END, with its own trailing newline.
		if (exceptionCodeBlock != null)
		{
			buffer.append("EXCEPTION\n");
			buffer.append(exceptionCodeBlock.toString());
			buffer.append("\n");
		}
		// The closing brace is printed even when every part is null.
		buffer.append("}\n");
		return(buffer.toString());
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 1000003;
		int result = super.hashCode();
		// Each present part folds in with the prime 1000003 in a fixed order, so the same parts
		// give the same hash.
		if (comment != null) {
			result = (PRIME * result) + comment.hashCode();
		}
		if (declarationCodeBlock != null)
		{
			result = (PRIME * result) + declarationCodeBlock.hashCode();
		}
		if (executionCodeBlock != null)
		{
			result = (PRIME * result) + executionCodeBlock.hashCode();
		}
		if (exceptionCodeBlock != null)
		{
			result = (PRIME * result) + exceptionCodeBlock.hashCode();
		}
		return(result);
	}

	@Override
	public boolean equals(Object oth)
	{
		if (this == oth) {
			return(true);
		}
		if (!super.equals(oth)) {
			return(false);
		}
		AbstractMethodBodyImpl other = (AbstractMethodBodyImpl) oth;
		// Parts are compared pairwise, and a part that is null on one side only makes the bodies
		// unequal.
		if (comment == null)
		{
			if (other.comment != null) {
				return(false);
			}
		}
		else if (!comment.equals(other.comment))
		{
			return(false);
		}
		if (declarationCodeBlock == null)
		{
			if (other.declarationCodeBlock != null) {
				return(false);
			}
		}
		else if (!declarationCodeBlock.equals(other.declarationCodeBlock))
		{
			return(false);
		}
		if (executionCodeBlock == null)
		{
			if (other.executionCodeBlock != null) {
				return(false);
			}
		}
		else if (!executionCodeBlock.equals(other.executionCodeBlock))
		{
			return(false);
		}
		if (exceptionCodeBlock == null)
		{
			if (other.exceptionCodeBlock != null) {
				return(false);
			}
		}
		else if (!exceptionCodeBlock.equals(other.exceptionCodeBlock))
		{
			return(false);
		}
		return(true);
	}

	@Override
	public AbstractMethodBodyImpl clone()
	{
		AbstractMethodBodyImpl sym = (AbstractMethodBodyImpl) super.clone();
		if (comment != null)
		{
			// Each part is cloned, so changes to a part of the clone leave the original untouched.
			sym.comment = comment.clone();
		}
		if (declarationCodeBlock != null)
		{
			sym.declarationCodeBlock = declarationCodeBlock.clone();
		}
		if (executionCodeBlock != null)
		{
			sym.executionCodeBlock = executionCodeBlock.clone();
		}
		if (exceptionCodeBlock != null)
		{
			sym.exceptionCodeBlock = exceptionCodeBlock.clone();
		}
		
		return(sym);
	}
	
	@Override
	public void readOnly()
	{
		super.readOnly();
		
		readOnly(declarationCodeBlock);
		readOnly(exceptionCodeBlock);
		readOnly(executionCodeBlock);
		// The comment and all three blocks become read-only along with the body.
		readOnly(comment);
	}
}
