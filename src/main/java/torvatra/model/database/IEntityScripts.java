package torvatra.model.database;

/**
 * The begin and end scripts of an entity.
 */
public interface IEntityScripts extends IDatabaseBeginEndScripts
{
  /**
   * {@inheritDoc}
   */
  @Override
  IEntityScripts clone();
}
