/*
 * Builds a title-less dialog holding a vertical column of two tappable text rows: one opens the
 * consent settings dialog, the other sends the app's store link through the system share chooser.
 * The constructor creates the column and passes each row's label and click handler to addEntry,
 * which styles the row and appends it. It then sets the column as the content view, so the rows
 * appear in the order they were added.
 */
package shared.fitness.app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gdpr.ConsentSettingsDialog;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

/**
 * The header menu: the privacy settings, and sharing the app's store link.
 */
public class MenuDialog extends Dialog {
    public MenuDialog(final MainActivity activity) {
        super(activity);
        // requestWindowFeature has to run before the setContentView call at the end of the
        // constructor, because the platform rejects it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(MainActivity.backgroundColor);

        addEntry(activity, layout, R.string.gdpr_settings_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed first, so the consent dialog opens on its own and not on
                // top of the menu.
                dismiss();
                new ConsentSettingsDialog(activity).show();
            }
        });
        addEntry(activity, layout, R.string.dialog_levelup_share_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the chooser starts, so it is not left showing when
                // the user comes back.
                dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The link is the store details page plus this build's package name, so it follows
                // whatever application id the app is installed under.
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                // Wrapping the send intent in a chooser titled with app_header_sharelink makes the
                // system show the app picker every time.
                activity.startActivity(Intent.createChooser(shareIntent,
                        activity.getString(R.string.app_header_sharelink)));
            }
        });
        setContentView(layout);
    }

    private void addEntry(MainActivity activity, LinearLayout layout, int textRes, View.OnClickListener listener) {
        TextView entry = new TextView(activity);
        entry.setText(textRes);
        entry.setTextColor(MainActivity.translucentWhite);
        entry.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        // COMPLEX_UNIT_PX takes TabPager.labelTextSize as raw pixels, and the vertical padding is
        // half the side margin.
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.labelTextSize);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setPadding(TabPager.sideMargin, TabPager.sideMargin / 2, TabPager.sideMargin, TabPager.sideMargin / 2);
        entry.setOnClickListener(listener);
        layout.addView(entry);
    }
}
