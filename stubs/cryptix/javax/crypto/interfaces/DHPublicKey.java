package cryptix.javax.crypto.interfaces;

/**
 * Stand-in for cryptix.javax.crypto.interfaces.DHPublicKey: is the JDK's javax.crypto.interfaces.DHPublicKey
 * (a PublicKey with getY and getParams), so the JDK's KeyAgreement takes it.
 */
public interface DHPublicKey extends javax.crypto.interfaces.DHPublicKey {
}
