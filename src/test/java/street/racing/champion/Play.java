/*
 * Runs UnityPlayerActivity under Robolectric from a comma-separated script read from the "play"
 * system property, so a person can click through menus and dialogs from the command line. Each
 * step either invokes a public no-argument method of the activity through reflection or clicks the
 * button with that exact label on the alert dialog now showing. After launch and after every step,
 * report drains the main looper and prints only what is new since the previous report: dialogs,
 * started activities, toasts, and whether the activity is finishing. The two counters carry that
 * position from one report to the next.
 */
package street.racing.champion;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the part of the game's Unity scripts. Run it with
 * {@code mvn -q test -Dtest=Play -Dplay="UIMainMenu,UIEnterGame,ExitUI,Rate Now"}: a step that names
 * a public no-argument method of the activity calls it; any other step clicks the button of that
 * label on the dialog showing. After each step it prints what a player would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * Index in the shown-dialog list up to which report has already printed; it only grows, so
     * each dialog prints once.
     */
    private int dialogsSeen;
    /**
     * Number of toasts already printed, used the same way as dialogsSeen.
     */
    private int toastsSeen;

    @Test
    public void play() throws Exception {
        // Sends Log output to stdout, so the engine and ad log lines appear between the report
        // lines of the step that caused them.
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        report(activity);
        // If the property is unset, the only step is empty and is skipped, so only the launch
        // report prints.
        for (String step : System.getProperty("play", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            // Both lookups run before either action, and a matching method takes precedence over a
            // button with the same label.
            Method method = findMethod(step);
            Button button = findButton(step);
            if (method != null) method.invoke(activity);
            else if (button != null) button.performClick();
            else System.out.println("  neither a method of the activity nor a button on the dialog showing");
            report(activity);
        }
    }

    private static Method findMethod(String name) {
        try {
            // getMethod finds only public methods that take no parameters, inherited ones
            // included; a label such as "Rate Now" matches none and falls through to the button
            // lookup.
            return UnityPlayerActivity.class.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Button findButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a still-showing AlertDialog counts, so the labels of a dismissed dialog no longer
        // match.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            // The comparison is exact and case sensitive against the button's text.
            if (button != null && label.contentEquals(button.getText())) return button;
        }
        return null;
    }

    private void report(UnityPlayerActivity activity) {
        // Runs the work posted during the step, such as ad loads and dialog dismissals, before
        // anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        var dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            AlertDialog dialog = (AlertDialog) dialogs.get(dialogsSeen);
            StringBuilder buttons = new StringBuilder();
            // Buttons without text are left out, so a dialog with no buttons prints only its title
            // and message.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getText().length() > 0) buttons.append(" [").append(button.getText()).append("]");
            }
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage() + buttons);
        }
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // each start prints once.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // A chooser carries its target intent in EXTRA_INTENT; other intents have none and
            // print without the "over" part.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  activity started: " + intent.getAction() + " " + intent.getData()
                    + (inner == null ? "" : " over " + inner.getAction() + " " + inner.getType()
                    + " \"" + inner.getStringExtra(Intent.EXTRA_SUBJECT) + "\" \"" + inner.getStringExtra(Intent.EXTRA_TEXT) + "\""));
        }
        // Only the latest toast's text can be read, so if one step shows several toasts, that
        // latest text prints once for each of them.
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Once finish has been called this stays true, so the line repeats in every later report.
        if (activity.isFinishing()) System.out.println("  the activity is finishing");
    }
}
