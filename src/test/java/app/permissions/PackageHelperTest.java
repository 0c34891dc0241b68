/*
 * Exercises PackageHelper against the Robolectric application: permission checks, package and
 * label lookups for the app's own package and for one that is not installed, and the uid-ownership
 * and instant-app checks. Every test gets a new helper bound to the application, and shadow calls
 * change what the package manager and Binder report to it.
 */
package app.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageHelper helper = new PackageHelper(app);
    private final String self = app.getPackageName();

    @Test
    public void looksUpOwnPackageAndPassesUnknownOnesOn() throws Exception {
        // Robolectric denies a permission until the shadow grants it, so the same call goes from
        // denied to granted.
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkSelfPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkSelfPermission(Manifest.permission.CAMERA));

        assertEquals(self, helper.getPackageInfo(self, 0).packageName);
        // Raw Pair: first is the label, compared with the single-label lookup; for the icon only
        // non-null is checked.
        Pair labelAndIcon = helper.getApplicationLabelAndIcon(self);
        assertEquals(helper.getApplicationLabel(self), labelAndIcon.first);
        assertNotNull(labelAndIcon.second);
        // Packages that are not installed throw NameNotFoundException from both lookups.
        assertThrows(PackageManager.NameNotFoundException.class, () -> helper.getApplicationInfo("no.such.app", 0));
        assertThrows(PackageManager.NameNotFoundException.class, () -> helper.getApplicationLabel("no.such.app"));
    }

    @Test
    public void ownershipAndInstantAppChecks() {
        assertTrue(helper.isPackageOwnedByUid(Process.myUid(), self));
        // A uid one above this process's uid does not own the app's package.
        assertFalse(helper.isPackageOwnedByUid(Process.myUid() + 1, self));
        // called from our own process: our own instant-app status, which is false for an installed app
        assertFalse(helper.isCallerInstantApp());
        assertFalse(InstantAppDetector.isInstantApp(app));
        // called by another uid: that uid's status; an unknown uid is no instant app
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        assertFalse(helper.isCallerInstantApp());
    }
}
