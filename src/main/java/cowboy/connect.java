/*
 * Sends one message by HTTP GET on a background thread and passes the reply body to the owning
 * lock_gprs object. The constructor starts the thread, and run calls openConnection.
 * openConnection builds the request from BaseUrl, the message and the Device application property,
 * reads the whole body and hands it on through proccessMsg, which clears the running flag so the
 * loop ends. On a failure the owner's errorScreen is shown and the flag is cleared too. Because
 * the flag is static, an instance created while another is still running starts no thread.
 */
package cowboy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class connect implements Runnable{

private lock_gprs MIDLET;

 private String BaseUrl  = "http://scores.gameportal.example/u2.aspx?KEY=U&ID=";
 
  private String msg;
  private HttpConnection connection;
  private InputStream iStream;
  private String responseMsg = "";
  /**
   * Shared by all instances: true from start until a reply is processed or an attempt fails.
   */
  private static boolean isThreadContinue=false;
  public connect(lock_gprs MIDLET,String msg) {
      this.MIDLET = MIDLET;
      this.msg = msg;
      start();
  }  
  
  private void openConnection()throws Exception{
      try
      {
          connection = (HttpConnection)Connector.open(BaseUrl +msg + "&DEVICE=" + MIDLET.getAppProperty("Device"));
          connection.setRequestMethod(HttpConnection.GET);
          iStream = connection.openInputStream();
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          int ch;
          // Reads byte by byte to the end of the stream, so the whole reply is buffered before it
          // is decoded with the platform default encoding.
          while((ch = iStream.read()) != -1){
              bos.write(ch);
          }
          responseMsg = new String(bos.toByteArray());
          bos.close();
          proccessMsg();
          System.out.println("msg: " + responseMsg);    
      }
      catch (IOException e)
      {
          System.out.println(e.toString());
          throw new Exception(e.toString());
      }
      finally{
          try {
              if(iStream != null){
                  iStream.close();
              }
              if(connection != null){
                  connection.close();
              }
          }catch (IOException e) {
              throw new Exception(e.toString());
          }
      }
  }  

  private void proccessMsg(){
      MIDLET.proccessMsg(responseMsg);
      stop();
  }
  
  /**
   * Thread baslatmak icin cagrilir
   */
  public void start(){
      if(!isThreadContinue){
          Thread t = new Thread (this);
          isThreadContinue=true;
          t.start();
      }
  }
  
  /**
  * Thread durdurmak icin cagrilir.
  */
   
  public static void stop(){
      if(isThreadContinue){
          isThreadContinue=false;
      }
  }
  
  public void run() {
      while(isThreadContinue){
          try{
              openConnection();   
          }
           catch (Exception e) {
              //baglanti kurulamadi
              MIDLET.errorScreen();
              stop();
          }
      }
  }
}
