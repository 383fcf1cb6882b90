/*
 * Reads an installed package's signatures from PackageManager with the GET_SIGNATURES flag; an
 * unknown package name throws NameNotFoundException.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

// Reads the signatures of an installed package.
public final class SignatureReader extends BaseSignatureReader {
    public SignatureReader(byte b) {
        super(b);
    }

    @Override
    public final Signature[] getSignatures(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
