package torvatra.model.oo.traversemodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IPackage;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Traverses an object oriented model: each registered listener is handed the packages of the model
 * (a copy of the set, so listeners may add packages while they walk).
 */
public class OOModelTraverser
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(OOModelTraverser.class);

  /** The listeners. */
  private final List<IOOModelTraverserListener<IOOModelRepository>> listeners;

  /**
   * Constructor.
   */
  public OOModelTraverser()
  {
    listeners = new ArrayList<IOOModelTraverserListener<IOOModelRepository>>();
  }

  /**
   * Adds a listener.
   * 
   * @param listener the listener
   */
  public void add(IOOModelTraverserListener<IOOModelRepository> listener)
  {
    // Null listeners are dropped here, so traverse can call every listener without a null check.
    if (listener != null)
    {
      listeners.add(listener);
    }
  }

  /**
   * Traverses a model with all listeners.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the model to traverse
   * @param modelTransformationResult the transformation result
   * @return true if a listener changed a model
   */
  public boolean traverse(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
    IModelRepositories outputModels, IOOModelRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    // With no model or no package set there is nothing to walk, and the model counts as unchanged.
    if (currentInputModel == null || currentInputModel.getPackages() == null)
    {
      return false;
    }
    boolean changed = false;
    for (IOOModelTraverserListener<IOOModelRepository> listener : listeners)
    {
      // The copy is taken anew for each listener, so it holds the packages as the previous
      // listener left them. A listener can change the model's set while walking its copy without a
      // ConcurrentModificationException. The LinkedHashSet keeps the model's iteration order.
      Set<IPackage> packages = new LinkedHashSet<IPackage>(currentInputModel.getPackages());
      LOG.debug(logInfo, "Traverse " + packages.size() + " package(s) with " + listener.getClass().getName() + "...");
      // Every listener runs even after an earlier one reported a change; the result is true if any
      // listener returned true.
      if (listener.visitPackages(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, packages,
        modelTransformationResult))
      {
        changed = true;
      }
    }
    return changed;
  }
}
