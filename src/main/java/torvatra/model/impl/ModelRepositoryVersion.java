package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.model.IModelInformation;
import torvatra.model.IModelRepository;
import torvatra.model.IModelVersion;
import torvatra.model.ModelType;
import torvatra.util.NaturalOrderMap;
import torvatra.util.version.Version;

/**
 * Implements a version of torvatra.model.IModelRepository's for the same torvatra.model.impl.ModelInformationImpl.getFileName().
 */
public class ModelRepositoryVersion {
    
    /** The unique name */
    private String name;
    
    /** List of all {@link torvatra.model.IModelRepository} entries */
    private Map<ModelType, List<IModelRepository>> repositories;
    
    /** List of all {@link torvatra.model.IModelVersion} entries */
    private Map<ModelType, List<IModelVersion>> repositoryVersions;
    
    /**
     * The name is the key under which ModelRepositoriesImpl registers this group.
     */
    public ModelRepositoryVersion(String name) {
        this.name = name;
        this.repositories = new NaturalOrderMap<>();
        this.repositoryVersions = new NaturalOrderMap<>();
    }
    
    /**
     * Adds a new model repository.
     * 
     * @param repository the repository to add
     */
    public void addModelRepository(final IModelRepository repository) {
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
        // Repositories are grouped per model type and kept in insertion order.
        List<IModelRepository> models = repositories.get(info.getModelType());
        if(models == null) {
            models = new ArrayList<>();
            repositories.put(info.getModelType(), models);
        }
        models.add(repository);

        List<IModelVersion> versions = repositoryVersions.get(info.getModelType());
        if(versions == null) {
            versions = new ArrayList<>();
            repositoryVersions.put(info.getModelType(), versions);
        }

        // The version list grows in step with the repository list. A missing version is stored as
        // a fresh default 1.0.0.
        versions.add(getModelVersion(info.getVersion()));
    }

    /**
     * Returns the list of available repositories.
     * 
     * @return the available repositories
     */
    public List<IModelRepository> getRepositories() {
        List<IModelRepository> result = new ArrayList<>();
        for (List<IModelRepository> versions : repositories.values()) {
            result.addAll(versions);
        }
        return result;
    }

    /**
     * Returns the list of available model types.
     * 
     * @return the available model types
     */
    public Set<ModelType> getModelTypes() {
        // Returns the map's live key view, not a copy.
        return repositories.keySet();
    }

    /**
     * Returns the model repository based on the given search criteria.
     * 
     * @param modelType the requested model type
     * @param modelVersion the requested model version or null if the latest version should be used
     * @return the requested model or null, if no model found
     */
    public IModelRepository getModelRepository(final ModelType modelType, final IModelVersion modelVersion) {
        if(modelType == null) {
            return null;
        }

        IModelRepository result = null;
        List<IModelRepository> models = repositories.get(modelType);
        if(models == null) {
            return null;
        }

        // With a requested version, the first repository whose version equals it is returned. With
        // none, the highest version number wins, and on a tie the earlier one stays because only a
        // strictly greater number replaces it.
        for (IModelRepository model : models) {
            if (modelVersion != null) {
                // A repository without version information is compared as the default version from
                // getModelVersion.
                if (modelVersion.equals(getModelVersion(model.getModelInformation().getVersion()))) {
                    return model;
                }
            }
            else if (result == null) {
                result = model;
            }
            else {
                // check version
                IModelVersion version1 = getModelVersion(result.getModelInformation().getVersion());
                IModelVersion version2 = getModelVersion(model.getModelInformation().getVersion());
                if (version2.getVersionNumber().compareTo(version1.getVersionNumber()) > 0) {
                    result = model;
                }                
            }
        }
        return result;
    }

    /**
     * Returns the list of all model versions for the given model type.
     * 
     * @param modelType the model type to process 
     * @return the list of all model versions
     */
    public List<IModelVersion> getModelVersions(final ModelType modelType) {
        if(modelType == null) {
            return null;
        }

        // Returns the internal list itself, or null for a type never added.
        return repositoryVersions.get(modelType);
    }

    /**
     * Returns the number of available mounted models.
     * 
     * @return the number of available model
     */
    public int size() {
        if (repositories == null) {
            return 0;
        }
        // Counts the model types in this group, not the repositories.
        return repositories.size();
    }

    /**
     * Returns a valid model version.
     * 
     * @param version the model version to check
     * @return a valid model version
     */
    private IModelVersion getModelVersion(final IModelVersion version) {
        IModelVersion v = version;
        
        if(v == null) {
            // A new default 1.0.0 version is built on every call for repositories without version
            // information.
            v = new ModelVersionImpl(new Version(1, 0, 0), null, null, null, null);
        }
        
        return v;
    }

    // CHECKSTYLE:OFF
    @Override
    public int hashCode() {
        int hashCode = 1;
        // The name is not part of the hash or equality, only the two maps.
        hashCode = 31*hashCode + (this.repositories==null?0   :this.repositories.hashCode());
        hashCode = 31*hashCode + (this.repositoryVersions==null?0   :this.repositoryVersions.hashCode());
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
        ModelRepositoryVersion castedObj = (ModelRepositoryVersion)o;
        return (this.repositories==null? castedObj.repositories==null    :this.repositories.equals(castedObj.repositories)) &&
               (this.repositoryVersions==null? castedObj.repositoryVersions==null    :this.repositoryVersions.equals(castedObj.repositoryVersions));
    }
    
    public String getName() {
        return name;
    }

    /**
     * The representation of this object as string.
     * 
     * @return object as string
     */
    @Override
    public String toString() {
        return "ModelRepositoryVersion [name=" + name + ", repositories=" + repositories + ", repositoryVersions="
                + repositoryVersions + "]";
    }
    // CHECKSTYLE:ON
}
