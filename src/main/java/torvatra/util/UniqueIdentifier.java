package torvatra.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates a unique identifier based on a given String.
 */
public class UniqueIdentifier
{

  /** The unique set. */
  private Set<String> ids;

  /** The id size. 0 = unlimited. */
  private int idSize;

  /**
   * Constructor.
   */
  public UniqueIdentifier()
  {
    this(0);
  }

  /**
   * Constructor.
   * 
   * @param idSize The default id size, or omit ('0') for the unlimited size.
   */
  public UniqueIdentifier(int idSize)
  {
    this.idSize = idSize;
    ids = new HashSet<String>();
  }

  /**
   * Creates a new unique id.
   * 
   * @param message The message (create a fake id of the message).
   * @return Returns the unique id.
   */
  public synchronized String createUniqueId(String message)
  {
    int counter = 0;
    // The first try, counter 0, has no random part; each collision makes the random part one
    // character longer.
    String id = createId(message, counter++);
    while (ids.contains(id))
    {
      id = createId(message, counter++);
    }
    // Ids are never removed, so the set grows with every call and this instance never returns an
    // id twice.
    ids.add(id);
    return id;
  }

  /**
   * Creates the unique id.
   * <p>
   * Note: The randomizer is not totally safe. It depends also from the reuse in the class {@link RandomGenerator}.
   * 
   * @param message The message (create a fake id of the message).
   * @param counter The counter, is >0 to create a random number.
   * @return Returns the id.
   */
  public String createId(String message, int counter)
  {
    String camelCaseId = StringHelper.toCamelCase(message, false);
    ByteArray id = new ByteArray();

    // first take all upper case letters as first id
    for (int i = 0; i < camelCaseId.length(); i++)
    {
      char ch = camelCaseId.charAt(i);
      // Digits, spaces and punctuation also equal their upper case form, so they are kept too.
      if (Character.toUpperCase(ch) == ch)
      {
        id.append((byte) ch);
      }
    }

    int size = Integer.MAX_VALUE;
    if (idSize > 0)
    {
      size = idSize;
    }

    // now take randomize string
    if (counter > 0)
    {
      // With a limit of 1 the prefix is dropped and the id is only random.
      if (size <= 1)
      {
        // OK no already depending on other ones; so take the randomizer
        id = new ByteArray();
      }
      else
      {
        // Attention: we have to cut a part of the id, to guarantee a full random id
        // e.g. a counter of 2 has guarantee a two digit for randomizer.
        // When a 6 characters id is limited to 7 characters, we have to take 5+2 characters (1 reserved for
        // randomizer)
        id = id.getBytes(0, size - counter);
      }
      id.append(RandomGenerator.getInstance().getRandomString(counter, RandomGenerator.validNumberLetterCharacters));
    }
    // With no limit (idSize 0), size is Integer.MAX_VALUE and no cut happens.
    if (id.length() > size)
    {
      // reduce the size
      return id.getBytes(0, size).toString();
    }
    else
    {
      return id.toString();
    }
  }

}
