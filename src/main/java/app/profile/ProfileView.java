/*
 * Builds a full-screen Android panel that lists the profiles from ProfileStore and lets the user
 * pick one and continue. A title sits at the top, the profile list fills the middle, and a bottom
 * holder carries two control sets. refresh() shows only one set, chosen by AppPrefs.isProVersion:
 * Pro, Continue and a hint message without pro, or Confirm plus new, rename and delete with pro.
 * The profiles list and selectedIndex are shared by the adapter, the click handlers and the dialog
 * callbacks. After every store change the list is reloaded with ProfileStore.getAll and the
 * adapter is notified so the rows redraw.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.PurchaseDialog;
import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import com.belritor.jump.ui.workout.TabPager;

import java.util.ArrayList;

public class ProfileView extends RelativeLayout
{
    /**
     * White at alpha 75 of 255, about 29% opacity. It marks unselected rows and greys out rename
     * and delete while a default profile is selected.
     */
    private static final int dimmedTextColor = Color.argb(75, 255, 255, 255);

    private MainActivity activity;
    private ArrayList<Profile> profiles;

    /**
     * Position in profiles of the highlighted row. getView colours that row, and Continue and
     * Confirm pass profiles.get(selectedIndex) to ProfileStore.setCurrent, so it must stay inside
     * the list's bounds after every reload.
     */
    private int selectedIndex;

    private TextView titleView;
    private int spacing;

    //main controls
    private Button proButton;
    private Button continueButton;
    private TextView messageView;

    //edit controls
    private TextView newProfileView;
    private TextView renameView;
    private TextView deleteView;
    private Button confirmButton;

    //list of profiles
    private ListView profileList;
    private ProfileAdapter adapter;

    public ProfileView(final MainActivity activity)
    {
        super(activity);
        this.activity = activity;

        // This first load is replaced by the refresh(true) call at the end of the constructor,
        // which also sets the initial selection.
        this.profiles = ProfileStore.getAll(activity);
        this.selectedIndex = 0;

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        // The title view is 2.3 times the title text size tall, and its text is bottom-aligned
        // inside that height.
        int titleHeight = (int) ((TabPager.titleTextSize * 2.3));

        this.spacing = (int) (1.5 * TabPager.sideMargin);
        // Each button row spends three gaps: a left margin, a right margin and the space between
        // the buttons. With a 1080 px screen and a spacing of 30, each of the two main buttons is
        // (1080 - 90) * .5 = 495, leaving a 30 px middle gap. Each of the three action buttons is
        // 990 / 3 = 330, leaving two 15 px gaps.
        int buttonSeparation = spacing;

        //2 main buttons (Pro, continue)
        int twoButtonWidth = (int) ((screenWidth - buttonSeparation * 3) * .5);
        //3 secondary buttons (new, rename, delete)
        int threeButtonWidth = (int) ((screenWidth - buttonSeparation * 3f) / 3);
        // Buttons are 6.5% of the screen height, so a 1920 px screen gives 124 px.
        int buttonHeight = (int) (screenHeight * .065);
        int messageWidth = (int) (screenWidth - spacing * 2.2);

        String proText = activity.getString(R.string.btn_pro);
        String continueText = activity.getString(R.string.btn_continue);
        //use the longest text to find the best font size
        String longestMainText = (proText.length() > continueText.length()) ? proText : continueText;
        // One size is shared by Pro, Continue and Confirm. It is fitted to the upper-cased longer
        // label in the regular typeface, within 55% of the button height and 80% of its width.
        float twoMainButtonTextSize = activity.fitTextSize(longestMainText.toUpperCase(), buttonHeight * .55f, twoButtonWidth * .8f, FontWeight.REGULAR.getTypeface(activity));
        float messageTextSize = activity.fitTextSize(activity.getString(R.string.tab_profile_msg), buttonHeight, messageWidth);

        String newProfileText = activity.getString(R.string.btn_new_profile);
        String renameProfileText = activity.getString(R.string.btn_rename_profile);
        String deleteProfileText = activity.getString(R.string.btn_delete_profile);
        String longestText = (newProfileText.length() > renameProfileText.length()) ? newProfileText : renameProfileText;
        // After this step, longestText holds whichever of the three action labels has the most
        // characters.
        longestText = (longestText.length() > deleteProfileText.length()) ? longestText : deleteProfileText;
        float threeActionTextSize = activity.fitTextSize(longestText, buttonHeight, threeButtonWidth * .95f);
        // The action size is capped at the title text size, so the action labels are never larger
        // than the title.
        threeActionTextSize = (threeActionTextSize > TabPager.titleTextSize) ? TabPager.titleTextSize : threeActionTextSize;

        //title
        titleView = new TextView(activity);
        // Explicit ids are needed because RelativeLayout rules such as ABOVE and BELOW refer to
        // siblings by getId(). The ids used here (10, 50, 51, 52, 53, 60, 80–83) must stay
        // distinct.
        titleView.setId(10);
        titleView.setTextColor(MainActivity.highlightColor);
        titleView.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabPager.titleTextSize);
        titleView.setText(R.string.tab_profile_title);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(titleView, lp);

        //view containing main controls at the bottom (Pro, Continue)
        RelativeLayout mainControlHolder = new RelativeLayout(activity);
        mainControlHolder.setId(60);
        // The holder is tall enough for two rows of buttons plus one gap: the action row and the
        // bottom button row.
        lp = new LayoutParams(screenWidth, buttonHeight + buttonHeight + buttonSeparation);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (1.5 * buttonSeparation);
        addView(mainControlHolder, lp);

        //PRO
        proButton = new Button(activity);
        proButton.setId(51);
        proButton.setPadding(0, 0, 0, 0);
        proButton.setBackgroundResource(R.drawable.btnpro);
        proButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoMainButtonTextSize);
        proButton.setText(proText);
        proButton.setTypeface(FontWeight.REGULAR.getTypeface(activity));
        proButton.setTextColor(MainActivity.translucentWhite);
        proButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pro opens the purchase dialog; nothing in this view changes.
                PurchaseDialog dlg = new PurchaseDialog(activity);
                dlg.show();
            }
        });
        lp = new LayoutParams(twoButtonWidth, buttonHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.leftMargin = spacing;
        mainControlHolder.addView(proButton, lp);

        //continue button
        continueButton = new Button(activity);
        continueButton.setId(52);
        continueButton.setPadding(0, 0, 0, 0);
        continueButton.setBackgroundResource(R.drawable.buttonbg);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoMainButtonTextSize);
        continueButton.setText(continueText);
        continueButton.setTypeface(FontWeight.REGULAR.getTypeface(activity));
        continueButton.setTextColor(MainActivity.translucentWhite);
        continueButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The highlighted profile becomes the current one before the activity moves on, so
                // later screens see this choice.
                ProfileStore.setCurrent(profiles.get(selectedIndex));
                activity.advanceLevel();
            }
        });
        lp = new LayoutParams(twoButtonWidth, buttonHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.rightMargin = spacing;
        mainControlHolder.addView(continueButton, lp);

        //confirm button
        confirmButton = new Button(activity);
        confirmButton.setId(53);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setBackgroundResource(R.drawable.buttonbg);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoMainButtonTextSize);
        // Confirm is the edit-mode counterpart of Continue. It uses the same label and the same
        // action, but is centred because it has no Pro button beside it.
        confirmButton.setText(continueText);//same text as Continue button
        confirmButton.setTypeface(FontWeight.REGULAR.getTypeface(activity));
        confirmButton.setTextColor(MainActivity.translucentWhite);
        confirmButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ProfileStore.setCurrent(profiles.get(selectedIndex));
                activity.advanceLevel();
            }
        });
        lp = new LayoutParams(twoButtonWidth, buttonHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainControlHolder.addView(confirmButton, lp);

        //select profile text
        messageView = new TextView(activity);
        messageView.setId(80);
        messageView.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        messageView.setTextColor(MainActivity.translucentWhite);
        messageView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        messageView.setText(R.string.tab_profile_msg);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        lp = new LayoutParams(messageWidth, buttonHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hint sits above the Continue button inside the same holder, filling the row that the
        // action buttons use in edit mode.
        lp.addRule(RelativeLayout.ABOVE, continueButton.getId());
        mainControlHolder.addView(messageView, lp);

        //create a new profile
        newProfileView = new TextView(activity);
        newProfileView.setId(81);
        newProfileView.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        newProfileView.setTextColor(MainActivity.highlightColor);
        newProfileView.setGravity(Gravity.CENTER);
        newProfileView.setText(newProfileText);
        newProfileView.setTextSize(TypedValue.COMPLEX_UNIT_PX, threeActionTextSize);
        newProfileView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ProfileEditDialog dlg = new ProfileEditDialog(activity, ProfileView.this, true, null);
                dlg.show();
            }
        });
        lp = new LayoutParams(threeButtonWidth, buttonHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ABOVE, confirmButton.getId());
        // The chained assignment gives this button the same value for its bottom and left margins.
        lp.bottomMargin = lp.leftMargin = spacing;
        mainControlHolder.addView(newProfileView, lp);

        //rename existing profile
        renameView = new TextView(activity);
        renameView.setId(82);
        renameView.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        renameView.setTextColor(MainActivity.highlightColor);
        renameView.setGravity(Gravity.CENTER);
        renameView.setText(renameProfileText);
        renameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, threeActionTextSize);
        renameView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Profile currentProfile = adapter.getItem(selectedIndex);
                // Default profiles cannot be renamed, so a toast is shown instead of the edit
                // dialog.
                if (!currentProfile.isDefault())
                {
                    ProfileEditDialog dlg = new ProfileEditDialog(activity, ProfileView.this, false, currentProfile);
                    dlg.show();
                }
                else
                {
                    activity.showToast(R.string.msg_edit_default);
                }
            }
        });
        lp = new LayoutParams(threeButtonWidth, buttonHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ABOVE, confirmButton.getId());
        lp.bottomMargin = spacing;
        mainControlHolder.addView(renameView, lp);

        //delete existing profile
        deleteView = new TextView(activity);
        deleteView.setId(83);
        deleteView.setTypeface(FontWeight.LIGHT.getTypeface(activity));
        deleteView.setTextColor(MainActivity.highlightColor);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setText(deleteProfileText);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, threeActionTextSize);
        deleteView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Default profiles cannot be deleted. Any other profile goes through the
                // confirmation dialog in deleteSelectedProfile.
                if (!adapter.getItem(selectedIndex).isDefault())
                {
                    deleteSelectedProfile();
                }
                else
                {
                    activity.showToast(R.string.msg_delete_default);
                }
            }
        });
        lp = new LayoutParams(threeButtonWidth, buttonHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ABOVE, confirmButton.getId());
        lp.bottomMargin = lp.rightMargin = spacing;
        mainControlHolder.addView(deleteView, lp);

        //placed just before the main controls and after the title
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        lp.addRule(RelativeLayout.ABOVE, mainControlHolder.getId());
        // The list fills the space between the title and the bottom holder, with small margins
        // above and below.
        lp.setMargins(0, spacing / 2, 0, spacing / 3);
        //list of profiles
        this.profileList = new ListView(activity);
        profileList.setId(50);
        profileList.setDivider(null);
        profileList.setDividerHeight(0);
        this.adapter = new ProfileAdapter();
        profileList.setAdapter(adapter);
        profileList.setLayoutParams(lp);
        profileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//single selection
        // The empty selector hides the platform highlight; selection is shown only by the text
        // colour set in getView.
        profileList.setSelector(new StateListDrawable());//remove focus highlight
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping the row that is already selected does nothing.
                if (position == selectedIndex)
                {
                    return ;
                }
                // Only the pro version may change the selection. Without it the selection stays
                // where refresh put it, and the hint message is shown as a toast.
                if (AppPrefs.isProVersion(activity))//is editing enabled ?
                {
                    selectedIndex = position;
                    boolean selectedIsDefault = profiles.get(selectedIndex).isDefault();
                    //rename & delete become unusable for the default profile
                    renameView.setTextColor(selectedIsDefault ? dimmedTextColor : MainActivity.highlightColor);
                    deleteView.setTextColor(selectedIsDefault ? dimmedTextColor : MainActivity.highlightColor);
                    // Notifying the adapter makes getView recolour the old and new rows.
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    activity.showToast(R.string.tab_profile_msg);
                }
            }
        });
        addView(profileList, lp);
        //refresh views
        refresh(true);
    }

    /**
     * Shows the non-pro set (Pro, Continue, hint) and hides the edit set. The adapter is notified
     * so the row colours match the current selectedIndex.
     */
    private void showMainControls()
    {
        proButton.setVisibility(VISIBLE);
        continueButton.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);

        confirmButton.setVisibility(GONE);
        newProfileView.setVisibility(GONE);
        renameView.setVisibility(GONE);
        deleteView.setVisibility(GONE);

        adapter.notifyDataSetChanged();
        invalidate();
    }

    /**
     * Shows the pro set (Confirm, new, rename, delete) and dims rename and delete if the selected
     * profile is a default. It reads profiles.get(selectedIndex), so selectedIndex must be valid
     * before this is called.
     */
    private void showEditControls()
    {
        boolean currentIsDefault = profiles.get(selectedIndex).isDefault();

        proButton.setVisibility(GONE);
        continueButton.setVisibility(GONE);
        messageView.setVisibility(GONE);

        confirmButton.setVisibility(VISIBLE);
        newProfileView.setVisibility(VISIBLE);
        renameView.setVisibility(VISIBLE);
        deleteView.setVisibility(VISIBLE);

        renameView.setTextColor(currentIsDefault ? dimmedTextColor : MainActivity.highlightColor);
        deleteView.setTextColor(currentIsDefault ? dimmedTextColor : MainActivity.highlightColor);

        adapter.notifyDataSetChanged();
        invalidate();
    }

    /**
     * Asks for confirmation before removing the selected profile. Rename and delete both check
     * isDefault before reaching this method.
     */
    void deleteSelectedProfile()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dlg_delete_title);
        builder.setMessage(R.string.dlg_delete_msg);
        builder.setPositiveButton(R.string.btn_delete_profile, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //delete selected profile
                Profile currentProfile = profiles.get(selectedIndex);
                ProfileStore.removeProfile(activity, currentProfile);

                // The selection moves one row up; for example, deleting the profile at row 2
                // selects row 1.
                selectedIndex--;

                Profile nextSelectedProfile = profiles.get(selectedIndex);
                //rename & delete become unusable for the default profile
                renameView.setTextColor(nextSelectedProfile.isDefault() ? dimmedTextColor : MainActivity.highlightColor);
                deleteView.setTextColor(nextSelectedProfile.isDefault() ? dimmedTextColor : MainActivity.highlightColor);

                //refresh list of profiles
                profiles = ProfileStore.getAll(activity);
                adapter.notifyDataSetChanged();

                //close the dialog
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        // Because the dialog is not cancelable, the back key and outside taps do not dismiss it;
        // only its two buttons do.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Persists an edited profile and reloads the list. selectedIndex is left as it was, so the
     * same row stays highlighted.
     */
    void saveProfile(Profile profile)
    {
        ProfileStore.updateProfile(activity, profile);

        //refresh list of profiles
        profiles = ProfileStore.getAll(activity);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates a profile in the store, reloads, and selects the last entry, treating it as the new
     * one. For example, with 3 profiles before, the list holds 4 afterwards and selectedIndex
     * becomes 3.
     */
    void createProfile(String newName, int newGoal)
    {
        ProfileStore.createProfile(activity, newName, newGoal);

        //refresh list of profiles
        profiles = ProfileStore.getAll(activity);
        //select last created profile
        selectedIndex = profiles.size() - 1;
        //rename & delete follow the new selection; this also refreshes the list
        showEditControls();

        //smooth scroll to the last created profile
        profileList.smoothScrollToPosition(selectedIndex);
    }

    /**
     * Reloads the profiles and picks the selection, then shows the control set that matches the
     * pro flag. With true, row 0 is selected and stored as current, which needs a non-empty list.
     * With false, the row whose id equals the current profile's id is selected.
     */
    public void refresh(boolean selectFirstProfile)
    {
        profiles = ProfileStore.getAll(activity);

        if (selectFirstProfile)
        {
            selectedIndex = 0;
            ProfileStore.setCurrent(profiles.get(selectedIndex));
        }
        else
        {
            int currentProfileId = ProfileStore.getCurrent().getProfileId();
            for (int i = 0; i < profiles.size(); i++)
            {
                // The loop does not stop at the first match, so if ids repeat the last matching
                // row wins. If no row matches, selectedIndex keeps its previous value.
                if (profiles.get(i).getProfileId() == currentProfileId)
                {
                    selectedIndex = i;
                }
            }
        }
        if (!AppPrefs.isProVersion(activity))//is editing disabled ?
        {
            showMainControls();
        }
        else
        {
            showEditControls();
        }
    }

    /**
     * Reads the outer profiles field on every call, so reassigning that field and calling
     * notifyDataSetChanged is enough to show a reloaded list.
     */
    private class ProfileAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return profiles.size();
        }

        @Override
        public Profile getItem(int position)
        {
            return profiles.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled row view is reused, and the row layout is inflated only when none is
            // supplied.
            if (convertView == null)
            {
                LayoutInflater li = LayoutInflater.from(activity);
                convertView = li.inflate(R.layout.profile_list_row, null);
            }
            Profile profile = getItem(position);

            TextView profileNameView = convertView.findViewById(R.id.profileName);
            // The selected row is drawn in translucent white and every other row in the dimmed
            // colour; this is the only visual mark of the selection.
            profileNameView.setTextColor((selectedIndex == position) ? MainActivity.translucentWhite : dimmedTextColor);
            Typeface typeface = FontWeight.LIGHT.getTypeface(activity);
            profileNameView.setTypeface(typeface);
            profileNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            profileNameView.setText(profile.getName());

            return convertView;
        }
    }
}
