package cowboy;

import java.util.Random;

/**
 * Parallel static arrays: slot i of each array is one entity, and slots below count are in use.
 */
public class EntityTable
{
// -----------------------------------------------------------------
// | KIND | SPEED | Y-POS | AGE | LANE | X-POS | LIVES | STATE | FLAGS |
// |  0   |   1   |   2   |  3  |   4  |   5   |   6   |   7   |   8   |
// -----------------------------------------------------------------
    public static final int[][] tableA = {
          {  32,     24,     20,     16,  },
          {  25,     22,     15,     11,  },
          {  15,     13,     11,      8,  },
          {  30,     26,     20,     16,  },
          {  51,     37,     26,     26,  },
          {  39,     35,     34,     25,  },
          {  27,     22,     16,     11,  },
          {  17,     14,     12,     10,  },
          {  17,     13,     10,      8,  },
    };
    public static final int[][] tableB = {
            {  52,     44,     37,     31,  },
            {  41,     36,     29,     20,  },
            {  35,     31,     24,     21,  },
            {  39,     34,     27,     22,  },
            {  32,     25,     17,     14,  },
            {  14,     12,     10,      9,  },
            {  18,     15,     11,      7,  },
            {  16,     14,     12,     10,  },
            {  21,     16,     13,     10,  },
    };
    public static int level;

  /**
   * Indexed by level % 4, so level must not be negative.
   */
  public static final int[] capacities = {5, 5, 5, 5};

  public static int count;
  public static int[] kinds;
  public static int[] speeds;
  public static int[] ypos;
  public static int[] ages;
  public static int[] lanes;
  public static int[] xpos;
  public static int[] lives;
  public static int[] states;
  public static int[] flags;
  
  public EntityTable()
  {
    reset();
  }
  
  /**
   * Empties the table and sizes each array from the current level, so set level first.
   */
  public static void reset()
  {
    kinds = null;
    speeds = null;
    ages = null;
    lanes = null;
    lives = null;
    states = null;
    xpos = null;
    System.gc();
    
    count = 0;
            kinds = new int[capacities[level % 4]];
            speeds = new int[capacities[level % 4]];
            ypos = new int[capacities[level % 4]];
            ages = new int[capacities[level % 4]];
            lanes = new int[capacities[level % 4]];
            xpos = new int[capacities[level % 4]];
            lives = new int[capacities[level % 4]];
            states = new int[capacities[level % 4]];
            flags = new int[capacities[level % 4]];
  }

  /**
   * The remainder by n+1 bounds the result, e.g. randomUpTo(2) normally gives 0, 1 or 2; n = -1
   * divides by zero.
   */
  public static int randomUpTo(int n)
  {
    int rand = new Random().nextInt();
    rand = Math.abs(rand);
    rand %= n+1;
    return rand;
  }
  
    public static void addEntry(int location)
    {
        int rand = randomUpTo(2);
        int k = rand;
        // When the table is full the entry is dropped without notice.
        if (count >= capacities[level % 4])    
          return;
        
      // Insert new entry
      kinds[count] = 1;
      // speeds is not written, so the slot keeps any speed left there earlier.
      ypos[count] = 74;
      lanes[count] = k;
      xpos[count] = location;
      ages[count] = 0; // new entry age is 0
      lives[count] = 3; // all entries have 3 lives
      states[count] = 1;
      flags[count] = 0; // no flag
      count++; // Increase number of entries in the table
    }

    /**
     * Shifts each later slot down, up to the array end, adding one to each moved entry's age;
     * index must be below count, and nothing here checks it.
     */
    public static void removeEntry(int index)
    {
      // Remove entry at given index
      for (int i = index; i < kinds.length-1; i++) // Shift the tables
      {
          
          kinds[i] = kinds[i+1];
          speeds[i] = speeds[i+1];
          ypos[i] = ypos[i+1];
          ages[i] = ages[i+1] + 1; // increase age
          lanes[i] = lanes[i+1];
          xpos[i] = xpos[i+1];
          lives[i] = lives[i+1];
          states[i] = states[i+1];
          flags[i] = flags[i+1];
      }
      
      count--; // Decrease number of entries in the table
    }
}
