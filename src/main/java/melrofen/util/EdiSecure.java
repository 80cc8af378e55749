/*
 * Encrypts and decrypts files and byte arrays with Rijndael in CBC mode, runs Diffie-Hellman key
 * agreement, hashes data and makes random keys and IVs, all through a JCE provider named in
 * provider. File methods get a cipher from getAes, set its key and IV with initAes, then stream
 * the file through one of the doCypher loops in 1024-byte chunks. They report the outcome in a
 * Vector holding a success flag, the output file length and, for the Md variants, a digest. For
 * key agreement, getKeyPairVec yields the raw x and y values, and getKey(SKi, PKj, P, G, nBits)
 * rebuilds keys from them with the inner key classes, agrees on a shared secret and picks key
 * bytes from it. Many methods catch their own exceptions and return null or a false flag, some
 * after logging through tX.
 */
package melrofen.util;

import cryptix.javax.crypto.Cipher;
import cryptix.javax.crypto.CipherInputStream;
import cryptix.javax.crypto.CipherOutputStream;
import cryptix.javax.crypto.KeyAgreement;
import cryptix.javax.crypto.interfaces.DHPrivateKey;
import cryptix.javax.crypto.interfaces.DHPublicKey;
import cryptix.javax.crypto.spec.DHParameterSpec;
import cryptix.javax.crypto.spec.IvParameterSpec;
import cryptix.jce.provider.CryptixCrypto;
import cryptix.jce.provider.dh.DHKeyPairGenerator;
import cryptix.jce.util.MPIOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Vector;

public class EdiSecure {

  /**
   * Provider name passed to Cipher, KeyPairGenerator and MessageDigest lookups; getMaster does not
   * use it.
   */
  String provider = "CryptixCrypto";
  /**
   * Set by setSecVer, which only accepts values up to secVer.
   */
  private int curVer = 1;
  private int secVer = 1;
  /**
   * 512 selects SHA-512 in getDigest(int); used by encDataMd and the two-argument
   * getDigestIvBytes.
   */
  private int mdSize = 512;
  private int encSz = 256;
  /**
   * 160 selects SHA-1 in getDigest(int); used by getDigestFile.
   */
  private int crcSize = 160;
  /**
   * Sink for the error text that several methods log before returning null or a failure flag.
   */
  Txt tX = new Txt();
  Array iAr = new Array();
  /**
   * Turns byte arrays into strings for getHash(String, int) and getNewSec.
   */
  Util iUtil = null;

  /**
   * Sets up the instance the same way as the no-argument constructor; sU is not kept.
   */
  public EdiSecure(Util sU) {
    iUtil = new Util();
    try {
      // Checks that the provider class loads before registering it; if it is missing, the
      // exception skips addProvider and is swallowed, so later lookups by the provider name fail
      // and log.
      Class.forName("cryptix.jce.provider.CryptixCrypto");
      Security.addProvider(new CryptixCrypto());
    } catch (Exception e) {
    }

  }

  public EdiSecure() {
    iUtil = new Util();
    try {
      Class.forName("cryptix.jce.provider.CryptixCrypto");
      Security.addProvider(new CryptixCrypto());
    } catch (Exception e) {
    }

  }

  /**
   * Same as the five-argument form with no waiter, so decryption is never interrupted.
   */
  public Vector decData(String encData, byte[] row, byte[] secKey, String decData) {
    return decData(encData, row, secKey, decData, null);
  }

