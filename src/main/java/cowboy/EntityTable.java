package cowboy;

import java.util.Random;

/**
 * Parallel static arrays: slot i of each array is one entity, and slots below count are in use.
 */
public class EntityTable
{
// -----------------------------------------------------------------
// | TYPE | FRAME | Y-POS | ROW | LANE | X-POS | FIRE  |HARMFUL| FLAGS |
// |  0   |   1   |   2   |  3  |   4  |   5   |   6   |   7   |   8   |
// -----------------------------------------------------------------
    public static final int[][] frameWidths = {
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
    public static final int[][] frameHeights = {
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
  public static int[] types;
  public static int[] frames;
  public static int[] posY;
  public static int[] rows;
  public static int[] lanes;
  public static int[] posX;
  public static int[] fireCounters;
  public static int[] harmful;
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
    types = null;
    frames = null;
    rows = null;
    lanes = null;
    fireCounters = null;
    harmful = null;
    posX = null;
    System.gc();
    
    count = 0;
            types = new int[capacities[level % 4]];
            frames = new int[capacities[level % 4]];
            posY = new int[capacities[level % 4]];
            rows = new int[capacities[level % 4]];
            lanes = new int[capacities[level % 4]];
            posX = new int[capacities[level % 4]];
            fireCounters = new int[capacities[level % 4]];
            harmful = new int[capacities[level % 4]];
            flags = new int[capacities[level % 4]];
  }

  /**
   * The remainder by n+1 bounds the result, e.g. random(2) normally gives 0, 1 or 2; n = -1
   * divides by zero.
   */
  public static int random(int n)
  {
    int rand = new Random().nextInt();
    rand = Math.abs(rand);
    rand %= n+1;
    return rand;
  }
  
    public static void spawn(int type)
    {
        int lane = random(2);
        // When the table is full the entry is dropped without notice.
        if (count >= capacities[level % 4])    
          return;
        
      // Insert new entry
      types[count] = type;
      // frame 3, the farthest size, as advanceRows gives row 0
      frames[count] = 3;
      posY[count] = 74;
      lanes[count] = lane;
      posX[count] = 0; // drawEntities sets it from the lane and row
      rows[count] = 0; // new entry row is 0
      fireCounters[count] = 3; // in range, a gunman stops firing after 3 frames without a shot
      harmful[count] = 1;
      flags[count] = 0; // no flag
      count++; // Increase number of entries in the table
    }

    /**
     * Shifts each later slot down, up to the array end; index must be below count, and nothing
     * here checks it.
     */
    public static void remove(int index)
    {
      // Remove entry at given index
      for (int i = index; i < types.length-1; i++) // Shift the tables
      {
          
          types[i] = types[i+1];
          frames[i] = frames[i+1];
          posY[i] = posY[i+1];
          rows[i] = rows[i+1];
          lanes[i] = lanes[i+1];
          posX[i] = posX[i+1];
          fireCounters[i] = fireCounters[i+1];
          harmful[i] = harmful[i+1];
          flags[i] = flags[i+1];
      }
      
      count--; // Decrease number of entries in the table
    }
}
