/*
 * Checks EdiSecure's AES encryption of byte arrays and files, including round trips and the
 * results with a wrong key. It compares SHA digests of "abc" with known values and runs a
 * Diffie-Hellman key agreement between two instances. It also covers the accepted key sizes,
 * building a login proof from a password, and turning text into a key.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// EdiSecure on the cryptix stand-ins in stubs/: AES, SHA digests, DH key agreement.
class EdiSecureTest {
  @TempDir File dir;

  /**
   * Lets hex digest strings be compared with byte results.
   */
  static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  @Test
  void encryptsAndDecryptsBytesAndFiles() throws Exception {
    EdiSecure es = new EdiSecure();
    byte[] key = es.getKey(256);
    byte[] iv = es.getIv();
    byte[] plain = "ISA*00*          *00*          *ZZ*SENDER~".getBytes("UTF-8");
    byte[] enc = es.encData(key, iv, plain);
    // The plaintext is 42 bytes, which padding brings up to three 16-byte blocks, 48 bytes.
    assertEquals(48, enc.length);
    assertArrayEquals(plain, es.decData(key, iv, enc));

    // a file of several 1 KB chunks and AES blocks, not a multiple of either
    byte[] data = new byte[5000];
    new SecureRandom().nextBytes(data);
    File in = new File(dir, "in"), encF = new File(dir, "in.enc"), out = new File(dir, "out");
    Files.write(in.toPath(), data);
    // The result holds a success flag then the byte count: 5000 bytes pad to 5008.
    Vector v = es.encData(in.getPath(), encF.getPath(), iv, key);
    assertEquals(Boolean.TRUE, v.elementAt(0));
    assertEquals(Long.valueOf(5008), v.elementAt(1));
    // The file, written in chunks, equals the whole array encrypted at once.
    assertArrayEquals(es.encData(key, iv, data), Files.readAllBytes(encF.toPath()));
    v = es.decData(encF.getPath(), iv, key, out.getPath());
    assertEquals(Boolean.TRUE, v.elementAt(0));
    assertEquals(Long.valueOf(5000), v.elementAt(1));
    assertArrayEquals(data, Files.readAllBytes(out.toPath()));
  }

  @Test
  void wrongKeyGivesEmptyResultOrFailure() throws Exception {
    EdiSecure es = new EdiSecure();
    byte[] key = new byte[32], wrong = new byte[32], iv = new byte[16];
    for (int i = 0; i < 32; i++) {
      key[i] = (byte) i;
      wrong[i] = (byte) (i + 1);
    }
    byte[] enc = es.encData(key, iv, "password".getBytes());
    // the padding check fails: EdiSecure prints "doCyper:..." and hands back an empty array
    assertEquals(0, es.decData(wrong, iv, enc).length);
    // a file decrypted with the wrong key is not reported as decrypted
    File encF = new File(dir, "p.enc"), out = new File(dir, "p");
    Files.write(encF.toPath(), enc);
    assertEquals(Boolean.FALSE, es.decData(encF.getPath(), iv, wrong, out.getPath()).elementAt(0));
    assertEquals(Boolean.TRUE, es.decData(encF.getPath(), iv, key, out.getPath()).elementAt(0));
  }

  @Test
  void digestsGiveKnownValues() throws Exception {
    EdiSecure es = new EdiSecure();
    byte[] abc = "abc".getBytes("UTF-8");
    // Known digests of "abc" for SHA-1, SHA-256, SHA-384 and SHA-512, chosen by bit size in
    // getHash.
    String sha1 = "a9993e364706816aba3e25717850c26c9cd0d89d";
    String sha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    String sha384 = "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded163"
        + "1a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7";
    String sha512 = "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
        + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f";
    assertEquals(sha1, es.getHash("abc", 160));
    assertEquals(sha256, es.getHash("abc", 256));
    assertEquals(sha384, es.getHash("abc", 384));
    assertEquals(sha512, es.getHash("abc", 512));
    assertArrayEquals(hex(sha384), es.getHash(abc, "SHA-384"));
    assertArrayEquals(hex(sha512), es.getDigest(512).digest(abc));
    // digest of IV then data: the same as of the two joined
    assertArrayEquals(hex(sha512), es.getDigestIvBytes("ab".getBytes(), "c".getBytes()));
    // A size of 160 selects SHA-1.
    assertArrayEquals(hex(sha1), es.getDigestIvBytes("a".getBytes(), "bc".getBytes(), 160));
  }

  @Test
  void twoPartiesAgreeOnKeyByDiffieHellman() {
    // RFC 3526 group 14: 2048-bit MODP prime, generator 2
    BigInteger p = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
        + "29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
        + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
        + "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
        + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3D"
        + "C2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
        + "83655D23DCA3AD961C62F356208552BB9ED529077096966D"
        + "670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
        + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9"
        + "DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
        + "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    BigInteger g = BigInteger.valueOf(2);
    EdiSecure a = new EdiSecure(), b = new EdiSecure();
    // Each vector holds a private value and then a public value.
    Vector va = a.getKeyPairVec(p, g), vb = b.getKeyPairVec(p, g);
    BigInteger xa = (BigInteger) va.elementAt(0), ya = (BigInteger) va.elementAt(1);
    BigInteger xb = (BigInteger) vb.elementAt(0), yb = (BigInteger) vb.elementAt(1);
    // Each side combines its own private value with the other's public value, and 256 bits gives a
    // 32-byte key.
    byte[] ka = a.getKey(xa, yb, p, g, 256);
    byte[] kb = b.getKey(xb, ya, p, g, 256);
    assertEquals(32, ka.length);
    assertArrayEquals(ka, kb);
    assertFalse(ya.equals(yb));
  }

  @Test
  void loginKeyFromPasswordEncryptsProof() throws Exception {
    EdiSecure es = new EdiSecure();
    // Only the AES sizes 128, 192 and 256 are accepted.
    assertTrue(es.isSecure(128) && es.isSecure(192) && es.isSecure(256));
    assertFalse(es.isSecure(512));
    // as SndEdisend builds a first-use login key: the password repeated to getEncSz() bits
    byte[] pas = "secret".getBytes("UTF-8");
    // getEncSz() is 256 here, so the six-byte password is repeated to fill 32 bytes.
    byte[] key = new byte[es.getEncSz() / 8];
    for (int z = 0; z < key.length; z++) {
      key[z] = pas[z % pas.length];
    }
    assertEquals(32, key.length);
    byte[] ziv = es.getIv();
    // The generator is seeded with the IV and then overwrites it; the same generator goes to both
    // encData and decData.
    SecureRandom sr = new SecureRandom(ziv);
    sr.nextBytes(ziv);
    // The 128-bit challenge serves as the IV, and the six-byte password pads to one 16-byte block.
    byte[] chlng = es.getRand(128);
    byte[] proof = es.encData(key, chlng, pas, sr);
    assertEquals(16, proof.length);
    // the side holding the same key reads the password back, as RecEdisend does
    assertArrayEquals(pas, es.decData(key, chlng, proof, sr));
  }

  @Test
  void textKeyIsRightAligned() {
    EdiSecure es = new EdiSecure();
    // 32 bits gives four bytes: short text is padded with leading zeros and long text keeps its
    // last four bytes.
    assertArrayEquals(new byte[] {0, 0, 'a', 'b'}, es.textStoB16("ab", 32));
    assertArrayEquals("cdef".getBytes(), es.textStoB16("abcdef", 32));
  }
}
