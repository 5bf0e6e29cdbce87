// Stand-in for the Android key store (the JCA provider "AndroidKeyStore" that the device
// installs): software EC keys kept in memory per alias, attested by a software root that carries
// the attestation challenge in the leaf, with the security level as a setting.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public final class AndroidKeyStoreProvider extends Provider {
    /** System property naming the security level of new keys (KeyProperties.SECURITY_LEVEL_*). */
    public static final String SECURITY_LEVEL_PROPERTY = "androidkeystore.securityLevel";
    /** The key attestation extension; its KeyDescription carries the challenge. */
    public static final ASN1ObjectIdentifier KEY_DESCRIPTION = new ASN1ObjectIdentifier("1.3.6.1.4.1.11129.2.1.17");
    /** Security level given to keys generated from now on. */
    public static volatile int securityLevel;
    /**
     * Keys live only in this map, so they are gone when the process ends or install runs, unlike
     * the device store, which keeps them across restarts.
     */
    static final Map<String, Entry> KEYS = new ConcurrentHashMap<>();
    static KeyPair root;
    static Certificate rootCertificate;

    static final class Entry {
        final KeyPair pair;
        final Certificate[] chain;
        final KeyInfo info;

        Entry(KeyPair pair, Certificate[] chain, KeyInfo info) {
            this.pair = pair;
            this.chain = chain;
            this.info = info;
        }
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Software stand-in for the Android key store");
        // Only the key store, EC pair generation and the EC key factory are served; the device
        // provider also offers RSA and symmetric key generation.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
        put("KeyFactory.EC", Factory.class.getName());
    }

    /** Installs the provider as the device does at start, with no keys and the level setting read anew. */
    public static synchronized void install() {
        KEYS.clear();
        // The level comes from the property and defaults to software; on a device, the hardware
        // that made the key decides it.
        securityLevel = Integer.getInteger(SECURITY_LEVEL_PROPERTY, KeyProperties.SECURITY_LEVEL_SOFTWARE);
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    static Certificate certificate(X500Name subject, X500Name issuer, BigInteger serial, Date from, Date to,
            PublicKey key, PrivateKey signer, Extensions extensions) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(serial));
        generator.setSignature(algorithm);
        generator.setIssuer(issuer);
        generator.setSubject(subject);
        generator.setStartDate(new Time(from));
        generator.setEndDate(new Time(to));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        if (extensions != null) {
            generator.setExtensions(extensions);
        }
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer);
        signature.update(tbs.getEncoded(ASN1Encoding.DER));
        byte[] encoded = new DERSequence(new ASN1Encodable[] {tbs, algorithm, new DERBitString(signature.sign())})
                .getEncoded(ASN1Encoding.DER);
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    static KeyPair ecKeyPair(AlgorithmParameterSpec curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(curve == null ? new ECGenParameterSpec("secp256r1") : curve);
        return generator.generateKeyPair();
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPair pair = ecKeyPair(spec.getAlgorithmParameterSpec());
                int level = securityLevel;
                byte[] challenge = spec.getAttestationChallenge();
                X500Name subject = new X500Name(spec.getCertificateSubject().getName());
                Certificate[] chain;
                if (challenge == null) {
                    // Without a challenge the key certifies itself.
                    chain = new Certificate[] {certificate(subject, subject, spec.getCertificateSerialNumber(),
                            spec.getCertificateNotBefore(), spec.getCertificateNotAfter(), pair.getPublic(),
                            pair.getPrivate(), null)};
                } else {
                    // The chain holds only the leaf and the root; a device chain also carries
                    // intermediate certificates.
                    chain = new Certificate[] {attested(pair, subject, challenge, level), rootCertificate};
                }
                // The key size is always given as 256, whatever curve the spec asked for, while a
                // device reports the size of the key it made.
                KeyInfo info = new KeyInfo(spec.getKeystoreAlias(), level != KeyProperties.SECURITY_LEVEL_SOFTWARE,
                        KeyProperties.ORIGIN_GENERATED, 256, spec.getKeyValidityStart(),
                        spec.getKeyValidityForOriginationEnd(), spec.getKeyValidityForConsumptionEnd(),
                        spec.getPurposes(), spec.getEncryptionPaddings(), spec.getSignaturePaddings(),
                        spec.getDigests(), spec.getBlockModes(), spec.isUserAuthenticationRequired(),
                        spec.getUserAuthenticationValidityDurationSeconds(), spec.getUserAuthenticationType(),
                        false, false, false, false, false, false, level, KeyProperties.UNRESTRICTED_USAGE_COUNT);
                KEYS.put(spec.getKeystoreAlias(), new Entry(pair, chain, info));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("Key generation failed", e);
            }
        }

        /** The leaf signed by the software attestation root, its KeyDescription holding the challenge. */
        private Certificate attested(KeyPair pair, X500Name subject, byte[] challenge, int level) throws Exception {
            X500Name rootName = new X500Name("CN=Software Attestation Root");
            synchronized (AndroidKeyStoreProvider.class) {
                if (root == null) {
                    root = ecKeyPair(null);
                    rootCertificate = certificate(rootName, rootName, BigInteger.ONE, new Date(0L),
                            new Date(2461449600000L), root.getPublic(), root.getPrivate(), null);
                }
            }
            // Both authorization lists are left empty, whereas a device attestation lists the
            // key's properties in them.
            DERSequence description = new DERSequence(new ASN1Encodable[] {new ASN1Integer(300),
                    new ASN1Enumerated(level), new ASN1Integer(300), new ASN1Enumerated(level),
                    new DEROctetString(challenge), new DEROctetString(new byte[0]), new DERSequence(),
                    new DERSequence()});
            Extensions extensions = new Extensions(new Extension(KEY_DESCRIPTION, false, new DEROctetString(description)));
            return certificate(subject, rootName, spec.getCertificateSerialNumber(), spec.getCertificateNotBefore(),
                    spec.getCertificateNotAfter(), pair.getPublic(), root.getPrivate(), extensions);
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = KEYS.get(alias);
            // This hands back the plain software key, whose encoded bytes can be read, unlike the
            // device store, whose private keys give no encoded material.
            return entry == null ? null : entry.pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = KEYS.get(alias);
            return entry == null ? null : entry.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = KEYS.get(alias);
            return entry == null ? null : entry.chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here; the device store gives the date the entry was made.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Importing a key is refused; the device store accepts imported keys.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Trusted certificate entries are refused too, so engineIsCertificateEntry is always
            // false and no alias is found for a certificate; a device store can hold them.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Gives the KeyInfo of a key this store holds. */
    public static final class Factory extends KeyFactorySpi {
        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (keySpec.isAssignableFrom(KeyInfo.class)) {
                for (Entry entry : KEYS.values()) {
                    if (entry.pair.getPrivate() == key) {
                        return keySpec.cast(entry.info);
                    }
                }
            }
            throw new InvalidKeySpecException("not a key of this store");
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException();
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException();
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException();
        }
    }
}
