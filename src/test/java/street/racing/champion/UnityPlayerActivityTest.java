/*
 * Checks UnityPlayerActivity under Robolectric against the logging ad, engine and house-ad
 * classes, reading outcomes from log lines, shown dialogs, started intents, toasts and the "main"
 * preferences. Each test launches a new activity, idles the main looper so that the loads and the
 * XTAD start callback posted during setup have run, and clears the logs, so later assertions see
 * only what the test itself caused. Tests idle between ad calls wherever a shown slot must reload
 * before the next call, because a show clears the slot and the reload lands only on a later turn
 * of the looper.
 */
package street.racing.champion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Each constant is the exact line InterstitialAd.show logs for one ad unit, so shown() reads
     * as the order in which the slots were shown.
     */
    static final String SLOT1 = "show ca-app-pub-0000000000000000/0000000001";
    static final String SLOT2 = "show ca-app-pub-0000000000000000/0000000002";
    static final String STORE = "market://details?id=street.racing.champion";
    /**
     * The line the engine logs when the activity sends ExitFromJava with "true" to the MainMenu
     * object.
     */
    static final String EXIT = "UnitySendMessage MainMenu ExitFromJava true";

    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;

    @Before
    public void launch() {
        // The flag is static, so it is reset to false before the launch, which assertions then
        // expect to set it.
        UnityPlayerActivity.xtad_flag = false;
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Lets both interstitials finish loading and the XTAD start callback run before the test
        // body begins.
        idle();
        ShadowLog.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static List<String> shown() {
        return logs("InterstitialAd");
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(int which) {
        // Idling afterwards runs the dismissal and any work the click posted before the caller
        // asserts.
        dialog().getButton(which).performClick();
        idle();
    }

    boolean rated() {
        // Mode 0 is private mode; an absent "rating" key reads as not rated.
        return activity.getSharedPreferences("main", 0).getBoolean("rating", false);
    }

    String started() {
        // Consumes the next started intent; null means nothing was started since the previous
        // call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void launchSetsUpPlayerPreferencesAdsAndXtad() {
        // Launch must drop the title bar, make the engine view the only content child with focus,
        // expose the same "main" preferences statically, load both slots and set the XTAD flag.
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
        assertEquals(activity.getSharedPreferences("main", 0), UnityPlayerActivity.mShared_main);
        assertTrue(activity.mInterstitial01.isLoaded());
        assertTrue(activity.mInterstitial02.isLoaded());
        assertTrue(UnityPlayerActivity.xtad_flag);
    }

    @Test
    public void engineGetsLifecycleMemoryFocusAndInput() {
        controller.pause().resume();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        // A key event built from a character string; the activity must report it as handled.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent intent = new Intent("again");
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
        controller.destroy();
        // The order is fixed. The three memory calls give exactly two lowMemory lines, the key and
        // touch events are each injected once, the new intent reaches the engine as nothing, and
        // destroy quits the engine.
        assertEquals(List.of("pause", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged true", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "quit"), logs("UnityPlayer"));
    }

    @Test
    public void gameScreensEachShowAnInterstitial() {
        activity.UIEnterGame();
        activity.UIGet();
        activity.UICustomized();
        idle();
        activity.UIEnterPlay();
        activity.GamePauseRestart();
        idle();
        activity.GameEnd();
        activity.GameEndRestart();
        // Six screen calls show six ads in alternating slots, and the idles between groups let the
        // shown slots reload.
        assertEquals(List.of(SLOT1, SLOT2, SLOT1, SLOT2, SLOT1, SLOT2), shown());
        assertEquals(1, activity.adsshowcount);
    }

    @Test
    public void showadmobTakesSlotOneThenSlotTwoThenNothingAndReloadsTheShownSlot() {
        // Call one shows slot 1 and call two shows slot 2. Slot 1's reload has only been posted at
        // that point, so call three finds neither slot loaded and shows nothing.
        activity.showadmob();
        activity.showadmob();
        activity.showadmob();
        assertEquals(List.of(SLOT1, SLOT2), shown());
        assertFalse(activity.mInterstitial01.isLoaded());
        idle();
        assertTrue(activity.mInterstitial01.isLoaded());
        assertTrue(activity.mInterstitial02.isLoaded());
    }

    @Test
    public void asdShowShowsOnCallsOneAndFour() {
        List<Integer> calls = new ArrayList<>();
        for (int call = 1; call <= 5; call++) {
            int before = shown().size();
            activity.Asd_show();
            // Idling after each call reloads any slot that was shown, so a call that shows nothing
            // is the activity skipping the ad, not a lack of loaded ads.
            idle();
            if (shown().size() > before) calls.add(call);
        }
        assertEquals(List.of(1, 4), calls);
    }

    @Test
    public void menusRotateXtadDialogXtadDialogInterstitialOnceXtadHasLoaded() {
        // While the XTAD list has not loaded, the main menu shows neither a dialog nor anything
        // counted.
        UnityPlayerActivity.xtad_flag = false;
        activity.UIMainMenu();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, activity.xtadsshowscount);

        UnityPlayerActivity.xtad_flag = true;
        activity.UIMainMenu();
        activity.GamePauseMainMenu();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The XTAD dialog's message is the wall link, which shows that the house-ad dialog
        // appeared and not a rate dialog.
        assertEquals("http://wall.example/api/a.php?cid=007018", shadowOf(dialog()).getMessage());
        assertTrue(shown().isEmpty());
        // The third menu entry gets an interstitial instead of a dialog, and the fourth returns to
        // the dialog.
        activity.GameEndMainMenu();
        assertEquals(List.of(SLOT1), shown());
        activity.UIMainMenu();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gameOverShowsTwoInterstitialsThenRatesUntilRated() {
        activity.GameOverAds_show();
        idle();
        activity.GameOverAds_show();
        idle();
        assertEquals(List.of(SLOT1, SLOT1), shown());
        activity.GameOverAds_show();
        idle();
        // The first two game-overs show slot 1, with an idle reloading it in between. The third
        // shows the rate dialog and no ad.
        assertEquals("If you like our game, Please give us ★★★★★ , Thank You！", shadowOf(dialog()).getMessage());

        // commit writes at once, so the next call already reads the flag through the static
        // preferences.
        UnityPlayerActivity.mShared_main.edit().putBoolean("rating", true).commit();
        activity.GameOverAds_show();
        activity.GameOverAds_show();
        idle();
        activity.GameOverAds_show();
        // Once the player has rated, three more game-overs all show ads: slot 1, then slot 2
        // because slot 1 has not reloaded yet, then slot 1 after the idle. The rate dialog never
        // appears again.
        assertEquals(List.of(SLOT1, SLOT1, SLOT1, SLOT2, SLOT1), shown());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogRateStoresFlagOpensStoreAndFinishesLaterOnlyCloses() {
        activity.RateUI();
        // The negative button only closes the dialog: no flag, no store and no finish.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(rated());
        assertNull(started());
        assertFalse(activity.isFinishing());

        activity.RateUI();
        assertEquals("Rate", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // "Rate" stores the flag, opens the store page for the package and finishes the activity.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rated());
        assertEquals(Intent.ACTION_VIEW + " " + STORE, started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFromMenuOpensStoreWithoutFlag() {
        // The menu's rate entry opens the store but leaves the flag unset.
        activity.RateUI_menu();
        assertEquals(Intent.ACTION_VIEW + " " + STORE, started());
        assertFalse(rated());
    }

    @Test
    public void exitDialogMaybeLaterExitsRateNowRates() {
        activity.ExitUI();
        assertEquals("Maybe Later", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // On the exit dialog the positive button, "Maybe Later", sends the exit message to the
        // engine and does not rate.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(EXIT), logs("UnityPlayer"));
        assertFalse(rated());

        activity.ExitUI();
        assertEquals("Rate Now", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // "Rate Now" stores the flag and opens the store, but unlike RateUI it does not finish the
        // activity.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(rated());
        assertEquals(Intent.ACTION_VIEW + " " + STORE, started());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitTipsShowsAnInterstitialAndSharesOrQuits() {
        // Exit tips first shows slot 1 and then the dialog. Its positive button starts a chooser
        // and its negative button sends the exit message.
        activity.ExitTIPS_UI();
        assertEquals(List.of(SLOT1), shown());
        assertEquals("Exit Tips", shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.ExitTIPS_UI();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(EXIT), logs("UnityPlayer"));
    }

    @Test
    public void shareOffersTheStoreLinkThroughAChooser() {
        activity.shareUI();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain-text send whose text ends with a newline and the store's web
        // page for the package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Invite Friends", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\nhttps://play.google.com/store/apps/details?id=street.racing.champion"));
    }

    @Test
    public void moreGamesOpensThePublisherSearch() {
        // More games opens a store search for the publisher.
        activity.showmoregameUI();
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Example-Publisher", started());
    }

    @Test
    public void testMethodsToast() {
        // Each test method shows its own fixed toast text.
        activity.Test();
        assertEquals("-----------------", ShadowToast.getTextOfLatestToast());
        activity.Test2();
        assertEquals("--222222222222222222-", ShadowToast.getTextOfLatestToast());
    }
}
