/*
 * Stores strings by key in a private preferences file, with each value encrypted by AES-GCM under
 * one Keystore key that is created on first use. put seals a value under a fresh IV and saves the
 * IV and ciphertext together as Base64; get splits them and decrypts.
 */
package ee.talnotor.abiline;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Mail credentials, service keys and drafts, kept AES-GCM encrypted in private preferences under a
 * key that Android Keystore generates and holds. A missing value reads as "".
 */
final class Vault {
    /**
     * Because the alias is fixed, every Vault instance shares one key.
     */
    private static final String ALIAS = "abiline-vault";
    private final SharedPreferences prefs;

    Vault(Context context) {
        prefs = context.getSharedPreferences("vault", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot both find the alias missing and each generate a key.
     */
    private static synchronized SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before use; the null argument loads it without a stream.
        store.load(null);
        if (store.containsAlias(ALIAS)) return (SecretKey) store.getKey(ALIAS, null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256).build());
        return generator.generateKey();
    }

    String get(String key) throws Exception {
        String stored = prefs.getString(key, "");
        // A missing or empty entry returns early without touching the Keystore.
        if (stored.isEmpty()) return "";
        // The stored form is the 12-byte IV followed by the ciphertext and its tag.
        ByteBuffer data = ByteBuffer.wrap(Base64.decode(stored, Base64.NO_WRAP));
        byte[] iv = new byte[12];
        data.get(iv);
        byte[] sealed = new byte[data.remaining()];
        data.get(sealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag must verify. If it does not, doFinal throws rather than returning
        // altered text.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    void put(String key, String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed in, so the cipher generates one, which is read back on the next line.
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // A 5-byte value stores 12 IV bytes, 5 ciphertext bytes and 16 tag bytes, which is 33
        // bytes before Base64 encoding.
        byte[] data = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        // commit writes synchronously and returns false on failure, which is turned into an
        // exception here.
        if (!prefs.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).commit())
            throw new Exception(I18n.t("Salvestamine ebaõnnestus."));
    }

    /**
     * Removes all the named entries in a single edit.
     */
    void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) editor.remove(key);
        editor.commit();
    }

    /** Forgets every stored account, key and draft. */
    void clear() {
        // The Keystore key under ALIAS is kept, so later puts reuse it.
        prefs.edit().clear().commit();
    }
}
