package com.belritor.jump.ui.workout;

import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.belritor.jump.R;
import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;
import shared.fitness.app.dialogs.MenuDialog;
import app.levels.Level;
import app.profile.Profile;
import app.profile.ProfileStore;

import java.util.ArrayList;

/**
 * Header of the workout screen. It stacks a background image, a title, week/day and level texts,
 * goal and percent texts, a progress bar and a bar of seven page tiles, plus a video player of the
 * same size that replaces all of them while a video plays. It switches between three states: idle
 * (showIdleView), menu (showPage) and video (showCounterView).
 */
public class HeaderView extends RelativeLayout
{
	/**
	 * Translucent white, used for the empty progress track.
	 */
	private static final int highlightColor = Color.argb(50, 255, 255, 255);
	/**
	 * Mostly opaque dark tone behind the tile bar, so the background image shows through faintly.
	 */
	private static final int overlayColor = Color.argb(175, 35, 38, 40);
	private MainActivity activity;
	private RelativeLayout menuBar;
	private RelativeLayout progressContainer;
	private RelativeLayout progressTrack; 
	private RelativeLayout progressFill;
	private TextView percentText;
	private TextView goalText;
	private TextView titleText;
	private TextView weekDayText;
	private TextView levelText;
	private ImageView menuButton;
	private YouTubePlayerView videoPlayer;
	private ImageView background;
	private YouTubePlayer player;
	private ArrayList<RelativeLayout> tileLayouts;
	private ArrayList<ImageView> tileHighlights;



	public HeaderView(final MainActivity activity, int headerHeight)
	{
		super(activity);

		this.activity = activity;

		DisplayMetrics displayMetrics = 
				activity.getResources().getDisplayMetrics();

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = headerHeight; 

		// All sizes scale with the header height passed in, not with the screen height. For
		// example, a 400 px header gives a 100 px menu bar, a 48 px progress strip, 40 px title
		// text, 28 px body text and a 36 px menu button.
		int menuBarHeight = (int)(0.25 * (double)screenHeight);
		int progressContainerHeight = (int)(0.12 * (double)screenHeight);
		int titleTextHeight = (int)(0.10 * screenHeight);
		int textFontSize = (int)(0.07 * screenHeight);
		int menuButtonWidth = 
				(int)(0.09 * screenHeight);
		// The selection line is 5 % of the menu bar height, drawn at the bottom of each tile.
		int menuSelectionLineHeight = (int)(0.05 * (double)menuBarHeight);
		int progressBarHeight = (int)(0.125 * (double)progressContainerHeight);
		// Seven tiles share 90 % of the width, and the first tile gets a 5 % left margin, so the
		// row is centred. For example, on a 1080 px screen each tile is 138 px, the row is 966 px
		// and the left margin is 54 px.
		int imageViewWidth = (int)(screenWidth * 0.9f / 7.0f);
		int imageViewHeight = menuBarHeight;
		int imageWidth = (int)(0.55 * (double)menuBarHeight);
		int imageHeight = (int)(0.55 * (double)menuBarHeight);
		int densityProgressBarWidth = (int)(0.90 * (double)screenWidth);

		tileLayouts = 
				new ArrayList<RelativeLayout>(7);

		tileHighlights = 
				new ArrayList<ImageView>(7);

		RelativeLayout.LayoutParams layoutParams = new 
				RelativeLayout.LayoutParams(screenWidth, screenHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);



		setLayoutParams(layoutParams);

		background = new ImageView(activity);
		background.setId(101);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setImageResource(R.mipmap.headerbox);

		// Added first, so every later child draws on top of it.
		addView(background, new 
				RelativeLayout.LayoutParams(screenWidth, screenHeight));

		menuBar = new RelativeLayout(activity);
		menuBar.setId(102);
		menuBar.setBackgroundColor(overlayColor);

		layoutParams = new 
				RelativeLayout.LayoutParams(screenWidth, menuBarHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		addView(menuBar, layoutParams);

		progressContainer = new 
				RelativeLayout(activity);
		progressContainer.setId(103);
		progressContainer.setBackgroundColor(Color.TRANSPARENT);


		layoutParams = new 
				RelativeLayout.LayoutParams(screenWidth, progressContainerHeight);

		// The progress strip sits directly above the menu bar. The goal and percent texts sit
		// above the strip, so these rules depend on IDs set before addView.
		layoutParams.addRule(RelativeLayout.ABOVE, menuBar.getId());

		addView(progressContainer, layoutParams);


		progressTrack = new RelativeLayout(activity);
		progressTrack.setId(104);
		progressTrack.setBackgroundColor(highlightColor);


		layoutParams = new 
				RelativeLayout.LayoutParams(densityProgressBarWidth, 
						progressBarHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressContainer.addView(progressTrack, layoutParams);

		progressFill = new RelativeLayout(activity);
		progressFill.setId(105);
		progressFill.setBackgroundColor(MainActivity.accentColor);


		layoutParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						progressBarHeight);

		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Matches the 5 % left margin of the track, which is itself 90 % wide and centred, so the
		// fill starts at the track's left edge.
		layoutParams.leftMargin = (int)(0.05 * (double)screenWidth);
		layoutParams.rightMargin = (int)(0.05 * (double)screenWidth);


		progressContainer.addView(progressFill, layoutParams);

		percentText = new 
				TextView (activity);
		percentText.setId(106);
		percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
		percentText.setTypeface(FontWeight.REGULAR.getTypeface(activity));
		percentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		percentText.setTextColor(MainActivity.textColor);
		

		layoutParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ABOVE, progressContainer.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layoutParams.rightMargin = (int)(0.05 * (double)screenWidth);

		addView(percentText, layoutParams);

		goalText = new 
				TextView (activity);
		goalText.setId(107);
		goalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
		goalText.setTypeface(FontWeight.REGULAR.getTypeface(activity));
		goalText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		goalText.setTextColor(MainActivity.textColor);
	

		layoutParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ABOVE, progressContainer.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		layoutParams.leftMargin = (int)(0.05 * (double)screenWidth);


		addView(goalText, layoutParams);


		titleText = new 
				TextView (activity);
		titleText.setId(108);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextHeight);
		titleText.setTypeface(FontWeight.BOLD.getTypeface(activity));
		titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleText.setTextColor(MainActivity.accentColor);
		titleText.setText(R.string.app_header_title);


		layoutParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		layoutParams.leftMargin = (int)(0.05 * (double)screenWidth);
		layoutParams.topMargin = (int)(0.05 * (double)screenWidth);


		addView(titleText, layoutParams);


		weekDayText = new TextView(activity);
		weekDayText.setId(109);
		weekDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
		weekDayText.setTypeface(FontWeight.REGULAR.getTypeface(activity));
		weekDayText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		weekDayText.setTextColor(MainActivity.textColor);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);

		layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
		// Fills the vertical space between the title and the goal text. The text is centred within
		// it by its gravity.
		layoutParams.addRule(RelativeLayout.ABOVE, goalText.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		layoutParams.leftMargin = (int)(0.05 * (double)screenWidth);

		addView(weekDayText, layoutParams);


		levelText = new TextView(activity);
		levelText.setId(110);
		levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
		levelText.setTypeface(FontWeight.REGULAR.getTypeface(activity));
		levelText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		levelText.setTextColor(MainActivity.textColor);


		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);

		// Mirrors weekDayText on the right side, between the title and the goal text.
		layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
		layoutParams.addRule(RelativeLayout.ABOVE, goalText.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layoutParams.rightMargin = (int)(0.05 * (double)screenWidth);


		addView(levelText, layoutParams);

		// Either opens the menu dialog or shares the store link
		menuButton = new ImageView(activity);
		menuButton.setAlpha(0.9f);
		menuButton.setId(111);
		menuButton.setScaleType(ImageView.ScaleType.FIT_XY);

		// The icon is chosen once, at construction. The click handler reads the preference again
		// on each tap, so the action can change while the icon stays the same.
		if(AppPrefs.isMenuEnabled(activity))
		{
			menuButton.setImageResource(R.mipmap.btnmenu);
		}

		else
		{
			menuButton.setImageResource(R.mipmap.btnshare);
		}

		layoutParams = new RelativeLayout.LayoutParams(
				menuButtonWidth, 
				menuButtonWidth);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layoutParams.rightMargin = (int)(0.05 * (double)screenWidth);
		// The top margin scales with the header height, while the right margin scales with the
		// screen width.
		layoutParams.topMargin = (int)(0.11 * (double)screenHeight);

		addView(menuButton, layoutParams);

		menuButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// When the menu is disabled, this shares a Play Store link to this app's package
				// through the system chooser instead.
				if(AppPrefs.isMenuEnabled(activity))
				{
					new MenuDialog(activity).show();
				}

				else
				{
					String shareTitle = 
							activity
							.getResources()
							.getString(R.string.app_header_sharelink);

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, 
							"https://play.google.com/store/apps/details?id="+activity.getPackageName());
					activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
				}
			}
		});

		RelativeLayout element2 = new RelativeLayout(activity);
		element2.setId(112);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.leftMargin = (int)(0.05 * (double)screenWidth);

		menuBar.addView(element2, layoutParams);

		ImageView imageView = new ImageView(activity);
		imageView.setId(113);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.mipmap.btnworkout);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


		element2.addView(imageView, layoutParams);

		element2.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Tile taps are ignored while the profile screen or an overlay is shown. Otherwise
				// the page with the tile's index is selected and its line is highlighted.
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(0);
					highlightTile(0);
				}
			}
		});

		ImageView tile1highlight = new ImageView(activity);
		tile1highlight.setId(114);
		tile1highlight.setBackgroundColor(MainActivity.accentColor);
		tile1highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element2.addView(tile1highlight, layoutParams);

		tileHighlights.add(tile1highlight);

		tileLayouts.add(element2);

		RelativeLayout element3 = new RelativeLayout(activity);
		element3.setId(115);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, element2.getId());

		menuBar.addView(element3, layoutParams);

		ImageView imageView1 = new ImageView(activity);
		imageView1.setId(116);
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView1.setImageResource(R.mipmap.btngoal);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


		element3.addView(imageView1, layoutParams);

		element3.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(1);
					highlightTile(1);
				}
			}
		});

		ImageView tile2highlight = new ImageView(activity);
		tile2highlight.setId(117);
		tile2highlight.setBackgroundColor(MainActivity.accentColor);
		tile2highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element3.addView(tile2highlight, layoutParams);

		tileHighlights.add(tile2highlight);

		tileLayouts.add(element3);

		RelativeLayout element4 = new RelativeLayout(activity);
		element4.setId(118);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, element3.getId());

		menuBar.addView(element4, layoutParams);

		ImageView imageView2 = new ImageView(activity);
		imageView2.setId(119);
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView2.setImageResource(R.mipmap.btnstats);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		element4.addView(imageView2, layoutParams);

		element4.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(2);
					highlightTile(2);
				}
			}
		});

		ImageView tile3highlight = new ImageView(activity);
		tile3highlight.setId(120);
		tile3highlight.setBackgroundColor(MainActivity.accentColor);
		tile3highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element4.addView(tile3highlight, layoutParams);

		tileHighlights.add(tile3highlight);

		tileLayouts.add(element4);

		RelativeLayout element5 = new RelativeLayout(activity);
		element5.setId(121);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, element4.getId());

		menuBar.addView(element5, layoutParams);

		ImageView imageView3 = new ImageView(activity);
		imageView3.setId(122);
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView3.setImageResource(R.mipmap.btnleaderboard);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		element5.addView(imageView3, layoutParams);

		element5.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(3);
					highlightTile(3);
				}

			}
		});

		ImageView tile4highlight = new ImageView(activity);
		tile4highlight.setId(123);
		tile4highlight.setBackgroundColor(MainActivity.accentColor);
		tile4highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element5.addView(tile4highlight, layoutParams);

		tileHighlights.add(tile4highlight);

		tileLayouts.add(element5);

		RelativeLayout element6 = new RelativeLayout(activity);
		element6.setId(124);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, element5.getId());

		menuBar.addView(element6, layoutParams);

		ImageView imageView4 = new ImageView(activity);
		imageView4.setId(125);
		imageView4.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView4.setImageResource(R.mipmap.btn_notification);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		element6.addView(imageView4, layoutParams);

		element6.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(4);
					highlightTile(4);
				}
			}
		});

		ImageView tile5highlight = new ImageView(activity);
		tile5highlight.setId(126);
		tile5highlight.setBackgroundColor(MainActivity.accentColor);
		tile5highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element6.addView(tile5highlight, layoutParams);

		tileHighlights.add(tile5highlight);

		tileLayouts.add(element6);

		RelativeLayout element7 = new RelativeLayout(activity);
		element7.setId(127);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, element6.getId());

		menuBar.addView(element7, layoutParams);


		ImageView imageView5 = new ImageView(activity);
		imageView5.setId(128);
		imageView5.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView5.setImageResource(R.mipmap.btnclear);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		element7.addView(imageView5, layoutParams);

		element7.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(5);
					highlightTile(5);
				}
			}
		});

		ImageView tile6highlight = new ImageView(activity);
		tile6highlight.setId(129);
		tile6highlight.setBackgroundColor(MainActivity.accentColor);
		tile6highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element7.addView(tile6highlight, layoutParams);

		tileHighlights.add(tile6highlight);

		tileLayouts.add(element7);

		RelativeLayout element8 = new RelativeLayout(activity);
		element8.setId(130);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, element7.getId());

		menuBar.addView(element8, layoutParams);

		ImageView imageView6 = new ImageView(activity);
		imageView6.setId(131);
		imageView6.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView6.setImageResource(R.mipmap.btnmoreapps);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		element8.addView(imageView6, layoutParams);

		element8.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(6);
					highlightTile(6);
				}
			}
		});

		ImageView tile7highlight = new ImageView(activity);
		tile7highlight.setId(132);
		tile7highlight.setBackgroundColor(MainActivity.accentColor);
		tile7highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		element8.addView(tile7highlight, layoutParams);

		tileHighlights.add(tile7highlight);

		tileLayouts.add(element8);

		videoPlayer = new YouTubePlayerView(activity);
		videoPlayer.setId(133);
		videoPlayer.setBackgroundColor(Color.BLACK);
		videoPlayer.setVisibility(View.GONE);

		// Added last, so at full header size it covers every other child when visible.
		addView(videoPlayer, new RelativeLayout.LayoutParams(
				screenWidth, screenHeight));

		videoPlayer.setEnableAutomaticInitialization(true);
		videoPlayer.enableBackgroundPlayback(false);
		videoPlayer.getPlayerUiController().showFullscreenButton(false);

		// Keeps the player once it is ready
		videoPlayer.addYouTubePlayerListener(new AbstractYouTubePlayerListener()
		{
			@Override
			public void onReady(YouTubePlayer youTubePlayer)
			{
				// Kept so that showCounterView, showIdleView and showPage can use the player
				// once it exists.
				HeaderView.this.player = youTubePlayer;
			}
		});

		activity.getLifecycle()
		.addObserver(videoPlayer);

	}
	


	private void updateLevelText()
	{
		Profile profile = 
				ProfileStore.getCurrent();

		int userLevel =
				AppPrefs.getLevel(activity, profile.getProfileId());

		String levelString = 
				activity
				.getResources()
				.getString(R.string.lbl_level);

		levelString += 
				" " 
						+ AppPrefs.getLevel(activity, profile.getProfileId()) 
						+ "\n";

		// The level number also picks the level name shown on the second line.
		Level level = 
				Level.fromNumber(userLevel);

		levelString += activity.getResources().getString(level.getTitleRes());

		levelText.setText(levelString);

		this.invalidate();

	}

	private void updateGoalProgress()
	{
		Profile p = ProfileStore.getCurrent();

		int result = AppPrefs.getProgress(activity, p.getProfileId());

		// Rounds to the nearest whole percent. For example, 7 of a goal of 8 gives 87.5, shown as
		// 88. 199 of 200 gives 99.5, which rounds to 100 and is then lowered to 99 below. Results
		// above the goal are capped at 100 first.
		int percent = 
				(int)Math.round(((result * 1.0) / ((double)p.getGoal())) * 100);

		if(percent > 100)
		{
			percent = 100;
		}

		// Not reached yet, so never show a full 100 %
		if(result < p.getGoal())
		{
			if(percent == 100)
			{
				percent = 99;
			}
		}

		String goal = 
				activity
				.getResources().getString(R.string.app_header_goal);    

		// The goal is shown as a raw number after the label, while the percentage goes into
		// percentText.
		goal += ": " + p.getGoal();

		goalText.setText(goal);

		percentText.setText(percent + " %");

		DisplayMetrics displayMetrics = 
				this.getResources().getDisplayMetrics();

		int screenWidth = displayMetrics.widthPixels;

		int wid = (int)(0.9 * (double)screenWidth);

		// Pixels per percent across 90 % of the screen width. For example, a 1080 px screen gives
		// wid 972 and steps 9.72, so 50 % sets a minimum width of 486 px. The fill is WRAP_CONTENT
		// with no children, so this minimum width is what sets its drawn length.
		float steps = ((float)wid / (float)100);

		progressFill.setMinimumWidth((int)(steps * (float)percent));

		this.invalidate();			

	}

	private void updateWeekDayText()
	{
		Profile profile = 
				ProfileStore.getCurrent();

		String week = activity.getResources().getString(R.string.app_header_week); 
		week += ": " + AppPrefs.getWeek(activity, profile.getProfileId());
		String day = activity.getResources().getString(R.string.app_header_day);
		day += ": " + AppPrefs.getDay(activity, profile.getProfileId());
		weekDayText.setText(week + "\n" + day);
		this.invalidate();
	}

	public void showIdleView()
	{
		// player stays null until the ready callback set in the constructor has run, so a pause
		// cannot be attempted before then.
		if(player != null)
		{
			// Any failure from the player is swallowed, so the header still switches to the idle
			// layout.
			try 
			{
				player.pause();
			}

			catch(Throwable exc)
			{
			}
		}

		background.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE); 
		// The idle state shows only the background, title, menu button and tiles. Stats and the
		// progress bar stay hidden, and no tile is highlighted.
		goalText.setVisibility(View.GONE);
		percentText.setVisibility(View.GONE);
		weekDayText.setVisibility(View.GONE);
		levelText.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		progressFill.setVisibility(View.GONE);
		progressTrack.setVisibility(View.GONE);
		menuBar.setVisibility(View.VISIBLE);

		// Assumes exactly seven tiles and seven highlights. The constructor adds them in order, so
		// index i here is the tile that selects page i.
		for(int index = 0; index < 7; index++)
		{
			this.tileLayouts.get(index).setVisibility(View.VISIBLE);
			this.tileHighlights.get(index).setVisibility(View.GONE);
		}

		videoPlayer.setVisibility(View.GONE);

		this.invalidate();
	}

	public void highlightTile(int pos)
	{
		// A pos outside 0..6 matches no index, so every highlight line is hidden.
		for(int index = 0; index < this.tileHighlights.size(); index++)
		{
			ImageView iv = this.tileHighlights.get(index);

			if(index == pos)
			{
				iv.setVisibility(View.VISIBLE);
			}

			else
			{
				iv.setVisibility(View.GONE);
			}
		}

		this.invalidate();
	}

	public void showCounterView()
	{
		// Everything except the video player is hidden.
		background.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE); 
		goalText.setVisibility(View.GONE);
		percentText.setVisibility(View.GONE);
		weekDayText.setVisibility(View.GONE);
		levelText.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
		progressContainer.setVisibility(View.GONE);
		progressFill.setVisibility(View.GONE);
		progressTrack.setVisibility(View.GONE);
		menuBar.setVisibility(View.GONE);

		for(int index = 0; index < 7; index++)
		{
			this.tileLayouts.get(index).setVisibility(View.GONE);
			this.tileHighlights.get(index).setVisibility(View.GONE);
		}

		videoPlayer.setVisibility(View.VISIBLE);

		this.invalidate();

		// If the player is not ready yet, the video view is shown but nothing is loaded, and
		// nothing retries later.
		if(player != null)
		{
			// The video id depends on the app locale
			String assetId = ("EN".equals(activity.getString(R.string.locale)) ? "wRlRy8iOZqE" : "BHFLW1dF--U");

			player.loadVideo(assetId, 0.0f);
		}
	}

	public void showPage(int pos)
	{
		// Same guard as in showIdleView. The menu layout is applied even if the player call fails.
		if(player != null)
		{
			try 
			{
				player.pause();
			}

			catch(Throwable exc)
			{
			}
		}

		background.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE); 
		goalText.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.VISIBLE);
		weekDayText.setVisibility(View.VISIBLE);
		levelText.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.VISIBLE);
		progressFill.setVisibility(View.VISIBLE);
		progressTrack.setVisibility(View.VISIBLE);
		menuBar.setVisibility(View.VISIBLE);

		for(int index = 0; index < 7; index++)
		{
			this.tileLayouts.get(index).setVisibility(View.VISIBLE);
			// Every highlight is made visible here, and highlightTile below then hides all but the
			// one at pos. Keep that call after this loop, or all seven lines stay lit.
			this.tileHighlights.get(index).setVisibility(View.VISIBLE);
		}

		videoPlayer.setVisibility(View.GONE);

		highlightTile(pos);

		this.invalidate();
	}

	/**
	 * Rebuilds the week/day, level and goal texts from the current profile. Each update reads its
	 * own values, so their order does not matter.
	 */
	public void refresh()
	{
		updateWeekDayText();
		updateLevelText();
		updateGoalProgress();
	}
}
