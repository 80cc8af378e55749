package cryptix.javax.crypto.interfaces;

/**
 * Stand-in for cryptix.javax.crypto.interfaces.DHPrivateKey: is the JDK's javax.crypto.interfaces.DHPrivateKey
 * (a PrivateKey with getX and getParams), so the JDK's KeyAgreement takes it.
 */
public interface DHPrivateKey extends javax.crypto.interfaces.DHPrivateKey {
}