  /**
   * Decrypts file encData into file decData. Returns [Boolean, Long]: true with the decrypted
   * length on success, otherwise false and null. Any exception, including a bad key, IV or
   * padding, leaves the initial [false, null]. A non-null opt must be an HdWait, because doCypher
   * casts it.
   */
  public Vector decData(String encData, byte[] row, byte[] secKey, String decData, Object opt) {
    Vector mesState = new Vector(2);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    long encDataLen = 0;
    try {
      // The whole ciphertext length drives the loop, so the last chunk reaches doFinal, which
      // checks and strips the padding.
      encDataLen = (new File(encData)).length();

      doCypher(new DataInputStream(new FileInputStream(encData)),
              new DataOutputStream(new FileOutputStream(decData)),
              initAes(getAes(), secKey, row, false),
              encDataLen, opt);
      // Measured after doCypher has flushed and closed the output, so the size reflects everything
      // written.
      long decDataLen = (new File(decData)).length();
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);
    } catch (Exception e) {
    }
    return mesState;
  }

  /**
   * Same as the previous decData, but sRand is handed to cipher init.
   */
  public Vector decData(String encData, byte[] row, byte[] secKey, String decData, Object opt, SecureRandom sRand) {
    Vector mesState = new Vector(2);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    long encDataLen = 0;
    try {
      encDataLen = (new File(encData)).length();

      doCypher(new DataInputStream(new FileInputStream(encData)),
              new DataOutputStream(new FileOutputStream(decData)),
              initAes(getAes(), secKey, row, false, sRand),
              encDataLen, opt);
      long decDataLen = (new File(decData)).length();
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);
    } catch (Exception e) {
    }
    return mesState;
  }

  /**
   * Decrypts a whole array in one doFinal; init errors are logged by initAes and doFinal errors by
   * doCypher.
   */
  public byte[] decData(byte[] secKey, byte[] row, byte[] encData) {

    return doCypher(encData, initAes(secKey, row, false));
  }

  public byte[] decData(byte[] secKey, byte[] row, byte[] encData, SecureRandom sRand) {
    return doCypher(encData, initAes(getAes(), secKey, row, false, sRand));
  }

  /**
   * Here encData names the plaintext file that is read and decData the encrypted file that is
   * written.
   */
  public Vector encData(String encData, String decData, byte[] row, byte[] secKey) {
    return encData(encData, decData, row, secKey, null);
  }

  /**
   * Like decData(String, ...), but a failure is logged before the [false, null] vector is
   * returned.
   */
  public Vector encData(String encData, String decData, byte[] row, byte[] secKey, Object opt) {
    Vector mesState = new Vector(2);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    try {
      long encDataLen = (new File(encData)).length();

      doCypher(new DataInputStream(new FileInputStream(encData)),
              new DataOutputStream(new FileOutputStream(decData)),
              initAes(getAes(), secKey, row, true),
              encDataLen, opt);

      long decDataLen = (new File(decData)).length();
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);

    } catch (Exception e) {
      tX.text("encData:" + e.toString(), true, null);
    }

    return mesState;
  }

  public Vector encData(String encData, String decData, byte[] row, byte[] secKey, Object opt, SecureRandom sRand) {
    Vector mesState = new Vector(2);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    try {
      long encDataLen = (new File(encData)).length();

      doCypher(new DataInputStream(new FileInputStream(encData)),
              new DataOutputStream(new FileOutputStream(decData)),
              initAes(getAes(), secKey, row, true, sRand),
              encDataLen, opt);

      long decDataLen = (new File(decData)).length();
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);

    } catch (Exception e) {
      tX.text("encData:" + e.toString(), true, null);
    }

    return mesState;
  }

  // Decrypts the source file with one key and re-encrypts it with another.
  public Vector encData(String encData, byte[] orow, byte[] osKey, String decData, byte[] iKey, byte[] decKey) {
    Vector mesState = new Vector(2);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    try {
      long encDataLen = (new File(encData)).length();

      // The plaintext never reaches disk: each chunk is decrypted with osKey/orow and re-encrypted
      // with decKey/iKey in memory.
      doCypher(new DataInputStream(new FileInputStream(encData)),
              new DataOutputStream(new FileOutputStream(decData)),
              initAes(getAes(), osKey, orow, false),
              initAes(getAes(), decKey, iKey, true), encDataLen);

      long decDataLen = (new File(decData)).length();
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);
    } catch (Exception e) {
    }
    return mesState;
  }

  /**
   * The catch also covers runtime exceptions, for example a null cipher when getAes failed.
   */
  public byte[] encData(byte[] secKey, byte[] row, byte[] decData) {
    try {
      return doCypher(decData, initAes(secKey, row, true));
    } catch (Exception e) {
      tX.text("encData:" + e.toString(), true, null);
      return null;
    }
  }

  public byte[] encData(byte[] secKey, byte[] row, byte[] decData, SecureRandom sRand) {
    try {
      return doCypher(decData, initAes(getAes(), secKey, row, true, sRand));
    } catch (Exception e) {
      tX.text("encData:" + e.toString(), true, null);
      return null;
    }
  }

  /**
   * If setup fails, the error is logged and the cipher is still returned uninitialised, so the
   * failure shows only at the first update or doFinal.
   */
  public Cipher initAes(byte[] secKey, byte[] row, boolean encrypt) {
    Cipher cAes = null;
    try {
      cAes = getAes();
      cAes = initAes(cAes, secKey, row, encrypt);
    } catch (Exception e) {
      tX.text("initAes:" + e.toString(), true, null);
    }
    return cAes;
  }

  // Initializes a fresh cipher with a random IV.
  public Cipher initAes(byte[] secKey, boolean encrypt) {
    Cipher cAes = getAes();
    // The IV is one cipher block of fresh random bytes; it is not returned, so the caller must
    // read it from the cipher to decrypt later.
    return initAes(cAes, secKey, getIv(cAes), encrypt);
  }

  /**
   * sKey must have a Rijndael key length (16, 24 or 32 bytes, as isSecure accepts in bits). row
   * must be as long as getBlockSize() returns. If init fails, the cipher is returned as it was
   * passed in.
   */
  public Cipher initAes(Cipher cAes, byte[] sKey, byte[] row, boolean encrypt) {

    IvParameterSpec RIV = null;

    try {
      RIV = new IvParameterSpec(row);

      if (encrypt) {
        cAes.init(cAes.ENCRYPT_MODE, new RawKey("Rijndael", sKey), RIV);
      } else {
        cAes.init(cAes.DECRYPT_MODE, new RawKey("Rijndael", sKey), RIV);
      }
    } catch (Exception e) {
      tX.text("initAes:" + e.toString(), true, null);
    }
    return cAes;
  }

  /**
   * Same as the four-argument initAes, with sRand passed to Cipher.init.
   */
  public Cipher initAes(Cipher cAes, byte[] sKey, byte[] row, boolean encrypt, SecureRandom sRand) {

    IvParameterSpec RIV = null;

    try {
      RIV = new IvParameterSpec(row);

      if (encrypt) {
        cAes.init(cAes.ENCRYPT_MODE, new RawKey("Rijndael", sKey), RIV,sRand);
      } else {
        cAes.init(cAes.DECRYPT_MODE, new RawKey("Rijndael", sKey), RIV,sRand);
      }
    } catch (Exception e) {
      tX.text("initAes:" + e.toString(), true, null);
    }
    return cAes;
  }

  public void doCypher(DataInputStream sInt, DataOutputStream sOut, Cipher cAes, long fileOutLen) throws Exception {
    doCypher(sInt, sOut, cAes, fileOutLen, null);
  }

  /**
   * Reads exactly fileOutLen bytes and passes every chunk except the last to update, and the last
   * to doFinal, so padding is added when encrypting or removed when decrypting. For example, with
   * fileOutLen 2500 the chunks are 1024, 1024 and 452 bytes. With fileOutLen 0 the loop never runs
   * and doFinal is never called, so nothing is written. Both streams are closed on every path.
   */
  public void doCypher(DataInputStream sInt, DataOutputStream sOut, Cipher cAes, long fileOutLen, Object opt) throws Exception {
    int feedBack;
    long lastAsk;


    boolean bWait = false;
    if (opt != null) {
      bWait = true;
    }

    byte cyperBlock[] = new byte[1024];
    long cur = 0;
    feedBack = 0;
    lastAsk = System.currentTimeMillis();

    try {
      while (cur < fileOutLen) {
        feedBack = 1024;
        if (fileOutLen - cur < 1024) {
          feedBack = (int) (fileOutLen - cur);
          // A buffer of exactly the remaining size makes readFully read only the bytes left, not a
          // full 1024.
          cyperBlock = new byte[(int) (fileOutLen - cur)];
        }
        try {
          // readFully throws at end of stream if fewer bytes are left than fileOutLen promised.
          // The -1 then ends the loop without doFinal, so the output stays incomplete.
          sInt.readFully(cyperBlock);
        } catch (Exception e) {
          feedBack = -1;
        }
        if (feedBack > -1) {

          cur = cur + feedBack;
          if (cur < fileOutLen) {
            // update may return fewer bytes than it received, because CBC keeps back a partial
            // block and decryption keeps back the last block for padding; doFinal releases them.
            byte[] bufferRaw = cAes.update(cyperBlock, 0, feedBack);
            sOut.write(bufferRaw, 0, bufferRaw.length);
          } else {
            byte[] bufferRaw = cAes.doFinal(cyperBlock, 0, feedBack);
            sOut.write(bufferRaw, 0, bufferRaw.length);
          }
        } else {
          cur = fileOutLen;
        }
        // every 30 seconds ask the waiter whether to go on; stop when it declines
        if (bWait) {
          if ((System.currentTimeMillis() - lastAsk) > (long) 30000) {
            lastAsk = System.currentTimeMillis();

              // A non-null opt of any type other than HdWait throws ClassCastException here, which
              // closes both streams and is rethrown. Declining jumps cur to the end, so doFinal is
              // skipped and the output holds only what was written so far.
              if (!((HdWait) opt).sendWait()) {
                cur = fileOutLen;
              }
          }
        }
      }
      sInt.close();
      sOut.flush();
      sOut.close();
    } catch (Exception e) {

      // Each close has its own guard so that a failure in one still lets the other run; the
      // original exception is then rethrown to the caller.
      try {
        sInt.close();
      } catch (Exception nx) {
      }
      try {
        sOut.close();
      } catch (Exception nx) {
      }
      throw e;
    }
  }

  // The digest covers the output when encry is set, otherwise the input.
  public void doCypher(DataInputStream sInt, DataOutputStream sOut, Cipher cAes, long fileOutLen, MessageDigest md, boolean encry) throws Exception {
    // md must be non-null. It is fed in the same chunk order as the data, so md.digest()
    // afterwards is the hash of the whole stream on the chosen side.
    long cur = 0;
    int feedBack = 0;

    byte cyperBlock[] = new byte[1024];

    try {
      while (cur < fileOutLen) {
        feedBack = 1024;
        if (fileOutLen - cur < 1024) {
          feedBack = (int) (fileOutLen - cur);
          cyperBlock = new byte[(int) (fileOutLen - cur)];
        }
        try {
          sInt.readFully(cyperBlock);
        } catch (Exception e) {
          feedBack = -1;
        }
        if (feedBack > -1) {

          cur = cur + feedBack;
          if (cur < fileOutLen) {

            if (!encry) {
              md.update(cyperBlock, 0, feedBack);
            }
            byte[] bufferRaw = cAes.update(cyperBlock, 0, feedBack);
            if (encry) {
              md.update(bufferRaw, 0, bufferRaw.length);
            }
            sOut.write(bufferRaw, 0, bufferRaw.length);
          } else {
            if (!encry) {
              md.update(cyperBlock, 0, feedBack);
            }
            byte[] bufferRaw = cAes.doFinal(cyperBlock, 0, feedBack);
            if (encry) {
              md.update(bufferRaw, 0, bufferRaw.length);
            }
            sOut.write(bufferRaw, 0, bufferRaw.length);
          }
        } else {
          cur = fileOutLen;
        }

      }
      sInt.close();
      sOut.flush();
      sOut.close();

    } catch (Exception e) {

      try {
        sInt.close();
      } catch (Exception nx) {
      }
      try {
        sOut.close();
      } catch (Exception nx) {
      }
      throw e;
    }
  }

  // Runs each block through cAes first, then through cRAes.
  public void doCypher(DataInputStream sInt, DataOutputStream sOut, Cipher cAes, Cipher cRAes, long fileOutLen) throws Exception {
    long cur = 0;
    int feedBack = 0;
    byte cyperBlock[] = new byte[1024];
    try {
      while (cur < fileOutLen) {
        feedBack = 1024;
        if (fileOutLen - cur < 1024) {
          feedBack = (int) (fileOutLen - cur);
          cyperBlock = new byte[(int) (fileOutLen - cur)];
        }
        try {
          sInt.readFully(cyperBlock);
        } catch (Exception e) {
          feedBack = -1;
        }
        if (feedBack > -1) {

          cur = cur + feedBack;
          if (cur < fileOutLen) {
            byte[] bufferRaw = cAes.update(cyperBlock, 0, feedBack);
            // The second cipher gets the first cipher's output, which may lag behind the input by
            // a block. The data still arrives in order and complete once both doFinal calls have
            // run.
            bufferRaw = cRAes.update(bufferRaw);
            sOut.write(bufferRaw, 0, bufferRaw.length);
          } else {
            byte[] bufferRaw = cAes.doFinal(cyperBlock, 0, feedBack);
            // The order matters: cAes.doFinal first strips the old padding, then cRAes.doFinal
            // pads the re-encrypted stream.
            bufferRaw = cRAes.doFinal(bufferRaw);
            sOut.write(bufferRaw, 0, bufferRaw.length);
          }
        } else {
          cur = fileOutLen;
        }

      }
      sInt.close();
      sOut.flush();
      sOut.close();
    } catch (Exception e) {

      try {
        sInt.close();
      } catch (Exception nx) {
      }
      try {
        sOut.close();
      } catch (Exception nx) {
      }
      throw e;
    }
  }


  /**
   * Same chain as the five-argument doCypher, but md hashes the re-encrypted bytes exactly as they
   * are written, so the digest matches the output file.
   */
  public void doCypher(DataInputStream sInt, DataOutputStream sOut, Cipher cAes, Cipher cRAes, long fileOutLen, MessageDigest md) throws Exception {
    long cur = 0;
    int feedBack = 0;

    byte cyperBlock[] = new byte[1024];

    try {
      while (cur < fileOutLen) {
        feedBack = 1024;
        if (fileOutLen - cur < 1024) {
          feedBack = (int) (fileOutLen - cur);
          cyperBlock = new byte[(int) (fileOutLen - cur)];
        }
        try {
          sInt.readFully(cyperBlock);
        } catch (Exception e) {
          feedBack = -1;
        }
        if (feedBack > -1) {

          cur = cur + feedBack;
          if (cur < fileOutLen) {
            byte[] bufferRaw = cAes.update(cyperBlock, 0, feedBack);
            bufferRaw = cRAes.update(bufferRaw);
            md.update(bufferRaw, 0, bufferRaw.length);
            sOut.write(bufferRaw, 0, bufferRaw.length);

          } else {
            byte[] bufferRaw = cAes.doFinal(cyperBlock, 0, feedBack);
            bufferRaw = cRAes.doFinal(bufferRaw);
            md.update(bufferRaw, 0, bufferRaw.length);
            sOut.write(bufferRaw, 0, bufferRaw.length);
          }
        } else {
          cur = fileOutLen;
        }
      }
      sInt.close();
      sOut.flush();
      sOut.close();
    } catch (Exception e) {

      try {
        sInt.close();
      } catch (Exception nx) {
      }
      try {
        sOut.close();
      } catch (Exception nx) {
      }
      throw e;
    }
  }


  /**
   * One-shot transform of the whole array; on failure the error is logged and bufferRaw stays
   * null.
   */
  public byte[] doCypher(byte[] Raw, Cipher cAes) {
    byte[] bufferRaw = null;

    try {
      bufferRaw = cAes.doFinal(Raw);
    } catch (Exception e) {
      tX.text("doCyper:" + e.toString(), true, null);
    }

    return (new Copy()).arrayCopy(bufferRaw);
  }

  /**
   * Encrypts file encData into decData and returns [Boolean, Long length, byte[] digest]. The
   * digest is SHA-512 (mdSize) over the encrypted output, because doCypher runs with encry true.
   * The streams opened here are closed inside doCypher.
   */
  public Vector encDataMd(String encData, String decData, byte[] row, byte[] secKey) {
    Vector mesState = new Vector(3);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    mesState.addElement(null);
    try {
      long encDataLen = (new File(encData)).length();

      DataInputStream sInt = new DataInputStream(new FileInputStream(encData));
      DataOutputStream sOut = new DataOutputStream(new FileOutputStream(decData));
      Cipher cAes = initAes(getAes(), secKey, row, true);
      MessageDigest md = getDigest(mdSize);
      doCypher(sInt, sOut, cAes, encDataLen, md, true);
      byte[] digestb = md.digest();

      long decDataLen = (new File(decData)).length();
      mesState.setElementAt((new Copy()).arrayCopy(digestb), 2);
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);
    } catch (Exception e) {
    }
    return mesState;
  }

  /**
   * Decrypts with osKey/orow and re-encrypts with decKey/iKey. The SHA-512 digest in slot 2 covers
   * the re-encrypted output file.
   */
  public Vector encDataMd(String encData, byte[] orow, byte[] osKey, String decData, byte[] iKey, byte[] decKey) {
    Vector mesState = new Vector(3);
    mesState.addElement(new Boolean(false));
    mesState.addElement(null);
    mesState.addElement(null);
    try {
      long encDataLen = (new File(encData)).length();

      DataInputStream sInt = new DataInputStream(new FileInputStream(encData));
      DataOutputStream sOut = new DataOutputStream(new FileOutputStream(decData));
      Cipher cAes = initAes(getAes(), osKey, orow, false);
      Cipher cRAes = initAes(getAes(), decKey, iKey, true);
      MessageDigest md = getDigest(mdSize);
      doCypher(sInt, sOut, cAes, cRAes, encDataLen, md);
      byte[] digestb = md.digest();

      long decDataLen = (new File(decData)).length();
      mesState.setElementAt((new Copy()).arrayCopy(digestb), 2);
      mesState.setElementAt(new Long(decDataLen), 1);
      mesState.setElementAt(new Boolean(true), 0);
    } catch (Exception e) {
    }
    return mesState;
  }

  /**
   * Generates a DH key pair in the group given by prime p and generator g; returns null and logs
   * if the provider lookup or generation fails.
   */
  public KeyPair getKeyPair(BigInteger p, BigInteger g) {

    DHParameterSpec dhSpec = new DHParameterSpec(p, g);
    KeyPair keypair = null;
    try {
      DHKeyPairGenerator keyGen = (DHKeyPairGenerator) KeyPairGenerator.getInstance("DH", provider);
      keyGen.initialize(dhSpec, new SecureRandom());

      keypair = keyGen.generateKeyPair();
    } catch (Exception e) {
      tX.text("getKeyPair:" + e.toString(), true, null);
    }

    return keypair;
  }

  /**
   * Returns [x, y] as BigIntegers for the group p, g. If getKeyPair returns null, the next call
   * throws NullPointerException.
   */
  public Vector getKeyPairVec(BigInteger p, BigInteger g) {
    Vector KeyParts = new Vector(2);
    KeyPair keyPair = getKeyPair(p, g);
    DHPrivateKey skI = (DHPrivateKey) this.getPrivateKey(keyPair);
    DHPublicKey pkI = (DHPublicKey) this.getPublicKey(keyPair);

    KeyParts.addElement(getX(skI)); //SKi
    KeyParts.addElement(getY(pkI)); //PKi

    return KeyParts;
  }

  public PrivateKey getPrivateKey(KeyPair keypair) {

    DHPrivateKey skI = (DHPrivateKey) keypair.getPrivate();
    return skI;
  }

  public PublicKey getPublicKey(KeyPair keypair) {

    DHPublicKey pkI = (DHPublicKey) keypair.getPublic();
    return pkI;
  }

  public BigInteger getX(DHPrivateKey skI) {
    return skI.getX();
  }

  public BigInteger getY(DHPublicKey pkI) {
    return pkI.getY();
  }

  /**
   * Two-party DH: one doPhase with lastPhase true, then generateSecret. This KeyAgreement lookup
   * names no provider, so the first registered provider that offers DH is used. Any failure leaves
   * Master null.
   */
  public byte[] getMaster(PrivateKey secPrivate, PublicKey pkJ) {
    byte[] Master = null;

    KeyAgreement ka = null;

    try {
      ka = KeyAgreement.getInstance("DH");
      ka.init(secPrivate);

      ka.doPhase(pkJ, true);
      Master = ka.generateSecret();

    } catch (Exception e) {
    }

    return (new Copy()).arrayCopy(Master);
  }

  /**
   * Returns nBits / 8 random bytes; integer division drops leftover bits, so 100 gives 12 bytes.
   */
  public byte[] getKey(int nBits) {
    byte[] Key = new byte[nBits / 8];
    SecureRandom cRand = new SecureRandom();
    cRand.nextBytes(Key);
    return (new Copy()).arrayCopy(Key);
  }

  // Takes every fifth byte of the shared secret, starting at index 9.
  public byte[] getKey(byte[] Master, int nBits) {
    int keyLen = nBits / 8;
    byte[] Key = new byte[keyLen];

    int nRoots = 5;
    int atRoot = 4;
    // atRoot is raised before each read, so the indices are 9, 14, 19 and so on. For nBits 256,
    // keyLen is 32 and the last index is 4 + 5 * 32 = 164, so Master needs at least 165 bytes. For
    // 128 bits it needs 85 bytes, or the loop throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keyLen; i++) {
      atRoot = atRoot + nRoots;
      Key[i] = Master[atRoot];
    }
    return (new Copy()).arrayCopy(Key);
  }

  /**
   * Rebuilds this side's private key and the peer's public key from raw values. P and G must be
   * the group used to make both values, or the shared secret will not match the peer's.
   */
  public byte[] getKey(BigInteger SKi, BigInteger PKj, BigInteger P, BigInteger G, int nBits) {
    byte[] Master = getMaster(getPrivateKey(SKi, P, G), //SKi
            getPublicKey(PKj, P, G)); //PKj
    return (new Copy()).arrayCopy(getKey(Master, nBits));
  }

  /**
   * Same as getKey(int): nBits / 8 random bytes.
   */
  public byte[] getRand(int nBits) {
    byte[] Rand = new byte[nBits / 8];
    SecureRandom cRand = new SecureRandom();
    cRand.nextBytes(Rand);
    return (new Copy()).arrayCopy(Rand);
  }

  /**
   * Wraps a raw x, such as slot 0 of getKeyPairVec, so it can be passed to KeyAgreement.init;
   * returns null if construction throws.
   */
  public PrivateKey getPrivateKey(BigInteger SKi, BigInteger P, BigInteger G) {
    PrivateKey secPrivate = null;
    DHParameterSpec dhSpec = new DHParameterSpec(P, G);
    try {
      secPrivate = new DhPrivateKeyImpl(SKi, dhSpec);
    } catch (Exception e) {
    }

    return secPrivate;
  }

  public PublicKey getPublicKey(BigInteger pKi, BigInteger P, BigInteger G) {
    PublicKey secPublic = null;

    DHParameterSpec dhSpec = new DHParameterSpec(P, G);
    try {
      secPublic = new DhPublicKeyImpl(pKi, dhSpec);
    } catch (Exception e) {
    }
    return secPublic;
  }

  /**
   * True only for the three Rijndael key sizes in bits; any other value, including 0, gives false.
   */
  public boolean isSecure(int nBits) {
    boolean bSecure = false;

    if (nBits == 128 || nBits == 192 || nBits == 256) {
      bSecure = true;
    }
    return bSecure;
  }

  /**
   * Builds a fresh cipher only to ask its block size, the length that IVs must have.
   */
  public int getBlockSize() {
    return getAes().getBlockSize();
  }

  /**
   * aes must already be initialised. Returns null if the file cannot be opened; the caller owns
   * and closes the stream.
   */
  public CipherInputStream getCryInStream(String enFile, Cipher aes) {
    CipherInputStream decInB = null;

    try {
      FileInputStream encIn = new FileInputStream(enFile);
      BufferedInputStream encIBuff = new BufferedInputStream(encIn);
      decInB = new CipherInputStream(new DataInputStream(encIBuff), aes);
    } catch (Exception e) {
    }
    return decInB;
  }

  /**
   * As getCryInStream, for writing: returns null if the file cannot be created, and data is
   * transformed by aes as it is written.
   */
  public CipherOutputStream getCryOutStream(String decFile, Cipher aes) {

    CipherOutputStream decOutB = null;
    try {
      FileOutputStream decOut = new FileOutputStream(decFile);
      BufferedOutputStream decOutBuff = new BufferedOutputStream(decOut);
      decOutB = new CipherOutputStream(new DataOutputStream(decOutBuff), aes);
    } catch (Exception e) {
    }
    return decOutB;

  }

  /**
   * Buffered plain reader for filePath, or null if it cannot be opened.
   */
  public DataInputStream getDataInStream(String filePath) {
    FileInputStream decIn;
    BufferedInputStream decInBuf;
    DataInputStream decInB = null;

    try {
      decIn = new FileInputStream(filePath);
      decInBuf = new BufferedInputStream(decIn);
      decInB = new DataInputStream(decInBuf);
    } catch (Exception e) {
    }
    return decInB;
  }

  /**
   * Buffered plain writer for filePath, or null if it cannot be created.
   */
  public DataOutputStream getDataOutStream(String filePath) {
    FileOutputStream decOut = null;
    BufferedOutputStream decOutB = null;
    DataOutputStream decOutBB = null;
    try {
      decOut = new FileOutputStream(filePath);
      decOutB = new BufferedOutputStream(decOut);
      decOutBB = new DataOutputStream(decOutB);
    } catch (Exception e) {
    }
    return decOutBB;
  }

  // Rijndael in CBC mode with PKCS#5 padding from the configured provider.
  public Cipher getAes() {
    Cipher cAes = null;
    try {
      cAes = Cipher.getInstance("Rijndael/CBC/PKCS#5", provider);
    } catch (Exception e) {
      tX.text("getAes:" + e.toString(), true, null);
    }
    return cAes;
  }

  /**
   * Looks up a digest by algorithm name at the provider; returns null and logs if the name is
   * unknown.
   */
  public MessageDigest getDigest(String hashType) {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance(hashType, provider);

    } catch (Exception ge) {
      tX.text("getDigest:" + ge.toString(), true, null);
    }

    return md;
  }

  /**
   * 512 gives SHA-512, 160 gives SHA-1, 384 gives SHA-384, and any other value, such as 256 or
   * 128, gives SHA-256. Failures return null without logging.
   */
  public MessageDigest getDigest(int nBits) {
    MessageDigest md = null;

    try {

      if (nBits == 512) {
        md = MessageDigest.getInstance("SHA-512", provider);
      } else if (nBits == 160) {
        md = MessageDigest.getInstance("SHA-1", provider);
      } else if (nBits == 384) {
        md = MessageDigest.getInstance("SHA-384", provider);
      } else {
        md = MessageDigest.getInstance("SHA-256", provider);
      }

    } catch (Exception ge) {
    }

    return md;
  }

  /**
   * Hashes the optional row prefix, then the file contents, with the digest size sz picked by
   * getDigest(int). On any failure digestb keeps its zero-length value.
   */
  public byte[] getDigestIvFile(byte[] row, String filePath, int sz) {
    byte[] digestb = new byte[0];
    DataInputStream encIn = null;
    MessageDigest md = null;

    try {
      long oneLen = (new File(filePath)).length();

      encIn = new DataInputStream(new FileInputStream(filePath));
      md = getDigest(sz);
      if (row != null) {
        md.update(row, 0, row.length);
      }

      byte keyblock[] = new byte[1024];
      int feedBack;
      long cur = 0;
      while (cur < oneLen) {
        // read may return fewer than 1024 bytes, so cur counts the bytes actually read; -1 ends
        // the loop early if the file is shorter than measured.
        feedBack = encIn.read(keyblock);
        if (feedBack > -1) {
          cur = cur + feedBack;
          md.update(keyblock, 0, feedBack);
        } else {
          cur = oneLen;
        }
      }
      encIn.close();
      digestb = md.digest();
    } catch (Exception ge) {
      try {
        // encIn is null if opening failed; the resulting exception is swallowed here.
        encIn.close();
      } catch (Exception nx) {
      }
    }

    return (new Copy()).arrayCopy(digestb);
  }

  public byte[] getDigestFile(String filePath) {
    return getDigestIvFile(null, filePath, crcSize);
  }

  /**
   * Hashes row first, then mainR, with SHA-512. Swapping the arguments gives a different digest.
   */
  public byte[] getDigestIvBytes(byte[] row, byte[] mainR) {
    return getDigestIvBytes(row, mainR, mdSize);
  }

  public byte[] getDigestIvBytes(byte[] row, byte[] mainR, int nBits) {
    MessageDigest md = getDigest(nBits);
    byte[] digestb = null;
    try {

      md.update(row, 0, row.length);
      md.update(mainR, 0, mainR.length);
      digestb = md.digest();
    } catch (Exception e) {
    }

    return (new Copy()).arrayCopy(digestb);
  }

  public byte[] getHash(byte[] mainR,
          String hashType) {
    MessageDigest md = getDigest(hashType);
    byte[] digestb = null;

    try {

      // md is null if the name is unknown; the resulting exception is logged here.
      digestb = md.digest(mainR);
    } catch (Exception e) {
      tX.text("getHash type:" + e.toString(), true, null);
    }

    return (new Copy()).arrayCopy(digestb);
  }

  public byte[] getHash(byte[] mainR, int nBits) {
    byte[] digestb = null;
    MessageDigest md = null;
    try {
      md = getDigest(nBits);
      digestb = md.digest(mainR);
    } catch (Exception e) {
      tX.text("getHash:" + e.toString(), true, null);
    }

    return (new Copy()).arrayCopy(digestb);
  }

  /**
   * Hashes the UTF-8 bytes of strSource with the digest picked by nBits, then converts the result
   * to a string with iUtil.
   */
  public String getHash(String strSource, int nBits) {
    byte[] mainR = null;
    try {
      mainR = strSource.getBytes("UTF8");
      mainR = getHash(mainR, nBits);
    } catch (Exception e) {
    }

    return iUtil.intBtoS16(mainR);
  }

  public byte[] getHash(String filePath, String hashType) {
    byte[] mainR = null;
    RandomAccessFile rif = null;
    MessageDigest md = null;
    try {

      rif = new RandomAccessFile(filePath, "r");
      int aRead = 0;
      int reads = 0;
      // Reads in 16 KB chunks, capped at the bytes left, so the last read never asks past the
      // length measured at the start.
      int buffSize = 16384;
      byte[] rIn = new byte[buffSize];
      long curFile = 0;
      long oneLen = rif.length();
      md = getDigest(hashType);

      while (curFile < oneLen) {
        reads = buffSize;
        if ((oneLen - curFile) < buffSize) {
          reads = (int) (oneLen - curFile);
        }
        aRead = rif.read(rIn, 0, reads);
        curFile = curFile + aRead;
        md.update(rIn, 0, aRead);
      }
      mainR = md.digest();

    } catch (Exception e) {
      tX.text("getHash file type:" + e.toString(), true, null);
    }

    try {
      // rif is null if opening failed; the close error is swallowed.
      rif.close();
    } catch (Exception n) {
    }

    return (new Copy()).arrayCopy(mainR);
  }

  /**
   * One block of random bytes, sized by the given cipher, for use as a CBC IV.
   */
  public byte[] getIv(Cipher aes) {
    SecureRandom cRand;
    byte[] row = null;
    try {
      row = new byte[aes.getBlockSize()];
      cRand = new SecureRandom();
      cRand.nextBytes(row);
    } catch (Exception e) {
      tX.text("getIv:" + e.toString(), true, null);
    }
    return (new Copy()).arrayCopy(row);
  }

  /**
   * Like getIv(), but draws the bytes from the caller's random source, so a seeded source gives a
   * repeatable IV.
   */
  public byte[] getIv(SecureRandom cRand) {
    Cipher aes;
    byte[] row = null;
    try {
      aes = getAes();
      row = new byte[aes.getBlockSize()];
      cRand.nextBytes(row);
    } catch (Exception e) {
      tX.text("getIv:" + e.toString(), true, null);
    }
    return (new Copy()).arrayCopy(row);
  }

  public byte[] getIv() {
    Cipher aes;
    SecureRandom cRand;
    byte[] row = null;
    try {
      aes = getAes();
      row = new byte[aes.getBlockSize()];
      cRand = new SecureRandom();


      cRand.nextBytes(row);
    } catch (Exception e) {
      tX.text("getIv:" + e.toString(), true, null);
    }
    return (new Copy()).arrayCopy(row);
  }

  public void initRand() {
    new SecureRandom(SecureRandom.getSeed(20));
  }

  public void initRand(byte[] seed) {
    new SecureRandom(seed);
  }

  /**
   * Compares length and every byte through MessageDigest.isEqual.
   */
  public boolean isEqual(byte[] key0, byte[] key1) {
    return MessageDigest.isEqual(key0, key1);
  }

  // Places the UTF-8 bytes of the text right-aligned in a buffer of nBits / 8 bytes;
  // of a longer text the last nBits / 8 bytes.
  public byte[] textStoB16(String str16, int nBits) {
    int nBytes = nBits / 8;

    byte[] nxt = new byte[0];
    byte[] to16 = new byte[nBytes];
    try {
      nxt = str16.getBytes("UTF8");
    } catch (Exception e) {
    }

    // With nBits 128, nBytes is 16. For "abc" (3 bytes), at is 13 and s is 0, so bytes 0 to 2 land
    // at 13 to 15 and the first 13 stay zero. For a 20-byte text, at is 0 and s is 4, so bytes 4
    // to 19 are copied. i and at move in step.
    int at = Math.max(0, nBytes - nxt.length);
    int s = nxt.length - nBytes + at;
    for (int i = at; i < nBytes; i++) {
      to16[at++] = nxt[s++];
    }

    return (new Copy()).arrayCopy(to16);
  }

  /**
   * Refuses any ver above secVer and leaves curVer unchanged. Any other value, including zero or a
   * negative number, is stored and gives true.
   */
  public boolean setSecVer(int ver) {
    if (ver > secVer) {
      return false;
    }
    curVer = ver;
    if (curVer > 0) {
      return true;
    }

    return true;
  }

  public int getEncSz() {
    return encSz;
  }

  public int getSecVer() {
    return secVer;
  }

  /**
   * Eight random bytes turned into a string by iUtil.
   */
  public String getNewSec() {

    byte[] key = new byte[8];
    SecureRandom ran = new SecureRandom();

    ran.nextBytes(key);

    return iUtil.intBtoS16(key);
  }

  /**
   * Minimal DHPrivateKey over a raw x and its group, so that values kept as BigIntegers can be
   * used for key agreement again.
   */
  private class DhPrivateKeyImpl implements DHPrivateKey {

    private final BigInteger x;
    private final DHParameterSpec params;

    DhPrivateKeyImpl(BigInteger x, DHParameterSpec params) {
      this.x = x;
      this.params = params;
    }

    public String getAlgorithm() {
      return "DH";
    }

    public String getFormat() {
      return "CryptixCrypto";
    }

    public DHParameterSpec getParams() {
      return params;
    }

    public BigInteger getX() {
      return x;
    }

    public byte[] getEncoded() {
      MPIOutputStream mPI = null;
      try {
        ByteArrayOutputStream baStream = new ByteArrayOutputStream();
        mPI = new MPIOutputStream(baStream);
        // Writes the MPIs in this order: P, L, G, then x.
        mPI.write(params.getP());
        mPI.write(BigInteger.valueOf(params.getL()));
        mPI.write(params.getG());
        mPI.write(x);
        mPI.flush();
        mPI.close();
        byte[] answer = baStream.toByteArray();
        baStream.close();
        return answer;
      } catch (IOException e) {
      }

      try {
        mPI.close();
      } catch (Exception nx) {
      }

      // Reached only after an IOException while encoding.
      throw new RuntimeException("PANIC");
    }
  }

  /**
   * Public-key counterpart of DhPrivateKeyImpl, holding the raw y and its group; getEncoded writes
   * P, L, G, then y.
   */
  private class DhPublicKeyImpl implements DHPublicKey {

    private final BigInteger y;
    private final DHParameterSpec params;

    DhPublicKeyImpl(BigInteger y, DHParameterSpec params) {
      this.y = y;
      this.params = params;
    }

    public String getAlgorithm() {
      return "DH";
    }

    public String getFormat() {
      return "CryptixCrypto";
    }

    public DHParameterSpec getParams() {
      return params;
    }

    public BigInteger getY() {
      return y;
    }

    public byte[] getEncoded() {
      MPIOutputStream mPI = null;
      try {
        ByteArrayOutputStream baStream = new ByteArrayOutputStream();
        mPI = new MPIOutputStream(baStream);

        mPI.write(params.getP());
        mPI.write(BigInteger.valueOf(params.getL()));
        mPI.write(params.getG());
        mPI.write(y);
        mPI.flush();
        mPI.close();
        byte[] answer = baStream.toByteArray();
        baStream.close();
        return answer;
      } catch (IOException e) {
      }

      try {
        mPI.close();
      } catch (Exception nx) {
      }

      throw new RuntimeException("PANIC");
    }
  }

  /**
   * Presents raw key bytes as a Key under the given algorithm name for Cipher.init. keyBytes is
   * the caller's array as passed in, while getEncoded hands out a clone.
   */
  private class RawKey implements Key {

    private final String alg;
    private final byte[] keyBytes;

    RawKey(String alg, byte[] keyBytes) {
      this.alg = alg;
      this.keyBytes = keyBytes;
    }

    public String getAlgorithm() {
      return alg;
    }

    public String getFormat() {
      return "RAW";
    }

    public byte[] getEncoded() {
      return keyBytes.clone();
    }
  }
}
