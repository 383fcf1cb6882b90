// Stand-in for emoji2's FontRequestEmojiCompatConfig helper base (the part that reads a package's
// signatures), as SignatureReader extends it. Compile-level.
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public abstract class BaseSignatureReader {
    public final byte tag;

    public BaseSignatureReader(byte tag) {
        this.tag = tag;
    }

    public abstract Signature[] getSignatures(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException;
}
