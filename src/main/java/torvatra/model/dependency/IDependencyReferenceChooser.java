package torvatra.model.dependency;

/**
 * Chooses the reference to use where a dependency resolves to several references.
 */
public interface IDependencyReferenceChooser
{
}
