package valentine.couple.photoeditor.Animationcomponent;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Diffie-Hellman key agreement between two freshly generated key pairs, giving a 256-bit key.
 */
public class DHKeyAgreement {

    /**
     * The SHA-256 digest of the agreed secret, the key name and the mode is the 256-bit key.
     */
    public static byte[] CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR(String keyName, String mode, Context context) throws GeneralSecurityException {
        KeyPairGenerator aliceGenerator = KeyPairGenerator.getInstance("DH");
        aliceGenerator.initialize(2048);
        KeyPair alice = aliceGenerator.generateKeyPair();
        KeyPairGenerator bobGenerator = KeyPairGenerator.getInstance("DH");
        bobGenerator.initialize(((DHPublicKey) alice.getPublic()).getParams());
        KeyPair bob = bobGenerator.generateKeyPair();

        KeyAgreement aliceAgreement = KeyAgreement.getInstance("DH");
        aliceAgreement.init(alice.getPrivate());
        aliceAgreement.doPhase(bob.getPublic(), true);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(aliceAgreement.generateSecret());
        digest.update(keyName.getBytes(StandardCharsets.UTF_8));
        return digest.digest(mode.getBytes(StandardCharsets.UTF_8));
    }
}
