import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirario.superapp.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the super app (its Application from the manifest, then the launcher) and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class SuperAppStart {

    @Test
    public void start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
