/*
 * Models a class type on top of the shared type base, adding three child lists: implemented
 * interfaces, constructors and static blocks. Each list stays null until its first add call
 * creates it, add calls set this class as the child's parent, and the remove calls reset the list
 * to null, so the getters may return null while the has methods treat null and empty alike.
 * getReferences, hashCode, equals, clone and readOnly each defer to the base type first and then
 * cover the three lists.
 */
package torvatra.model.oo.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.IClass;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IStaticBlock;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.base.TypeImpl;
import torvatra.model.util.ModelElementHelper;

/**
 * Type class symbol implementation
 */
public class ClassImpl extends TypeImpl implements IClass {

	/** The string class */
	public final static String CLASS = "class";

	/** serialVersionUID */
	private static final long serialVersionUID = 6440253187741120184L;

	/** The type implementations */
	private List<IImplement> implementations = null;

	/** The type constructors */
	private List<IConstructor> constructors = null;

	/** The type static block */
	private List<IStaticBlock> staticBlocks = null;

	/**
	 * The constructor.
	 * 
	 * @param className the class name
	 * @param modifiers the modifiers
	 */
	public ClassImpl(String className, IModifiers modifiers) {
		// Convenience form for a class with no generic type, meta data or parent.
		this(className, null, modifiers, null, null);
	}

	/**
	 * The constructor.
	 * 
	 * @param className the class name
	 * @param genericType the generic type.
	 * @param modifiers the modifiers
	 * @param metaData the symbol meta data
	 * @param parent the parent object, might be null.
	 */
	public ClassImpl(String className, IGenericType genericType, IModifiers modifiers, IMetaDataReferences metaData, IModelElement parent) {
		super(className, genericType, modifiers, metaData, parent);
	}

	/** {@inheritDoc} */
	@Override
	public String getTypeIdentifier() {
		return CLASS;
	}

	/** {@inheritDoc} */
	public IConstructor addConstructor(IConstructor sym) {
		// Read-only mode is checked before the null test, so even a null argument is subject to
		// it; a null constructor is ignored and null is returned.
		checkReadOnlyMode();
		if (sym == null) {
			return null;
		}
		sym.setParent(this);
		if (constructors == null) {
			constructors = new ArrayList<IConstructor>();
		}
		constructors.add(sym);
		return sym;
	}

	/** {@inheritDoc} */
	public List<IConstructor> getConstructors() {
		// Returns the live list, or null when no constructor was ever added or after
		// removeConstructors.
		return constructors;
	}

	/** {@inheritDoc} */
	public boolean hasConstructors() {
		if (constructors != null && constructors.isEmpty() == false) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	public void removeConstructors() {
		checkReadOnlyMode();
		constructors = null;
	}

	/** {@inheritDoc} */
	public IImplement addImplements(IImplement sym) {
		checkReadOnlyMode();
		if (sym == null) {
			return null;
		}
		sym.setParent(this);
		if (implementations == null) {
			implementations = new ArrayList<IImplement>();
		}
		implementations.add(sym);
		return sym;
	}

	/** {@inheritDoc} */
	public boolean containsImplement(String name) {
		return getImplement(name) != null;
	}

	/** {@inheritDoc} */
	public IImplement getImplement(String name) {
		// Lookup by name is delegated to ModelElementHelper over the implementations list, which
		// may still be null when nothing was added.
		return ModelElementHelper.getInstance().getModelElement(implementations, name);
	}

	/** {@inheritDoc} */
	public List<IImplement> getImplements() {
		return implementations;
	}

	/** {@inheritDoc} */
	public void setImplements(List<IImplement> implementations) {
		checkReadOnlyMode();
		// The list is stored as passed, so later addImplements calls append to the caller's list;
		// unlike addImplements, its elements are not given this class as parent.
		this.implementations = implementations;
	}

	/** {@inheritDoc} */
	public boolean hasImplements() {
		if (implementations != null && implementations.isEmpty() == false) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	public void removeImplementations() {
		checkReadOnlyMode();
		implementations = null;
	}

	/** {@inheritDoc} */
	public IStaticBlock addStaticBlock(IStaticBlock sym) {
		checkReadOnlyMode();
		if (sym == null) {
			return null;
		}
		sym.setParent(this);
		if (staticBlocks == null) {
			staticBlocks = new ArrayList<IStaticBlock>();
		}
		staticBlocks.add(sym);
		return sym;
	}

	/** {@inheritDoc} */
	public List<IStaticBlock> getStaticBlocks() {
		return staticBlocks;
	}

	/** {@inheritDoc} */
	public boolean hasStaticBlocks() {
		if (staticBlocks != null && staticBlocks.isEmpty() == false) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	public void removeStaticBlocks() {
		checkReadOnlyMode();
		staticBlocks = null;
	}

	/** {@inheritDoc} */
	@Override
	public List<IModelElementReference> getReferences() {
		// The base type's references are collected first into the shared internal list, then the
		// three child lists are added, so the result covers inherited and class-specific children.
		super.getReferences();
		addReference(implementations);
		addReference(constructors);
		addReference(staticBlocks);
		return getInternalReferences();
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int PRIME = 1000003;
		// A null list adds nothing while an empty list adds the hash of an empty list, so a class
		// whose lists were never created and one holding empty lists hash differently, and equals
		// treats them as unequal too.
		int result = super.hashCode();
		if (implementations != null) {
			result = PRIME * result + implementations.hashCode();
		}
		if (constructors != null) {
			result = PRIME * result + constructors.hashCode();
		}
		if (staticBlocks != null) {
			result = PRIME * result + staticBlocks.hashCode();
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object oth) {
		if (this == oth) {
			return true;
		}
		if (!super.equals(oth))
			return false;
		// The lists compare element by element in order, so the same constructors in a different
		// order make two classes unequal.
		ClassImpl other = (ClassImpl) oth;
		if (implementations == null) {
			if (other.implementations != null) {
				return false;
			}
		} else if (!implementations.equals(other.implementations)) {
			return false;
		}
		if (constructors == null) {
			if (other.constructors != null) {
				return false;
			}
		} else if (!constructors.equals(other.constructors)) {
			return false;
		}
		if (staticBlocks == null) {
			if (other.staticBlocks != null) {
				return false;
			}
		} else if (!staticBlocks.equals(other.staticBlocks)) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public ClassImpl clone() {
		// Each list is replaced by a new ArrayList of cloned elements, so the copy's lists and
		// children are separate from this object's.
		ClassImpl sym = (ClassImpl) super.clone();
		if (constructors != null) {
			sym.constructors = new ArrayList<IConstructor>();
			for (IConstructor s : constructors) {
				sym.constructors.add(s.clone());
			}
		}
		if (implementations != null) {
			sym.implementations = new ArrayList<IImplement>();
			for (IImplement s : implementations) {
				sym.implementations.add(s.clone());
			}
		}
		if (staticBlocks != null) {
			sym.staticBlocks = new ArrayList<IStaticBlock>();
			for (IStaticBlock s : staticBlocks) {
				sym.staticBlocks.add(s.clone());
			}
		}
		return sym;
	}

	/** {@inheritDoc} */
	@Override
	public void readOnly() {
		super.readOnly();
		// The raw Collection casts select the collection form of readOnly for each list, so the
		// lock reaches the children in all three lists.
		readOnly((Collection) implementations);
		readOnly((Collection) constructors);
		readOnly((Collection) staticBlocks);
	}
}
