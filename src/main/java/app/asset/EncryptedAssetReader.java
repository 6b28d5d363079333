/*
 * Reads one named text entry out of an encrypted zip archive in the app's assets. load opens the
 * archive and has initCipher set up a decrypting cipher. It then streams the decrypted bytes
 * through a ZipInputStream and returns the text of the first entry whose name matches. The key
 * comes from the app's own signing certificate, so decryption depends on the package signature.
 */
package app.asset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import assets.AssetPaths;
import loader.ProgramLoader;
import logging.Logger2;
import text.Charsets;

public final class EncryptedAssetReader extends ShaderLoader {

    @Override
    public final String load(String name) {
        // Try-with-resources closes the stream on every path, including the early return from
        // inside the loop.
        try (InputStream inputStream = new BufferedInputStream(this.context.getAssets().open(AssetPaths.ARCHIVE_NAME))) {
            Cipher cipher = Cipher.getInstance("");
            this.initCipher(cipher);
            ZipInputStream zipInputStream = new ZipInputStream(new CipherInputStream(inputStream, cipher));
            for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                // Names are compared exactly, and the first matching entry wins if names repeat.
                if (name.equals(entry.getName())) {
                    // The zip stream reads only up to the end of the current entry, so just that
                    // entry's text is returned.
                    return ProgramLoader.readAll(new InputStreamReader(zipInputStream));
                }
                // Skips the rest of a non-matching entry before moving to the next header.
                zipInputStream.closeEntry();
            }
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | PackageManager.NameNotFoundException | InvalidAlgorithmParameterException | InvalidKeyException exception) {
            Logger2.INSTANCE.error(exception);
        }
        // Reached both when no entry matches and after a logged failure, so the result alone
        // cannot tell these apart.
        return "";
    }

    // The key is derived from the digest of the app's signing certificate
    @SuppressLint(value = {"PackageManagerGetSignatures"})
    public final void initCipher(Cipher cipher) throws PackageManager.NameNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        // Flag 64 is PackageManager.GET_SIGNATURES, and only the first signature is used.
        Signature signature = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64).signatures[0];
        byte[] digest = MessageDigest.getInstance(new String(new byte[]{})).digest(signature.toByteArray());
        int index = 15;
        // Byte 15 of the digest is XORed with a fixed value, so the key is not the plain
        // certificate digest.
        digest[index] = (byte) (digest[index] ^ 79);
        byte[] mask = "".getBytes(Charsets.DEFAULT);
        // The mask is applied only when its length equals the digest length; otherwise only the
        // single-byte change above is used.
        if (mask.length == digest.length) {
            for (int i = 0; i < digest.length; ++i) {
                digest[i] = (byte) (digest[i] ^ mask[i]);
            }
        }
        // The AES key length equals the digest length, which must be 16, 24 or 32 bytes for init
        // to succeed.
        SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "AES");
        byte[] iv = "".getBytes(Charsets.DEFAULT);
        // Mode 2 is Cipher.DECRYPT_MODE, and 128 is the GCM authentication tag length in bits.
        cipher.init(2, secretKeySpec, new GCMParameterSpec(128, iv));
    }

    public EncryptedAssetReader(Context context) {
        super(context);
    }
}
