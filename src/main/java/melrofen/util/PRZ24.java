package melrofen.util;

/**
 * CRC-24 of OpenPGP (RFC 4880): init 0xB704CE, polynomial 0x864CFB, most significant bit first.
 * Same name and use as cryptix.util.checksum.PRZ24; "123456789" gives 0x21CF02.
 */
public class PRZ24
{
  private int crc = 0xB704CE;

  public PRZ24()
  {
  }

  public void update(byte[] b, int off, int len)
  {
    for (int i = off; i < off + len; i++) {
      crc ^= (b[i] & 0xff) << 16;
      for (int j = 0; j < 8; j++) {
        crc <<= 1;
        if ((crc & 0x1000000) != 0) {
          crc ^= 0x1864CFB;
        }
      }
    }
  }

  public long getValue()
  {
    return crc & 0xFFFFFFL;
  }
}
