/*
 * Launches the app through its launcher intent with neither cloud nor gateway running, and checks
 * that MainActivity shows the empty view with the no-gateway notice and both button labels. It
 * then opens the navigation drawer and checks that the discovery, configure, introduction and
 * settings menu items are visible.
 */
package lantevex.com.szhomeautomation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lantevex.com.szhomeautomation.AppTest;
import lantevex.com.szhomeautomation.R;

public class MainActivityStartTest extends AppTest {
    @Test
    public void launcherOpensEmptyGatewayListAndDrawer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent must exist and resolve to MainActivity before the activity is
        // started from it.
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, launch);

        // With no gateway known, the empty view is expected on screen right after start.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(main.getString(R.string.notice_no_gateway), ((TextView) main.findViewById(R.id.notice)).getText().toString());
        assertEquals(main.getString(R.string.discovery_gateway), ((TextView) main.findViewById(R.id.button_left)).getText().toString());
        assertEquals(main.getString(R.string.configure_gateway), ((TextView) main.findViewById(R.id.button_right)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so after idle it is already fully open.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Only visibility is checked, for each of the four menu ids; findItem is expected to find
        // every one of them.
        for (int id : new int[]{R.id.discovery_gateway, R.id.configure_gateway, R.id.introduction, R.id.settings}) {
            assertTrue(menu.findItem(id).isVisible());
        }
    }
}
