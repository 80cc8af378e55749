/*
 * Declares a callback that receives message text lines together with their EdiSendEMsg.
 */
package melrofen.client;

public interface RecNotice {
  
  abstract public void notice(String[] messageTextLines, EdiSendEMsg eMsg);
  
}
