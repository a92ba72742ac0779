package cowboy;

public class GameRepaintThread implements Runnable
{
  public volatile boolean paused;
  public GameCanvas canvas;
  public GameRepaintThread(GameCanvas canvas) 
  {
    this.canvas = canvas;
    paused = false;
  }
  public void run() 
  {
    // The loop has no exit and exceptions are only printed; while paused is set it neither
    // repaints nor sleeps, so paused is volatile to let it see a resume.
    while (true) 
    {
      try 
      {
        if(!paused)
        {
          canvas.repaint();
          Thread.sleep(50);
        }
      } catch (Exception err)
      {
        err.printStackTrace();
      }
    }
  }
  public void startThread()
  {
    Thread thread = new Thread(this);
    paused = false;
    thread.start();
    thread = null;
    Runtime.getRuntime().gc();

  }
}
