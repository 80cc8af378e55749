package melrofen.util;

/**
 * EDI tag constants, as byte sequences, for ASC X12 and EDIFACT messages.
 */

public interface EdiTag extends Ascii
{
  // local messaging tags.
  public static final byte[] IH  = { 'I', 'H', '*' };    // header
  /**
   * Interface constants are shared arrays, and final fixes only the reference, so writing into an
   * element changes the tag for every user. IH, IA and IT carry the '*' separator, so they match
   * three bytes.
   */
  public static final byte[] IA  = { 'I', 'A', '*' };
  public static final byte[] IT  = { 'I', 'T', '*' };    // trailer
  public static final byte[] ACR = { 'A', 'C', 'R' };
  public static final byte[] ZCR = { 'Z', 'C', 'R' };
  public static final byte[] CLM = { 'C', 'L', 'M' };
  public static final byte[] EOM = { 'E', 'O', 'M' };
  public static final byte[] BG = { 'B', 'G' };
  public static final byte[] EG = { 'E', 'G' };

  // EDI ISA envelope tags
  public static final byte[] ISA = { 'I', 'S', 'A' };                  // ISA tag
  public static final byte[] IEA = { 'I', 'E', 'A' };                  // IEA tag
  public static final byte[] TA1 = { 'T', 'A', '1' };                  // TA1 acknowledgement

  public static final byte[] ISB = { 'I', 'S', 'B' };
  public static final byte[] ISE = { 'I', 'S', 'E' };

  // EDIFACT interchange tags
  public static final byte[] UNA = { 'U', 'N', 'A' };                  // control string
  public static final byte[] UNB = { 'U', 'N', 'B' };                  // interchange header
  public static final byte[] UNZ = { 'U', 'N', 'Z' };                  // interchange trailer

  public static final byte[] ICS = { 'I', 'C', 'S' };
  public static final byte[] ICE = { 'I', 'C', 'E' };
  /**
   * STX and END include the trailing '=' in the match.
   */
  public static final byte[] STX  = { 'S','T','X', '='}; 
  public static final byte[] END  = { 'E','N','D', '='}; 

  public static final byte[] GES  = { 'G','E','S','G','E','I','S' };
  public static final byte[] GEE  = { 'G','E','E' };

  // functional group and transaction set tags (ASC X12 and EDIFACT)
  public static final byte[] GS   = { 'G', 'S' };
  /**
   * GE is a byte prefix of GEE and GES, and ST is a prefix of STX, so a prefix matcher must try
   * the longer tags first.
   */
  public static final byte[] GE   = { 'G', 'E' };
  public static final byte[] ST   = { 'S', 'T' };
  public static final byte[] SE   = { 'S', 'E' };
  public static final byte[] UNG  = { 'U', 'N', 'G' };
  public static final byte[] UNE  = { 'U', 'N', 'E' };
  public static final byte[] UNH  = { 'U', 'N', 'H' };
  public static final byte[] UNT  = { 'U', 'N', 'T' };
  public static final byte[] VS   = { 'V','4','9','5','0','0','1' };
  public static final byte[] VE   = { 'V','4','9','5','0','0','3' };
  /**
   * SEIM begins with '?' and ends with ':', and both bytes are part of the match.
   */
  public static final byte[] SEIM = { '?','S','E','I','M', ':' };
}
