package torvatra.model.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.IModelVersion;
import torvatra.model.ModelType;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * Manages all {@link torvatra.model.IModelRepository}'s.
 */
public class ModelRepositoriesImpl implements IModelRepositories, Serializable {

    /** For serialization. */
    private static final long serialVersionUID = 1242278550263537714L;
    
    /** The logger to use. */
    private static final Logger log =  Logger.getLogger(ModelRepositoriesImpl.class);
    
    /** Map which manages the repository versions by their model name (file name or model name). */
    private Map<String, ModelRepositoryVersion> namedRepositories;
    
    public ModelRepositoriesImpl() {
        super();
        // The iteration order of this map sets the order of getRepositories() and which group
        // answers first in an unnamed lookup.
        namedRepositories = new NaturalOrderMap<>();
    }

    /**
     * Adds a new model repository.
     * 
     * @param repository the repository to add
     */
    @Override
    public void addModelRepository(final IModelRepository repository) {
        if(repository == null) {
            throw new IllegalArgumentException("Invalid model");
        }
        if(repository.getModelInformation() == null) {
            throw new IllegalArgumentException("Invalid model, no model information available!");
        }
        if(repository.getModelInformation().getModelType() == null) {
            throw new IllegalArgumentException("Invalid model, no model type available: " + repository.getModelInformation());
        }
        // At least one of file name and model name must be present, because one of them becomes
        // the map key.
        if((repository.getModelInformation().getModelName() == null) && (repository.getModelInformation().getFileName() == null)) {
            throw new IllegalArgumentException("Invalid model, no model name available: " + repository.getModelInformation());
        }

        IModelInformation info = repository.getModelInformation();
        // The key is the file name, falling back to the model name. Repositories with the same
        // file name share one group even if their model names differ.
        String modelName = info.getFileName();
        if(modelName == null) {
            modelName = info.getModelName();
        }
        ModelRepositoryVersion m = namedRepositories.get(modelName);
        if(m == null) {
            m = new ModelRepositoryVersion(modelName);
            log.debug("Add repository " + modelName + ".");
            namedRepositories.put(modelName, m);
        }
        
        // The repository is appended to its group without checking whether it is already there.
        m.addModelRepository(repository);
    }

    /**
     * Deletes all repositories registered under the model name of the given repository.
     * 
     * @param repository the repository to delete
     */
    @Override
    public void removeModelRepository(final IModelRepository repository) {
        if(repository == null) {
            throw new IllegalArgumentException("Invalid model");
        }
        if(repository.getModelInformation() == null) {
            throw new IllegalArgumentException("Invalid model, no model information available!");
        }
        if(repository.getModelInformation().getModelType() == null) {
            throw new IllegalArgumentException("Invalid model, no model type available!");
        }
        if((repository.getModelInformation().getModelName() == null) && (repository.getModelInformation().getFileName() == null)) {
            throw new IllegalArgumentException("Invalid model, no model name available!");
        }

        IModelInformation info = repository.getModelInformation();
        String modelName = info.getFileName();
        if(modelName == null) {
            modelName = info.getModelName();
        }
        // Removes the whole group stored under the key, not just the given repository. An unknown
        // key is silently ignored.
        ModelRepositoryVersion m = namedRepositories.get(modelName);
        if(m != null) {
            log.debug("Remove repository " + modelName + ".");
            namedRepositories.remove(modelName);        
        }
    }

    /**
     * Returns the list of available repositories.
     * 
     * @return the available repositories
     */
    @Override
    public List<IModelRepository> getRepositories() {
        List<IModelRepository> result = new ArrayList<>();
        for(String name : namedRepositories.keySet()) {
            result.addAll(namedRepositories.get(name).getRepositories());
        }

        return result;
    }

    /**
     * Returns the available model types together with their model name.
     * 
     * @return the available model name and model type pairs
     */
    @Override
    public Set<KeyValueHolder<String, ModelType>> getModelTypes() {
        Set<KeyValueHolder<String, ModelType>> result = new NaturalOrderSet<>();
        for(String n : namedRepositories.keySet()) {
            ModelRepositoryVersion v = namedRepositories.get(n);
            for (ModelType t : v.getModelTypes()) {
                result.add(new KeyValueHolder<>(v.getName(), t));
            }
        }
        return result;
    }

    /**
     * Returns the model repository based on the given search criteria.
     * 
     * @param name the model name
     * @param modelType the requested model type
     * @param modelVersion the requested model version or null if the latest version should be used
     * @return the requested model or null, if no model found
     */
    @Override
    public IModelRepository getModelRepository(final String name, final ModelType modelType, final IModelVersion modelVersion) {
        if(modelType == null) {
            return null;
        }

        if(name != null) {
            ModelRepositoryVersion m = namedRepositories.get(name);
            if(m == null) {
                return null;
            }
            return m.getModelRepository(modelType, modelVersion);
        }

        // With no name, the first group in map order that holds the requested type and version
        // answers.
        IModelRepository result = null;
        for(String n : namedRepositories.keySet()) {
            ModelRepositoryVersion m = namedRepositories.get(n);
            result = m.getModelRepository(modelType, modelVersion);
            if(result != null) {
                return result;
            }
        }

        return result;
    }

    /**
     * Returns the list of all model versions for the given model type.
     * 
     * @param n the model name
     * @param modelType the model type to process 
     * @return the list of all model versions
     */
    @Override
    public List<IModelVersion> getModelVersions(final String n, final ModelType modelType) {
        if(modelType == null) {
            return null;
        }

        // An unknown name returns null, not an empty list.
        if(namedRepositories.get(n) == null) {
            return null;
        }
        return namedRepositories.get(n).getModelVersions(modelType);
    }

    /**
     * Returns the number of available mounted models.
     * 
     * @return the number of available model
     */
    @Override
    public int size() {
        int size = 0;
        for(String name : namedRepositories.keySet()) {
            // Adds up each group's size(), and a group counts its model types, not its individual
            // repositories.
            size += namedRepositories.get(name).size();
        }

        return size;
    }
    
    // CHECKSTYLE:OFF
    @Override
    public int hashCode() {
        int hashCode = 1;
        // Equality and hash depend only on the map of groups.
        hashCode = 31*hashCode + (this.namedRepositories==null?0   :this.namedRepositories.hashCode());
        return hashCode;
    }
    
    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        }
        if(o.getClass() != this.getClass()) {
            return false;
        }
        ModelRepositoriesImpl castedObj = (ModelRepositoriesImpl)o;
        return this.namedRepositories==null? castedObj.namedRepositories==null    :this.namedRepositories.equals(castedObj.namedRepositories);
    }
    
    /**
     * The representation of this object as string.
     * 
     * @return object as string
     */
    @Override
    public String toString() {
        return "ModelRepositoriesImpl [namedRepositories=" + namedRepositories + "]";
    }
    // CHECKSTYLE:ON
}
