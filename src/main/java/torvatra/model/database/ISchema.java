package torvatra.model.database;

import java.util.Set;

/**
 * A schema of a database model with its tables, views, sequences and domains. Names are looked up
 * case insensitive.
 */
public interface ISchema extends IBaseDBObject
{
  /**
   * Returns the tables.
   * 
   * @return the tables
   */
  Set<ITable> getTables();

  /**
   * Adds a table.
   * 
   * @param table the table
   * @return the added table or null if it has no name
   */
  ITable addTable(ITable table);

  /**
   * Tells whether the table exists.
   * 
   * @param name the table name
   * @return true if it exists
   */
  boolean existTable(String name);

  /**
   * Returns the table with the given name.
   * 
   * @param name the table name
   * @return the table or null
   */
  ITable getTable(String name);

  /**
   * Returns the table with the given id.
   * 
   * @param id the table id
   * @return the table or null
   */
  ITable getTable(Integer id);

  /**
   * Returns the views.
   * 
   * @return the views
   */
  Set<IView> getViews();

  /**
   * Adds a view.
   * 
   * @param view the view
   * @return the added view or null if it has no name
   */
  IView addView(IView view);

  /**
   * Tells whether the view exists.
   * 
   * @param name the view name
   * @return true if it exists
   */
  boolean existView(String name);

  /**
   * Returns the view with the given name.
   * 
   * @param name the view name
   * @return the view or null
   */
  IView getView(String name);

  /**
   * Returns the view with the given id.
   * 
   * @param id the view id
   * @return the view or null
   */
  IView getView(Integer id);

  /**
   * Returns the sequences.
   * 
   * @return the sequences
   */
  Set<ISequence> getSequences();

  /**
   * Adds a sequence.
   * 
   * @param sequence the sequence
   * @return the added sequence or null if it has no name
   */
  ISequence addSequence(ISequence sequence);

  /**
   * Tells whether the sequence exists.
   * 
   * @param name the sequence name
   * @return true if it exists
   */
  boolean existSequence(String name);

  /**
   * Returns the sequence with the given name.
   * 
   * @param name the sequence name
   * @return the sequence or null
   */
  ISequence getSequence(String name);

  /**
   * Returns the domains.
   * 
   * @return the domains
   */
  Set<IDBDomain> getDomains();

  /**
   * Adds a domain.
   * 
   * @param domain the domain
   * @return the added domain or null if it has no name
   */
  IDBDomain addDomain(IDBDomain domain);

  /**
   * Tells whether the domain exists.
   * 
   * @param name the domain name
   * @return true if it exists
   */
  boolean existDomain(String name);

  /**
   * Returns the domain with the given name.
   * 
   * @param name the domain name
   * @return the domain or null
   */
  IDBDomain getDomain(String name);

  /**
   * {@inheritDoc}
   */
  @Override
  ISchema clone();
}
