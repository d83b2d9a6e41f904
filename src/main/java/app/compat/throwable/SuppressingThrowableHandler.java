/*
 * Supplies the Kotlin addSuppressed hook. When the Android SDK level is 19 or higher, or when no
 * level could be read, it calls Throwable.addSuppressed directly; otherwise it defers to the base
 * implementation. The level is read once, by reflection, in the nested holder's static
 * initializer.
 */
package app.compat.throwable;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

/*
    Name:           class
    Description:    suppressing throwable handler
*/
public class SuppressingThrowableHandler extends PlatformImplementations
{
    private boolean isSdkAtLeast(int sdkInt)
    {
        final Integer sdk = SdkVersion.SDK_INT;
        // A null level counts as new enough. On a plain JVM, where the Android Build class is
        // absent, isSdkAtLeast(19) is therefore true.
        return (sdk == null || sdk >= sdkInt);
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19))
        {
            cause.addSuppressed(exception);
        }
        else
        {
            super.addSuppressed(cause, exception);
        }
    }

    private static final class SdkVersion {

        public static final Integer SDK_INT;

        private SdkVersion() { }

        static {
            Integer sdkInt;
            try {
                // Reflection avoids a compile-time dependency on Android, and any failure here
                // leaves the level null.
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                final Object sdk = versionClass.getField("SDK_INT").get(null);
                sdkInt = sdk instanceof Integer ? (Integer) sdk : null;
            } catch (Throwable e) {
                sdkInt = null;
            }
            // Non-Integer, zero or negative readings are all stored as null. For example, 0
            // becomes null and then passes every isSdkAtLeast check.
            SDK_INT = sdkInt != null && sdkInt > 0 ? sdkInt : null;
        }
    }
}
