/*
 * Robolectric tests that drive the app through AppDriver: a first launch walks the tutorial pager
 * forward and back and finishes into MainActivity, a stored login launches straight to the
 * Dashboard's HomeFragment, and the Dashboard's tabs, back key, search field and avatar each swap
 * the container fragment or start an activity. setUp calls AppDriver.startServer before each test,
 * and each pager step goes through settle so the smooth scroll ends before the indicator drawable
 * is read.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.click;
import static com.br.talrolor.AppDriver.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.screens.CategoriesFragment;
import app.screens.EpaperFragment;
import app.screens.GeneralSettingsFragment;
import app.screens.HomeFragment;
import app.screens.MarketsFragment;
import screens.QuickLinksFragment;

/** The app's start and the Dashboard's ways to every screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test, ahead of any launch the test makes.
        AppDriver.startServer();
    }

    @Test
    public void firstRunShowsTheFourTutorialPagesThenFinishOpensLogin() {
        Activity tutorial = AppDriver.launch();
        assertTrue(tutorial instanceof TutorialActivity);
        ImageView indicator = tutorial.findViewById(R.id.indicator);
        View previous = tutorial.findViewById(R.id.previous);
        // The first page has no page before it, so the back control is INVISIBLE: it is hidden but
        // still takes its space, unlike GONE.
        assertEquals(View.INVISIBLE, previous.getVisibility());

        // indicators[page - 1] is the drawable expected after the page-th Next: page 1 expects two
        // and page 3 expects four, so three clicks reach the fourth and last page.
        int[] indicators = {R.drawable.two, R.drawable.three, R.drawable.four};
        for (int page = 1; page <= 3; page++) {
            click(tutorial, R.id.next);
            settle(tutorial);
            // getCreatedFromResId names the resource the drawable was built from, which is how the
            // current page is identified here.
            assertEquals(indicators[page - 1], shadowOf(indicator.getDrawable()).getCreatedFromResId());
        }
        // On the last page Next leaves the layout and Finish is shown in its place.
        assertEquals(View.GONE, tutorial.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.finish).getVisibility());

        // One step back shows the third indicator again, then Next returns to the last page so
        // that Finish is visible when clicked.
        click(tutorial, R.id.previous);
        settle(tutorial);
        assertEquals(R.drawable.three, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        click(tutorial, R.id.next);
        settle(tutorial);

        click(tutorial, R.id.finish);
        // Finish starts MainActivity, and a later launch also opens MainActivity rather than the
        // tutorial, so finishing is remembered across launches.
        assertTrue(AppDriver.follow(tutorial) instanceof MainActivity);
        assertTrue(AppDriver.launch() instanceof MainActivity);
    }

    @Test
    public void savedSessionOpensTheDashboardOnHome() {
        AppDriver.logIn("token-ayesha", "1", "reader@example.com", "Ayesha Khan", "", "secret");
        // With a session stored, the launch lands on the Dashboard instead of the tutorial or
        // MainActivity.
        Activity dashboard = AppDriver.launchAgain();
        assertTrue(dashboard instanceof DashboardActivity);
        assertTrue(fragment(dashboard, R.id.container) instanceof HomeFragment);
    }

    @Test
    public void dashboardTabsSearchAndAvatarOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = AppDriver.readerOnDashboard();

        // fragment_home has a marketsLayout too, so the tabs are clicked through the Dashboard's own views
        dashboard.marketsLayout.performClick();
        // performClick bypasses AppDriver.click, so the looper is idled here before the container
        // is read.
        AppDriver.idle();
        assertTrue(fragment(dashboard, R.id.container) instanceof MarketsFragment);
        click(dashboard, R.id.mediaLayout);
        assertTrue(fragment(dashboard, R.id.container) instanceof QuickLinksFragment);
        click(dashboard, R.id.epaperLayout);
        assertTrue(fragment(dashboard, R.id.container) instanceof EpaperFragment);
        click(dashboard, R.id.discoverLayout);
        assertTrue(fragment(dashboard, R.id.container) instanceof CategoriesFragment);
        click(dashboard, R.id.homeLayout);
        assertTrue(fragment(dashboard, R.id.container) instanceof HomeFragment);
        // Back from Home returns to Categories, the tab opened just before, so tab switches are
        // kept on a back stack.
        dashboard.onBackPressed();
        AppDriver.idle();
        assertTrue(fragment(dashboard, R.id.container) instanceof CategoriesFragment);

        click(dashboard, R.id.searchView);
        // Search starts SearchActivity instead of changing the container, while the avatar below
        // opens GeneralSettingsFragment inside it.
        assertTrue(AppDriver.follow(dashboard) instanceof SearchActivity);
        click(dashboard, R.id.profileImage);
        assertTrue(fragment(dashboard, R.id.container) instanceof GeneralSettingsFragment);
    }

    /** Lets the pager's smooth scroll run: it moves only when the screen is drawn. */
    private static void settle(Activity activity) {
        // The decor view must already be laid out: a zero width or height would make createBitmap
        // throw.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 17 ms give about 680 ms of looper time, and each frame is followed by a
        // draw that lets the scroll advance one step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            root.draw(canvas);
        }
    }
}
