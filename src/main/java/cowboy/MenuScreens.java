/*
 * Builds the main, in-game, help, about, settings, high-score and cheat screens and handles their
 * commands. It also keeps the sound and vibration choices in a store of three records. showScreen
 * picks a screen by its mode number, rebuilds the list or form and makes it current.
 * commandAction, the listener on each screen, maps the chosen label or command to a game call or
 * to another showScreen mode. The mode and fromGame fields carry state between the two, so Back
 * knows which choices to save and which menu to return to. Each setting is a one-digit text record
 * whose record ID equals its type: initRecords seeds them, loadSetting reads them and saveSetting
 * rewrites them.
 */
package cowboy;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MenuScreens implements CommandListener
{
  private KowboyMan game;
  private List list;
  private Form form;
  /**
   * The mode last passed to showScreen; commandAction reads it to decide what Back saves and which
   * menu it goes to.
   */
  private int mode;
  private StringItem textItem;
  private TextField cheatField;
  /**
   * Mode 0 sets this to false and mode 1 sets it to true; all other modes leave it as it was. So a
   * settings or help screen opened from the in-game menu still returns there on Back.
   */
  private boolean fromGame = false;
  
  private Command backCommand;
  private Command sendCommand;
  private Command menuCommand;
  private Command okCommand;
  
  private static String NEW_GAME = "Yeni Oyun";
  private static String CONTINUE = "Devam Et";
  private static String BEST_SCORES = "En Iyiler";
  private static String HELP = "Yardim";
  private static String ABOUT = "Hakkinda";
  private static String QUIT = "Kapat";
  private static String SETTINGS = "Ayarlar";
  private static String SOUND_SETTINGS = "Ses Ayarlari";
  private static String GAME_SETTINGS = "Oyun Ayarlari";
  private static String AUTO_FIRE = "Oto Atis";
  private static String AUTO_FIRE_LABEL = "Oto Atis";
  private static String VIBRATION_ON = "Titresim Acik";
  private static String MUSIC_ON = "Muzik Acik";
  private static String EFFECT_ON = "Efekt Acik";
  private static String END_GAME = "Oyunu Bitir";
  private static String SILENT = "Sessiz";
  private static String CHEAT = "Cheat";
  
  
  public boolean suppressed = false;

  /**
   * The commands are built once and reused by every screen. initRecords runs here so the store
   * holds its records before any screen calls loadSetting.
   */
  public MenuScreens(KowboyMan game)
  {
    this.game = game;
    
    backCommand = new Command("Geri", Command.BACK, 1);
    sendCommand = new Command("GONDER!", Command.SCREEN, 1);
    menuCommand = new Command("MENU", Command.BACK, 1);
    okCommand = new Command("TAMAM", Command.SCREEN, 1);
    
    initRecords();
  }
  
  /**
   * Modes 0, 1, 4, 5 and 6 build a list and fall through to make it current at the end. Modes 2,
   * 3, 8 and 9 build a form, make it current and return. Any other value, such as 7, shows the
   * empty list created at the top.
   */
  public void showScreen(Display display, int mode)
  {
    list = null;
    System.gc();
    // Modes 0 and 1 fill this list. Modes 4 to 6 replace it with a new list, so each of them must
    // add Back and the listener itself.
    list = new List("KOWBOYMAN", List.IMPLICIT);
    list.setCommandListener(this);
    System.gc();
    
    suppressed = false;
    
    this.mode = mode;
    
    for (int i = 0, t = list.size(); i < t; i++)
      list.delete(0);
    
    switch (mode)
    {
      case 0 : // Main Menu
              fromGame = false;
        list.append(NEW_GAME, null);
        list.append(SETTINGS, null);
        list.append(BEST_SCORES, null);
        list.append(ABOUT, null);
        list.append(HELP, null);
        list.append(QUIT, null);
        break;
        
      case 1 : // In-Game Menu
              fromGame = true;
        list.append(CONTINUE, null);
          list.append(CHEAT, null);
        list.append(SETTINGS, null);
        list.append(END_GAME, null);
        list.append(QUIT, null);
        // Putting the selection on the first entry means an immediate select resumes play.
        list.setSelectedIndex(0, true);
        break;
        
      case 2 : // Help Screen
        form = null;
        textItem = null;
        System.gc();
        form = new Form("YARDIM");
        textItem = new StringItem(null, "Kowboyman'in kacirilan sevgilisini kurtarmaniz gerekiyor. Kizilderililer ve cetelerle" +
          " dolu 10 Bolum sonunda duelloda galip gelmeniz gerekiyor." +
          " Bolum aralarinda barda kumar oynayabilir, dukkandan alisveris yapabilirsiniz." +
          " Kizi kurtardiktan sonra gittikce zorlasan bolumlerde rekor kirmayi deneyebilirsiniz." +
          " Engellerden ziplamali, sarjor bosaldikca doldurmali ve toplayabileceginiz kadar cok para toplamalisiniz." +
          "Oyun Kontrolleri:" +
          " Sag: 6 Sol:4 Hizlanma: 2 Fren:8 Ates Modu: 5  Ates: 5 Ziplama: 7 Yeni Sarjor: 9 Basarilar!");
        form.append(textItem);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
        return;
        
      case 3 : // About Screen
        textItem = null;
        form = null;
        System.gc();
        form =  new Form("HAKKINDA");
        
        String info = "KOWBOYMAN!\n\n" +  "Yapim:\n2004\nOrnek Studyo\n\nDagitim:\nOrnek Yayinci\n\nDaha detayli bilgi ve guncellemeler " +
                      "icin gameportal.example veya mobileportal.example adreslerine bakabilirsiniz.\n\n Tesekkurler.";
                        
        textItem = new StringItem(null, info);
        form.append(textItem);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
        return;
        
      case 4 : // settings (options) Screen
        list = null;
        list = new List("Ayarlar", List.IMPLICIT);  
        list.append(SOUND_SETTINGS, null);
         list.append(GAME_SETTINGS,null);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        break;
      case 5 : // game settings  Screen
        list = null;
        // A multiple-choice list gives a check box. Its state is written to the store only when
        // Back is pressed, in commandAction.
        list = new List("Oyun Ayarlari", List.MULTIPLE);  
       
        list.append(VIBRATION_ON, null);    

       // Record 2 holds the vibration flag as text. "1" checks the box; any other value, including
       // the empty result loadSetting gives on failure, leaves it clear.
       if(loadSetting(2).equals("1"))
        {
          list.setSelectedIndex(0, true);
           System.out.println("Titresim Acik");
        }else{ list.setSelectedIndex(0, false);
           System.out.println("Titresim Kapali");
        }
       
        list.addCommand(backCommand);
        list.setCommandListener(this);
        
        break;
    
      case 6: // Sound Settings Screen
        list = null;
        // The exclusive list keeps one of MUSIC_ON, EFFECT_ON and SILENT chosen. Indices 0, 1 and
        // 2 stand for the stored sound values 2, 1 and 0.
        list = new List("Ses Ayarlari", List.EXCLUSIVE);
        list.append(MUSIC_ON, null);
        list.append(EFFECT_ON, null);
        list.append(SILENT, null);
        list.setCommandListener(this);
        list.addCommand(backCommand);
        // Record 1 holds the sound mode. If it matches none of "2", "1" and "0", no choice is set
        // here and the list keeps its own default.
        if(loadSetting(1).equals("2"))
        {
          list.setSelectedIndex(0, true);
           System.out.println("Muzikler acik...");
        }else if(loadSetting(1).equals("1"))
        {
          list.setSelectedIndex(1, true);
           System.out.println("Efektler acik...");
        }else if(loadSetting(1).equals("0"))
        {
          list.setSelectedIndex(2, true);
           System.out.println("Sessiz...");
        }
    
    
        break;
      case 8 : // high score screen
      
        form = null;
        textItem = null;
        System.gc();
        form =  new Form("TEBRiKLER!");
        // The value shown is the static GameCanvas.money at the time the screen opens. sendCommand
        // sends it and menuCommand goes to the main menu.
        textItem = new StringItem(null, String.valueOf(GameCanvas.money) + "\n" + "Bu bir yuksek skor! Skorunuzu gondermek icin " +
          "GONDER! tusunu seciniz!");
        form.append(textItem);
        form.addCommand(sendCommand);
        form.addCommand(menuCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
        
        return;
        
      case 9 : // cheat screen
      
        form = null;
        cheatField = null;
        form =  new Form("CHEAT");
        
        // Input is capped at 10 characters and is only checked when okCommand arrives.
        cheatField = new TextField("Cheat Girin!", "", 10, TextField.ANY);
        
        form.append(cheatField);
        form.addCommand(backCommand);
        form.addCommand(okCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
        
        return;
        
        
    }
    
    display.setCurrent(list);
  }
   
  /**
   * Each command is tested in turn. The command objects are distinct, so a single call runs at
   * most one of the command blocks.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == List.SELECT_COMMAND)
    {
      // Selection is dispatched by the text of the chosen entry, compared with the label constants
      // the menus were built from.
      if (list.getString(list.getSelectedIndex()) == NEW_GAME)
      {
        game.restart();
      } else if (list.getString(list.getSelectedIndex()) == CONTINUE)
      {
        game.resumeGame();
      } else if (list.getString(list.getSelectedIndex()) == SETTINGS)
      {
        showScreen(Display.getDisplay(game), 4);
      } else if (list.getString(list.getSelectedIndex()) == ABOUT)
      {
        showScreen(Display.getDisplay(game), 3);
      } else if (list.getString(list.getSelectedIndex()) == HELP)
      {
        showScreen(Display.getDisplay(game), 2);
      } else if (list.getString(list.getSelectedIndex()) == BEST_SCORES)
      {
        // show high scores 
        game.showHighScores();
      } else if (list.getString(list.getSelectedIndex()) == END_GAME)
      {
        game.endGame();
      } else if (list.getString(list.getSelectedIndex()) == QUIT)
      {
        game.quit();
      } else if(list.getString(list.getSelectedIndex()) == GAME_SETTINGS)
      {
        showScreen(Display.getDisplay(game), 5);
      }else if(list.getString(list.getSelectedIndex()) == CHEAT)
      {
        showScreen(Display.getDisplay(game), 9);
      }else if(list.getString(list.getSelectedIndex()) == SOUND_SETTINGS)
      {
        showScreen(Display.getDisplay(game), 6);
      }else if(list.getString(list.getSelectedIndex())== SILENT)
      {
         
      }else if(list.getString(list.getSelectedIndex())== MUSIC_ON)
      {
         
         
      }else if(list.getString(list.getSelectedIndex())== EFFECT_ON)
      {
         
      }
    }
    
    
    // Back first stores the choices of the screen being left, since modes 5 and 6 have no other
    // path to the store, and then shows a menu.
    if (command == backCommand)
    {
        
             // A checked vibration box writes 1 to record 2; a clear box writes 0.
             if (mode == 5)
             {
                 // check box
                 if (list.isSelected(0)) // VIBRATION
                 {
                     this.saveSetting(2, 1); // vibration on
                 } else {
                     this.saveSetting(2, 0); // vibration off
                 }
             }
              // The exclusive list has one selected entry, so the first index found selected
              // decides which sound value is stored.
              if (mode == 6)
             {
                 if (list.isSelected(0)) // music
                 {
                     this.saveSetting(1, 2); // music
                 } else  if (list.isSelected(1)) // effect
                 {
                     this.saveSetting(1, 1); // effect
                 } else  if (list.isSelected(2)) // silent
                 {
                     this.saveSetting(1, 0); // silent
                 }
                
             }
              
      // The cheat screen always returns to the in-game menu. Other screens return there only when
      // fromGame is set. For example, Settings opened from mode 1 goes back to mode 1 rather than
      // 0.
      if (mode == 9 || fromGame)
      {
        showScreen(Display.getDisplay(game), 1);
      } else
      {
        showScreen(Display.getDisplay(game), 0);
      }
    }
    
    if (command == sendCommand)
    {
      // Passes the current money value, as text, to the game's showMessage.
      game.showMessage(String.valueOf(GameCanvas.money));
    }
    
    if (command == menuCommand)
    {
      showScreen(Display.getDisplay(game), 0);
    }
    
    if (command == okCommand)
    {
      // The entry is lowercased before comparing, so the codes match in any letter case. An entry
      // that matches none of them changes nothing, but the game still resumes.
      if (cheatField.getString().toLowerCase().equals("bolpara"))
      {
        GameCanvas.money += 1000;
      } else if (cheatField.getString().toLowerCase().equals("olmuyorum"))
      {
        game.stage.invincible = true;
      } else if (cheatField.getString().toLowerCase().equals("pegasus"))
      {
        GameCanvas.reloadTime = 3;
        game.stage.speed = 3;
      }
       game.resumeGame();
    }
      
    }
    
    /**
     * Writes only the record named by type, storing action as a single decimal digit in text form;
     * the defaults computed for the other types are never written. The write happens only when the
     * store holds exactly 3 records, as initRecords makes, so record IDs 1 to 3 line up with types
     * 1 to 3. Type 1 with an action outside 0 to 2 writes 1, type 2 writes 1 for any nonzero
     * action, and type 3 writes 1 only for action 1.
     */
    private final void saveSetting(int type, int action)
{
  RecordStore rs=null;
      
      /* TYPE:
       * 1: SOUND
       * 2: VIBRATION
       * 3: BYKBREIS
      */
      
      /* ACTION:
       * SOUND:
       *  0: NO SOUNDS AT ALL
       *  1: ONLY EFFECTS
       *  2: ONLY MUSICS
       * VIBRATION:
       *  0: NO
       *  1: YES
       * BYKBREIS:
       *  0: NO
       *  1: YES
       */
      
       int sound = 1; // default: effects only
       int vibration = 1; // default: yes
       int bykBreis = 0; //default: no
       
       if (type == 1)
       {
           if (action == 0)
               sound = 0;
           else if (action == 1)
               sound = 1;
           else if (action == 2)
               sound = 2;
           
       } else if (type == 2)
       {
           if (action == 0)
               vibration = 0;
           else
               vibration = 1;
       } else if (type == 3)
       {
           if (action == 1)
               bykBreis = 1;
       }
       
       
       // For example, sound 2 becomes the one-byte text "2", which loadSetting turns back into a
       // String.
       byte[] sound_b = ("" + sound).getBytes();
       byte[] vibration_b = ("" + vibration).getBytes();
       byte[] bykBreis_b = ("" + bykBreis).getBytes();
       
       try
        
       {
         rs= RecordStore.openRecordStore("AYARLAR", true);
         // With any other record count, such as an empty store, nothing is written and no error is
         // reported.
         if (rs.getNumRecords() == 3)
         {
            System.out.println("Modifying existing records...");
            if (type == 1)
                rs.setRecord(1, sound_b, 0, sound_b.length);
            else if (type == 2)
                rs.setRecord(2, vibration_b, 0, vibration_b.length);
            else if (type == 3)
                rs.setRecord(3, bykBreis_b, 0, bykBreis_b.length);
         }
       }
      
       catch(RecordStoreException rse)
       {
          
       }
     
       finally
       {
        try{rs.closeRecordStore();}catch(RecordStoreException nasty){nasty.printStackTrace();}
       }
     // Reads back all three settings and prints them after the write.
     System.out.println("Ses" + this.loadSetting(1));
     System.out.println("Tit" + this.loadSetting(2));
     System.out.println("Byk" + this.loadSetting(3));
}

/**
 * Returns, as text, the record whose ID equals type; for example, type 1 gives "2" after
 * initRecords has seeded music. An empty store, a missing record or any other exception gives an
 * empty result instead.
 */
public final String loadSetting(int type)
{
 RecordStore rs=null;
       byte[] b=null;
       String value = "";
       try
       {  
       
        // Opening with create set to true makes the store if it does not exist. A new store has no
        // records, so the read is skipped.
        rs = RecordStore.openRecordStore("AYARLAR", true);
        if (rs.getNumRecords() != 0)
        {  
         b = rs.getRecord(type);
         value = new String (b, 0 , b.length);    
        }
       }
       catch(Exception e)
       {
         e.printStackTrace();
         value = "";
       }
      
      finally{
       try{rs.closeRecordStore();}catch(RecordStoreException nasty){nasty.printStackTrace();}
      }
     
      return value;
    
}

/**
 * On first use, seeds the store with sound 2, vibration 1 and the third setting 0. They are added
 * in that order, so a new store gives them record IDs 1, 2 and 3, the IDs loadSetting and
 * saveSetting use. If records already exist, they are left as they are and only the current
 * vibration and sound values are logged.
 */
public final void initRecords()
{
    System.out.println("Adding initial records");
    int sound = 2; // default: music
    int vibration = 1; // default: yes
    int bykBreis = 0; //default: no
    
       
    byte[] sound_b = ("" + sound).getBytes();
    byte[] vibration_b = ("" + vibration).getBytes();
    byte[] bykBreis_b = ("" + bykBreis).getBytes();
    
    RecordStore rs= null;
  try{ rs = RecordStore.openRecordStore("AYARLAR", true);
       if(rs.getNumRecords() == 0){
    rs.addRecord(sound_b, 0, sound_b.length);
    rs.addRecord(vibration_b, 0, vibration_b.length);
    rs.addRecord(bykBreis_b, 0, bykBreis_b.length);
       }else{
       if(loadSetting(2).equals("1"))
        {
           System.out.println("Titresim Acik");
        }else{
           System.out.println("Titresim Kapali");
        }
          if(loadSetting(1).equals("2"))
        {
           System.out.println("Muzikler acik...");
        }else if(loadSetting(1).equals("1"))
        {
           System.out.println("Efektler acik...");
        }else if(loadSetting(1).equals("0"))
        {
           System.out.println("Sessiz...");
        }
       }
    } catch(RecordStoreException ne){ne.printStackTrace();}
      finally{
       try{rs.closeRecordStore();}catch(Exception nasty){nasty.printStackTrace();}
      }
}


}
