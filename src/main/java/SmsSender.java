import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the level-unlock text message and keeps the number of successful sends in the "life"
 * record. That number is mirrored into game.lives.
 */
public class SmsSender
  implements CommandListener, Runnable
{
  final int code;
  
  final int port;
  
  boolean autoSend;
  
  Alert sendingAlert;
  
  Alert errorAlert;
  
  int repeatCount = 1;
  
  MainCanvas game;
  
  MessageConnection connection;
  
  Message outgoing;
  
  String payload;
  
  Command sendCommand;
  
  Form sendForm;
  
  Form successForm;
  
  Command backCommand;
  
  Command exitCommand;
  
  Display display;
  
  boolean confirmed;
  
  String text;
  
  int seed;
  
  public int state;
  
  public int count;
  
  public SmsSender(String text, MainCanvas game, boolean autoSend, Display display) {
    this.code = 66550;
    this.port = 6655328;
    this.sendCommand = new Command("发送", 4, 1);
    this.backCommand = new Command("返回", 2, 2);
    this.exitCommand = new Command("退出", 7, 2);
    this.state = 0;
    this.count = 0;
    this.payload = loadPayload();
    System.out.println(String.valueOf(this.payload));
    this.text = text;
    this.display = display;
    this.game = game;
    this.autoSend = autoSend;
    
    // restoreCount returns true whenever the record exists, even if reading it fails, so count can
    // stay 0 with the record present.
    if (!restoreCount()) {
      this.count = 0;
    }
    game.lives = this.count;
    this.sendForm = new Form("发送");
    this.sendForm.append("进入下一关将收取1.5元，");
    this.sendForm.append("付费后你将会收到免费确认信息。");
    this.sendForm.addCommand(this.sendCommand);
    this.sendForm.addCommand(this.backCommand);
    this.sendForm.setCommandListener(this);
    this.successForm = new Form("已发送");
    this.successForm.append("内容：您的操作已成功，祝您游戏快乐");
    this.successForm.addCommand(this.backCommand);
    this.successForm.addCommand(this.exitCommand);
    this.successForm.setCommandListener(this);
    this.sendingAlert = new Alert("SMS Receive");
    this.sendingAlert.setTimeout(-2);
    this.sendingAlert.setCommandListener(this);
    this.sendingAlert.setString("Receiving...");
    this.errorAlert = new Alert("错误", "不能发送", null, AlertType.ERROR);
    
    if (this.state == 2) {
      game.setScreen((byte)12);
      game.gateTimer = 0;
      game.resetLevel();
      game.loadLevelImages();
      showGame();
    } else {
      display.setCurrent(this.sendForm);
    }
  }
  
  /**
   * This constructor only restores the count into game.lives. It sets no display or forms, so
   * commandAction, run and showGame need the other constructor.
   */
  public SmsSender(MainCanvas game) { this.code = 66550;
    this.port = 6655328;
    this.sendCommand = new Command("发送", 4, 1);
    this.backCommand = new Command("返回", 2, 2);
    this.exitCommand = new Command("退出", 7, 2);
    this.state = 0;
    this.count = 0;
    this.game = game;
    
    if (!restoreCount()) {
      this.count = 0;
    }
    game.lives = this.count;
  }
  
  /**
   * With autoSend the game moves straight to screen 12 and the message goes out in the background.
   * Otherwise the sending alert, with timeout -2 (Alert.FOREVER), stays until run replaces it. The
   * send runs on its own thread so the blocking network call does not hold the UI event thread.
   */
  public void commandAction(Command command, Displayable displayable) {
    if (command == this.sendCommand) {
      if (this.autoSend) {
        this.game.setScreen((byte)12);
        this.game.gateTimer = 0;
        this.game.resetLevel();
        this.game.loadLevelImages();
        showGame();
      } else {
        try {
          this.display.setCurrent(this.sendingAlert);
        } catch (Exception e) {
          System.out.println("display.setCurrent(sending);");
        }
      }
      new Thread(this).start(); return;
    }
    // Back from the success form starts the next level at screen 12. Back from any other screen
    // returns to screen 4.
    if (command == this.backCommand) {
      if (this.display.getCurrent() == this.successForm) {
        this.game.setScreen((byte)12);
        this.game.gateTimer = 0;
        this.game.resetLevel();
        this.game.loadLevelImages();
      } else {
        this.game.setScreen((byte)4);
      }
      showGame(); return;
    }
    if (command == this.exitCommand) {
      this.game.setScreen((byte)4);
      showGame();
    }
  }
  /**
   * Reads two ints from the resource in this order and keeps the first in seed. A missing resource
   * or an IOException leaves the result null.
   */
  private String loadPayload() {
    String str = null;
    InputStream resource = getClass().getResourceAsStream("/w.w");
    DataInputStream input = new DataInputStream(resource);
    if (resource != null) {
      try {
        this.seed = input.readInt();
        str = "YXG" + String.valueOf(this.seed) + "W" + input.readInt() + "PM14";
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          input.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
     
    } else {
      System.out.println("no w.w found");
    }
    return str;
  }
  /**
   * The record holds one big-endian int, in the layout written by saveCount.
   */
  protected boolean restoreCount() { byte[] data = GameConfig.transferRecord(true, null, "life");
    
    if (data != null) {
      try {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
        DataInputStream dataInput = new DataInputStream(byteInput);
        
        this.count = dataInput.readInt();
        byteInput.close();
        dataInput.close();
      } catch (Exception e) {}
      return true;
    }
    return false;
  }
  
  public void showGame() {
    this.display.setCurrent(this.game);
    this.game.run();
    this.game.repaint();
  }
  
  /**
   * Sends repeatCount messages, 1 by default. Any failure shows errorAlert over the game and
   * returns without counting. The count rises by one only after the last send succeeds.
   */
  public void run() {
    for (int i = 0; i < this.repeatCount; i++) {
      try {
        MessageConnection smsConnection = null;
        smsConnection = (MessageConnection)Connector.open("sms://" + String.valueOf(6655328));
        Message message = (Message)smsConnection.newMessage("text");
        ((TextMessage)message).setPayloadText(String.valueOf(this.payload));
        smsConnection.send(message);
        if (smsConnection != null) {
          smsConnection.close();
          smsConnection = null;
        }
      } catch (Exception e) {
        System.out.println(e.toString());
        this.display.setCurrent(this.errorAlert, this.game);
        this.game.startGameThread();
        this.game.repaint();
        return;
      }
      if (i == this.repeatCount - 1) {
        this.state = 2;
        this.count += 1;
        this.game.lives = this.count;
        saveCount();
        this.display.setCurrent(this.successForm);
      }
    }
  }
  
  /**
   * Write errors are ignored, so the stored count can fall behind game.lives.
   */
  public void saveCount() {
    try {
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutputStream dataOutput = new DataOutputStream(byteOutput);
      
      dataOutput.writeInt(this.count);
      GameConfig.transferRecord(false, byteOutput.toByteArray(), "life");
      dataOutput.close();
      byteOutput.close();
    } catch (Exception e) {}
  }
}
