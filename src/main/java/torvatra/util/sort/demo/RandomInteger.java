/*
 * Builds a random permutation of 0..numbers-1 by taking a random remaining value from a pool and
 * removing it. This means no value can appear twice.
 */
package torvatra.util.sort.demo;

import java.util.Random;
import java.util.Vector;

public class RandomInteger
{
  
  public Integer[] random(int numbers)
  {
    Integer[] array = new Integer[numbers];
    Vector<Integer> vector = new Vector<Integer>();
    int i = 0;
    for (i = 0; i < array.length; i++)
    {
      vector.addElement(i);
    }

    Random random = new Random();

    for (i = 0; i < array.length; i++)
    {
      int k = 0;
      // When one value is left, index 0 is the only choice.
      if (vector.size() > 1)
      {
        k = random.nextInt(vector.size());
      }
      array[i] = vector.elementAt(k);
      vector.removeElementAt(k);
    }
    return array;
  }
}
