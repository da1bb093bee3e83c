/*
 * Holds a model's information together with the mount point id, file name and root path prefix
 * needed to place it in a repository set, as a value object. The setters for the three string
 * fields call the inherited checkReadOnlyMode before writing; setModelInformation does not.
 * Equality, hashing and cloning each combine the superclass state with all four fields.
 */
package torvatra.model.impl;

import java.io.Serializable;

import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositoryReference;
import torvatra.pattern.vo.AbstractValueObject;

/**
 * Implements a reference to a model together with all informations which are needed to use this model in a {@link torvatra.model.IModelRepositories}.
 */
public class ModelRepositoryReference extends AbstractValueObject implements IModelRepositoryReference, Serializable {

    /** For serialization. */
    private static final long serialVersionUID = -8825578235773078122L;
    
    /** The model information */
    private IModelInformation info;
    
    /** The model mount point */
    private String mountPointId;
    
    /** The model filename */
    private String fileName;
    
    /** The root path prefix */
    private String rootPathPrefix;

    /** 
     * Constructor. 
     */
    public ModelRepositoryReference() {
        super();
        this.info = null;
        this.mountPointId = null;
        this.fileName = null;
        this.rootPathPrefix = null;
    }

    /** 
     * Constructor. 
     * @param info the model information to use
     */
    public ModelRepositoryReference(final IModelInformation info) {
        // The other three fields keep their default null, as with the no-argument constructor; the
        // superclass constructor still runs implicitly.
        this.info = info;
    }

    /**
     * @see torvatra.model.IModelRepositoryReference#getModelInformation()
     */
    @Override
    public IModelInformation getModelInformation() {
        return this.info;
    }

    /**
     * @see torvatra.model.IModelRepositoryReference#setModelInformation(torvatra.model.IModelInformation)
     */
    @Override
    public void setModelInformation(final IModelInformation info) {
        // Unlike the string setters, this assignment is not preceded by checkReadOnlyMode.
        this.info = info;
    }

    /**
     * @see torvatra.model.IModelRepositoryReference#getMountPointId()
     */
    @Override
    public String getMountPointId() {
        return this.mountPointId;
    }

    /**
     * @see torvatra.model.IModelRepositoryReference#setMountPointId(java.lang.String)
     */
    @Override
    public void setMountPointId(final String mountPointId) {
        // The check runs before the assignment, so a rejected call leaves the old value in place.
        checkReadOnlyMode();
        this.mountPointId = mountPointId;
    }
    
    /**
     * @see torvatra.model.IModelRepositoryReference#getFileName()
     */
    @Override
    public String getFileName() {
        return this.fileName;
    }
    /**
     * @see torvatra.model.IModelRepositoryReference#setFileName(java.lang.String)
     */
    @Override
    public void setFileName(final String fileName) {
        checkReadOnlyMode();
        this.fileName = fileName;
    }
    /**
     * @see torvatra.model.IModelRepositoryReference#getRootPathPrefix()
     */
    @Override
    public String getRootPathPrefix() {
        return this.rootPathPrefix;
    }
    /**
     * @see torvatra.model.IModelRepositoryReference#setRootPathPrefix(java.lang.String)
     */
    @Override
    public void setRootPathPrefix(final String rootPathPrefix) {
        checkReadOnlyMode();
        this.rootPathPrefix = rootPathPrefix;
    }

    /**
     * Returns the description of this object.
     * @return the description of this object
     */
    @Override
    public String toString() {
        // With fileName "a.data", mountPointId "m1" and rootPathPrefix "/root", the first line
        // reads "ModelRepositoryReference (a.data#m1 [/root]):", followed by the toString of info;
        // null fields print as "null".
        return "ModelRepositoryReference (" + this.fileName + "#" + this.mountPointId + " [" + this.rootPathPrefix + "]):\n" + this.info;
    }

    // CHECKSTYLE:OFF
    private static final int PRIME = 1000003;
    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each non-null field with PRIME; null fields
        // are skipped, not counted as 0. So mountPointId "a" with fileName null hashes the same as
        // mountPointId null with fileName "a", while equals still tells them apart.
        int result = super.hashCode();
        if(this.info != null) {
            result = PRIME * result + this.info.hashCode();
        }
        if(this.mountPointId != null) {
            result = PRIME * result + this.mountPointId.hashCode();
        }
        if(this.fileName != null) {
            result = PRIME * result + this.fileName.hashCode();
        }
        if(this.rootPathPrefix != null) {
            result = PRIME * result + this.rootPathPrefix.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        // Easy comparisons first
        if(!super.equals(o)) {
            return false;
        }
        if(o == null) {
            return false;
        }
        if(o.getClass() != this.getClass()) {
            return false;
        }
        ModelRepositoryReference castedObj = (ModelRepositoryReference)o;
        // Each field matches only when both sides are null or the values are equal.
        return (this.info==null? castedObj.info==null    :this.info.equals(castedObj.info)) &&
               (this.mountPointId==null? castedObj.mountPointId==null    :this.mountPointId.equals(castedObj.mountPointId)) &&
               (this.fileName==null? castedObj.fileName==null    :this.fileName.equals(castedObj.fileName)) &&
               (this.rootPathPrefix==null? castedObj.rootPathPrefix==null    :this.rootPathPrefix.equals(castedObj.rootPathPrefix));
    }
    // CHECKSTYLE:ON

    @Override
    public ModelRepositoryReference clone() {
        // The superclass clone supplies the new instance; the fields are then assigned by
        // reference, so the clone and the original share the same info object.
        ModelRepositoryReference sym = (ModelRepositoryReference)super.clone();
        sym.info = this.info;
        sym.mountPointId = this.mountPointId;
        sym.fileName = this.fileName;
        sym.rootPathPrefix = this.rootPathPrefix;        
        return sym;
    }
}
