/*
 * Stand-in for the TUN device under Robolectric, whose VpnService.Builder cannot add addresses or
 * routes and whose Os.write writes nothing. establish() hands the service the read end of one
 * pipe (packets the device sends to the app) and Os.write on that descriptor lands in a second
 * pipe (packets the app sends back), whose ends the host and the tests use as the device side.
 */
package unnamed;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.system.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TunDevice {
    private static ParcelFileDescriptor[] toApp;
    private static ParcelFileDescriptor[] fromApp;

    /** Where the device writes the packets the app reads. */
    public static OutputStream input() {
        return new FileOutputStream(toApp[1].getFileDescriptor());
    }

    /** Where the device reads what the app writes to the tunnel. */
    public static InputStream output() {
        return new FileInputStream(fromApp[0].getFileDescriptor());
    }

    @Implements(VpnService.Builder.class)
    public static class BuilderShadow {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            toApp = ParcelFileDescriptor.createPipe();
            fromApp = ParcelFileDescriptor.createPipe();
            return toApp[0];
        }
    }

    @Implements(Os.class)
    public static class OsShadow {
        @Implementation
        protected static int write(FileDescriptor fd, byte[] bytes, int offset, int count) throws IOException {
            FileDescriptor target = toApp != null && fd == toApp[0].getFileDescriptor() ? fromApp[1].getFileDescriptor() : fd;
            new FileOutputStream(target).write(bytes, offset, count);
            return count;
        }
    }
}
