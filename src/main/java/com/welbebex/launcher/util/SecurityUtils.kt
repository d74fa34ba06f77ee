package com.welbebex.launcher.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import android.util.Log
import java.security.MessageDigest

/**
 * Security utilities for verifying APK authenticity based on its signature.
 */
object SecurityUtils {
    private const val TAG = "SecurityUtils"

    /**
     * ---------------------------------------------------------
     * IMPORTANT: OWNER SIGNATURE HASH
     * ---------------------------------------------------------
     * To find your signature hash, run the app once and check Logcat
     * for the "CURRENT HASH" log entry.
     * It is not compared against the current signature yet.
     */
    private const val OWNER_SIGNATURE_HASH = "REPLACE_WITH_YOUR_SHA256_HASH"

    /**
     * Logs the SHA-256 hash of the application's first signing certificate.
     * @return true if a signing certificate was found, false otherwise or on error.
     */
    fun verifySignature(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            val packageName = context.packageName
            // GET_SIGNING_CERTIFICATES and signingInfo require API level 28 or higher.
            val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // When no signing info is available, this returns false without logging.
            val signatures = packageInfo.signingInfo?.apkContentsSigners ?: return false
            
            if (signatures.isEmpty()) return false
            // Only the first signer is hashed. Any further signers are not looked at.
            val signature = signatures[0]
            
            val currentHash = getSignatureHash(signature)
            
            // Log the hash so it can be copied into OWNER_SIGNATURE_HASH
            Log.e(TAG, "--------------------------------------------------")
            // These lines are logged at error level on every call, so the hash appears in Logcat
            // under this tag.
            Log.e(TAG, "OWNER SIGNATURE HASH IS NOT SET!")
            Log.e(TAG, "CURRENT HASH: $currentHash")
            Log.e(TAG, "Please add this hash to SecurityUtils.kt")
            Log.e(TAG, "--------------------------------------------------")
            
            true // The hash is not compared yet, so any signature passes
        } catch (e: Exception) {
            // Any exception, such as the package not being found, is logged and makes the result
            // false.
            Log.e(TAG, "Signature verification failed", e)
            false
        }
    }

    /**
     * Returns the Base64 text, without line breaks, of the SHA-256 digest over the certificate's
     * encoded bytes. The 32 digest bytes become 44 characters.
     */
    private fun getSignatureHash(signature: Signature): String {
        val md = MessageDigest.getInstance("SHA-256")
        val signatureBytes = signature.toByteArray()
        val publicKey = md.digest(signatureBytes)
        return Base64.encodeToString(publicKey, Base64.NO_WRAP)
    }
}
