/*
 * Models one generated source file around a package body, with optional header and footer
 * comments, an optional directory path, a file extension and a list of other units it depends on.
 * getFullname joins path, name and extension into a file name. Setters and addDependence check
 * read-only mode first, and readOnly() passes that mode on to the comments and dependencies.
 * Equality, hashing and cloning cover the comments and path; clone also copies the dependency
 * list.
 */
package torvatra.model.plsql.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.plsql.ICompilationUnit;
import torvatra.model.plsql.elements.IPackageBody;
import torvatra.model.plsql.elements.IPackageSpecification;

public class CompilationUnit extends AbstractModelElementReferenceImpl implements ICompilationUnit
{
	/** define serial version uid */
	private static final long	serialVersionUID	= 3143896310278528154L;

	// comment
	private IComment headerComment;
	/**
	 * Header and footer comments are re-parented to this unit when set.
	 */
	private IComment footerComment;
	private String path;
	private String extensionType;
	/**
	 * Null until the first addDependence call.
	 */
	private List<ICompilationUnit> dependencies;
	
	private IPackageBody packageBody;

	/**
	 * The constructor of the class
	 * @param name the compilation unit name
	 * @param extensionType the extension (used for generation)
	 * @param packageBody the containing package body
	 */
	public CompilationUnit(String name, String extensionType, IPackageBody packageBody)
	{
		// No parent is given, so the unit sits at the top of the element tree.
		super(name, null);
		this.extensionType = extensionType;
		this.packageBody = packageBody;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getPackageBody()
	 */
	@Override
	public IPackageBody getPackageBody()
	{
		return packageBody;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getPackageSpecification()
	 */
	@Override
	public IPackageSpecification getPackageSpecification()
	{
		// Returns the body as the specification; this compiles only because IPackageBody is
		// assignable to IPackageSpecification.
		return packageBody;
	}
	
	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getFileExtension()
	 */
	@Override
	public String getFileExtension()
	{
		return extensionType;
	}

	@Override
	public List<IModelElementReference> getReferences()
	{
		initReferences();
		// The unit adds no references of its own, so this is only the list that initReferences
		// prepares.
		return getInternalReferences();
	}

	@Override
	public boolean isEmpty()
	{
		// Always false, whatever the unit holds.
		return false;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#setHeaderComment(torvatra.model.IComment)
	 */
	@Override
	public void setHeaderComment(IComment headerComment)
	{
		// Runs before any state change, so a read-only unit is not changed.
		checkReadOnlyMode();

		this.headerComment = headerComment;
		if(this.headerComment != null)
		{
			// A null argument clears the comment without touching any parent link.
			this.headerComment.setParent(this);
		}
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getHeaderComment()
	 */
	@Override
	public IComment getHeaderComment()
	{
		return headerComment;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#setFooterComment(torvatra.model.IComment)
	 */
	@Override
	public void setFooterComment(IComment footerComment)
	{
		checkReadOnlyMode();

		this.footerComment = footerComment;
		if(this.footerComment != null)
		{
			this.footerComment.setParent(this);
		}
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getFooterComment()
	 */
	@Override
	public IComment getFooterComment()
	{
		return footerComment;
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getFullQualifiedName()
	 */
	@Override
	public String getFullQualifiedName()
	{
		// The plain name, without path or extension.
		return getName();
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getFullname()
	 */
	@Override
	public String getFullname()
	{
		// Example: path "src", name "PKG", extension ".pkb" gives "src/PKG.pkb"; with no path it
		// gives "PKG.pkb".
		String fullName = path;
		if(fullName != null)
		{
			fullName += "/" + getName();
		}
		else
		{
			fullName = getName();
		}
		if(extensionType != null)
		{
			// Appended with no separator, so the extension must carry its own dot if one is
			// wanted.
			fullName += extensionType;
		}
		return(fullName);
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getPath()
	 */
	@Override
	public String getPath()
	{
		// No path is derived, so a unit without a path returns null.
		return(path);
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#addDependence(torvatra.model.plsql.ICompilationUnit)
	 */
	@Override
	public void addDependence(ICompilationUnit unit)
	{
		checkReadOnlyMode();

		if(dependencies == null)
		{
			dependencies = new ArrayList<ICompilationUnit>();
		}
		// Duplicates and nulls are added as given.
		dependencies.add(unit);
	}

	/* (non-Javadoc)
	 * @see torvatra.model.plsql.ICompilationUnit#getDependencies()
	 */
	@Override
	public List<ICompilationUnit> getDependencies()
	{
		// Returns null if nothing was added, otherwise the live list, not a copy.
		return(dependencies);
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 1000003;
		// Only the header, footer and path are mixed in; extension, package body and dependencies
		// are left out, matching equals.
		int result = super.hashCode();
		if(headerComment != null)
		{
			result = (PRIME * result) + headerComment.hashCode();
		}
		if(footerComment != null)
		{
			result = (PRIME * result) + footerComment.hashCode();
		}
		if(path != null)
		{
			result = (PRIME * result) + path.hashCode();
		}
		return(result);
	}

	@Override
	public boolean equals(Object oth)
	{
		if(this == oth)
		{
			return(true);
		}
		if(!super.equals(oth))
		{
			return(false);
		}
		CompilationUnit other = (CompilationUnit)oth;
		if (headerComment == null)
		{
			if (other.headerComment != null)
			{
				return(false);
			}
		}
		else if(!headerComment.equals(other.headerComment))
		{
			return(false);
		}
		if (footerComment == null)
		{
			if (other.footerComment != null)
			{
				return(false);
			}
		}
		else if(!footerComment.equals(other.footerComment))
		{
			return(false);
		}
		if(path == null)
		{
			if(other.path != null)
			{
				return(false);
			}
		}
		else
		{
			if(!path.equals(other.path))
			{
				return(false);
			}
		}
		return(true);
	}

	@Override
	public CompilationUnit clone()
	{
		CompilationUnit sym = (CompilationUnit)super.clone();
		// The dependency list is copied, but both lists share the same unit objects; package body
		// and extension keep whatever super.clone() produced.
		sym.path = path;
		if (headerComment != null)
		{
			sym.headerComment = headerComment.clone();
		}
		if (footerComment != null)
		{
			sym.footerComment = footerComment.clone();
		}
		if (dependencies != null)
		{
			sym.dependencies = new ArrayList<ICompilationUnit>(dependencies);
		}
		return(sym);
	}

	@Override
	public void readOnly()
	{
		super.readOnly();

		readOnly(headerComment);
		readOnly(footerComment);
		// The raw Collection cast selects the collection form of readOnly for the typed list.
		readOnly((Collection)dependencies);
	}
}
