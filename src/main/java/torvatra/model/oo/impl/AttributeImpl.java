/*
 * Models an attribute of an object-oriented type: a named member with a declared type, an optional
 * initializer statement, an optional alias name and meta data, built on the member base class.
 * Constructors register the type and initializer as references of this element, and getReferences
 * registers the type and meta data again before returning the collected list. Setters check
 * read-only mode first, and readOnly passes the lock on to the type, meta data and initializer.
 * Equality and hashing use the base member plus alias name, type and meta data; the initializer
 * plays no part in either.
 */
package torvatra.model.oo.impl;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.MemberImpl;

/**
 * Attribute symbol implementation
 */
public class AttributeImpl extends MemberImpl implements IAttribute {

	/** serialVersionUID */
	private static final long serialVersionUID = -2344545231850743738L;

	/** The variable string alias name */
	private String aliasName = null;

	/** The symbol type */
	private IDeclarationType type;

	/** The symbol meta data. */
	private IMetaDataReferences metaData;
	
	/** The initializer statement. */
	private IStatement initializer;


	/**
	 * The constructor.
	 * 
	 * @param name the name
	 * @param type the type
	 * @param modifier the modifiers
	 * @param initializer the optional initializer
	 * @param parent the parent element
	 */
	public AttributeImpl(String name, String type, IModifiers modifier, IStatement initializer, IModelElement parent) {
		// Wraps the plain type name in a DeclarationTypeImpl and delegates to the main
		// constructor, so both forms register references the same way.
		this(name, new DeclarationTypeImpl(type), modifier, initializer, parent);
	}

	/**
	 * The constructor.
	 * 
	 * @param name the name
	 * @param type the type
	 * @param modifier the modifiers
	 * @param initializer the optional initializer
	 * @param parent the parent element
	 */
	public AttributeImpl(String name, IDeclarationType type, IModifiers modifier, IStatement initializer, IModelElement parent) {
		super(name, modifier, parent);
		this.type = type;
		this.initializer = initializer;
		// A null initializer is allowed and skipped here; a present one is given this attribute as
		// its parent.
		if (initializer != null) {
			initializer.setParent(this);
		}
		addReference(type);
		addReference(initializer);
	}

	/**
	 * The constructor.
	 * 
	 * @param attr the attributes to be copied.
	 */
	public AttributeImpl(IAttribute attr) {
		// Takes name, modifiers, parent, type, initializer and comment from the source, while
		// alias name and meta data stay null. The read-only state is carried over by calling
		// readOnly once the fields are set, so the lock also reaches the copied type and
		// initializer.
		super(attr.getName(), attr.getModifiers(), attr.getParent());
		this.type = attr.getType();
		this.initializer = attr.getInitializer();
		setComment(attr.getComment());
		if (attr.isReadOnly() == true) {
			readOnly();
		}
		addReference(type);
		addReference(initializer);
	}

	/** {@inheritDoc} */
	public String getAliasName() {
		return aliasName;
	}

	/** {@inheritDoc} */
	public void setAliasName(String aliasName) {
		checkReadOnlyMode();
		this.aliasName = aliasName;
	}

	/** {@inheritDoc} */
	public IDeclarationType getType() {
		return type;
	}

	/** {@inheritDoc} */
	public void setType(IDeclarationType type) {
		checkReadOnlyMode();
		this.type = type;
	}


	/** {@inheritDoc} */
	public IStatement getInitializer() {
		return initializer;
	}

	/** {@inheritDoc} */
	public void setInitializer(IStatement initializer) {
		checkReadOnlyMode();
		this.initializer = initializer;
	}

	/** {@inheritDoc} */
	@Override
	public IMetaDataReferences getMetaDataReferences() {
		return metaData;
	}

	/** {@inheritDoc} */
	@Override
	public void setMetaDataReferences(IMetaDataReferences metaData) {
		checkReadOnlyMode();
		this.metaData = metaData;
	}

	/** {@inheritDoc} */
	@Override
	public List<IModelElementReference> getReferences() {
		// Type and meta data are registered on every call, so values set later through setType or
		// setMetaDataReferences also reach the returned list.
		addReference(getType());
		addReference(getMetaDataReferences());
		return getInternalReferences();
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int PRIME = 1000003;
		int result = super.hashCode();
		// Each non-null field folds in as result = 1000003 * result + hash; for a base hash of 7
		// and an alias hash of 3 this gives 7000024, and larger values wrap around in int
		// arithmetic. Null fields are skipped rather than adding zero.
		if (aliasName != null) {
			result = PRIME * result + aliasName.hashCode();
		}
		if (type != null) {
			result = PRIME * result + type.hashCode();
		}
		if (metaData != null) {
			result = PRIME * result + metaData.hashCode();
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object oth) {
		if (this == oth) {
			return true;
		}
		if (!super.equals(oth)) {
			return false;
		}
		AttributeImpl other = (AttributeImpl) oth;
		if (aliasName == null) {
			if (other.aliasName != null) {
				return false;
			}
		} else if (!aliasName.equals(other.aliasName)) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		if (metaData == null) {
			if (other.metaData != null) {
				return false;
			}
		} else if (!metaData.equals(other.metaData)) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (getModifiers() != null) {
			buffer.append(getModifiers());
		}
		if (type != null) {
			// The type is followed by a space, so an int attribute named count prints as the
			// modifier text followed by "int count".
			buffer.append(type + " ");
		}
		buffer.append(getName());
		return buffer.toString();
	}

	/** {@inheritDoc} */
	@Override
	public AttributeImpl clone() {
		AttributeImpl sym = (AttributeImpl) super.clone();
		// The alias name is an immutable String, so sharing it is enough, whereas type, meta data
		// and initializer are cloned so the copy can change without affecting this element.
		if (aliasName != null) {
			sym.aliasName = aliasName;
		}
		if (type != null) {
			sym.type = type.clone();
		}
		if (metaData != null) {
			sym.metaData = metaData.clone();
		}
		if (initializer != null) {
			sym.initializer = initializer.clone();
		}
		return sym;
	}

	/** {@inheritDoc} */
	@Override
	public void readOnly() {
		super.readOnly();
		readOnly(type);
		readOnly(metaData);
		readOnly(initializer);
	}
}
