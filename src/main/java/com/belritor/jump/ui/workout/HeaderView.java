/*
 * Builds the whole workout header in code, sizing each child as a fraction of the header height or
 * the screen width, and afterwards only switches child visibility between the three states named
 * in the class comment. A tap on a tile calls the activity's selectPage and then marks that tile,
 * while showPage does the same marking when the activity drives the switch. The texts and the
 * progress fill are filled only by refresh, which reads the current profile from ProfileStore and
 * its saved week, day, level and progress from AppPrefs. The player reference arrives later
 * through the onReady listener, so the show methods use it only once it is non-null.
 */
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
	 * Translucent white (alpha 50 of 255) used for the unfilled progress track, so the
	 * accent-coloured fill stands out against it.
	 */
	private static final int highlightColor = Color.argb(50, 255, 255, 255);
	/**
	 * Mostly opaque dark grey (alpha 175) behind the tile bar, which keeps the icons readable over
	 * the background image.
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
	/**
	 * Null until the player view reports onReady, so every use in this class checks for null
	 * first.
	 */
	private YouTubePlayer player;
	/**
	 * Index i holds the tile whose click calls selectPage(i), in order tile1 to tile7; the loops
	 * in the show methods assume exactly seven entries.
	 */
	private ArrayList<RelativeLayout> tileLayouts;
	/**
	 * Same indexing as tileLayouts; each entry is the thin accent line at the bottom of one tile,
	 * which highlightTile shows or hides.
	 */
	private ArrayList<ImageView> tileHighlights;



	/**
	 * headerHeight is in pixels, and almost every size below is derived from it or from the screen
	 * width, so the header scales with whatever height the activity passes in.
	 */
	public HeaderView(final MainActivity activity, int headerHeight)
	{
		super(activity);

		this.activity = activity;

		DisplayMetrics displayMetrics = 
				activity.getResources().getDisplayMetrics();

		int screenWidth = displayMetrics.widthPixels;

		int menuBarHeight = (int)(0.25 * headerHeight);
		int progressContainerHeight = (int)(0.12 * headerHeight);
		int titleTextHeight = (int)(0.10 * headerHeight);
		int textFontSize = (int)(0.07 * headerHeight);
		int menuButtonWidth = 
				(int)(0.09 * headerHeight);
		int menuSelectionLineHeight = (int)(0.05 * menuBarHeight);
		int progressBarHeight = (int)(0.125 * progressContainerHeight);
		// Ninety percent of the width is split across seven tiles; on a 1080-pixel screen each
		// tile is 138 pixels wide (138.86 truncated), so the row spans 966 pixels after a 54-pixel
		// left margin.
		int imageViewWidth = (int)(screenWidth * 0.9f / 7.0f);
		int imageViewHeight = menuBarHeight;
		int imageWidth = (int)(0.55 * menuBarHeight);
		int imageHeight = (int)(0.55 * menuBarHeight);
		// The track is 90 percent of the width; updateGoalProgress uses the same fraction, so 100
		// percent fills exactly the track.
		int densityProgressBarWidth = (int)(0.90 * screenWidth);

		tileLayouts = 
				new ArrayList<RelativeLayout>(7);

		tileHighlights = 
				new ArrayList<ImageView>(7);

		// The top rule has an effect only when the parent that receives this view is a
		// RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new 
				RelativeLayout.LayoutParams(screenWidth, headerHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);



		setLayoutParams(layoutParams);

		background = new ImageView(activity);
		// Fixed ids give the RelativeLayout rules below (ABOVE, BELOW, RIGHT_OF) a target; the ids
		// 101 to 133 must stay distinct inside this view.
		background.setId(101);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setImageResource(R.mipmap.headerbox);

		// Added first, so RelativeLayout draws it beneath every later child.
		addView(background, new 
				RelativeLayout.LayoutParams(screenWidth, headerHeight));

		menuBar = new RelativeLayout(activity);
		menuBar.setId(102);
		menuBar.setBackgroundColor(overlayColor);

		layoutParams = new 
				RelativeLayout.LayoutParams(screenWidth, menuBarHeight);

		// The bar sits at the bottom; the progress row is placed above it, and the goal and
		// percent texts above that, so the stack is built from the bottom up.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		addView(menuBar, layoutParams);

		progressContainer = new 
				RelativeLayout(activity);
		progressContainer.setId(103);
		progressContainer.setBackgroundColor(Color.TRANSPARENT);


		layoutParams = new 
				RelativeLayout.LayoutParams(screenWidth, progressContainerHeight);

		// Depends on menuBar already having its id, which was set before this rule was added.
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


		// With no children and WRAP_CONTENT its width would be zero, so its visible length comes
		// only from setMinimumWidth in updateGoalProgress.
		layoutParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						progressBarHeight);

		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// A left margin of 5 percent matches the left edge of the centred track, which leaves 5
		// percent on each side, so the fill grows from the track's start.
		layoutParams.leftMargin = (int)(0.05 * screenWidth);
		layoutParams.rightMargin = (int)(0.05 * screenWidth);


		progressContainer.addView(progressFill, layoutParams);

		percentText = new 
				TextView (activity);
		percentText.setId(106);
		// Sizes are set in raw pixels, so they follow headerHeight and not the system font-scale
		// setting.
		percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
		percentText.setTypeface(FontWeight.REGULAR.getTypeface(activity));
		percentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		percentText.setTextColor(MainActivity.textColor);
		

		layoutParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Percent on the right and goal on the left share the line just above the progress row.
		layoutParams.addRule(RelativeLayout.ABOVE, progressContainer.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layoutParams.rightMargin = (int)(0.05 * screenWidth);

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

		layoutParams.leftMargin = (int)(0.05 * screenWidth);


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

		layoutParams.leftMargin = (int)(0.05 * screenWidth);
		layoutParams.topMargin = (int)(0.05 * screenWidth);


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

		// Stretched between the title and the goal line, so the vertically centred gravity places
		// the two text lines in the middle of that band; levelText below mirrors this on the
		// right.
		layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
		layoutParams.addRule(RelativeLayout.ABOVE, goalText.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		layoutParams.leftMargin = (int)(0.05 * screenWidth);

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

		layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
		layoutParams.addRule(RelativeLayout.ABOVE, goalText.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layoutParams.rightMargin = (int)(0.05 * screenWidth);


		addView(levelText, layoutParams);

		// Either opens the menu dialog or shares the store link
		menuButton = new ImageView(activity);
		menuButton.setAlpha(0.9f);
		menuButton.setId(111);
		menuButton.setScaleType(ImageView.ScaleType.FIT_XY);

		// The icon is chosen once here, while the click handler below reads the preference again
		// on every tap.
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

		layoutParams.rightMargin = (int)(0.05 * screenWidth);
		layoutParams.topMargin = (int)(0.11 * headerHeight);

		addView(menuButton, layoutParams);

		menuButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Because this is checked at tap time, the action follows the current preference
				// even if the icon set at construction no longer matches it.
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

					// Plain-text send intent holding the store address built from the app's
					// package name, offered through a chooser titled with the app_header_sharelink
					// string.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, 
							"https://play.google.com/store/apps/details?id="+activity.getPackageName());
					activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
				}
			}
		});

		// Each of the seven tiles follows the same pattern: a container of tile width and bar
		// height, a centred icon, a click handler and a hidden bottom highlight line.
		RelativeLayout tile1 = new RelativeLayout(activity);
		tile1.setId(112);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Only the first tile gets the 5 percent left margin; every later tile is chained RIGHT_OF
		// the one before, so removing or reordering a tile means fixing the next tile's RIGHT_OF
		// rule.
		layoutParams.leftMargin = (int)(0.05 * screenWidth);

		menuBar.addView(tile1, layoutParams);

		ImageView tile1Icon = new ImageView(activity);
		tile1Icon.setId(113);
		tile1Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile1Icon.setImageResource(R.mipmap.btnworkout);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


		tile1.addView(tile1Icon, layoutParams);

		tile1.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Taps are ignored while activity.isProfileScreen() or activity.isOverlayShown()
				// returns true; otherwise the page switch is requested first and the tile is
				// marked afterwards.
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
		// Starts hidden; only highlightTile and the show methods change it.
		tile1highlight.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				menuSelectionLineHeight);

		// Pinned to the bottom of the tile, so the 7-pixel line in the example above runs under
		// the icon across the full tile width.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		tile1.addView(tile1highlight, layoutParams);

		tileHighlights.add(tile1highlight);

		tileLayouts.add(tile1);

		RelativeLayout tile2 = new RelativeLayout(activity);
		tile2.setId(115);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		// Chaining on the previous tile's id is what lays the tiles out left to right with no
		// gaps.
		layoutParams.addRule(RelativeLayout.RIGHT_OF, tile1.getId());

		menuBar.addView(tile2, layoutParams);

		ImageView tile2Icon = new ImageView(activity);
		tile2Icon.setId(116);
		tile2Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile2Icon.setImageResource(R.mipmap.btngoal);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


		tile2.addView(tile2Icon, layoutParams);

		tile2.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					// Index 1 matches this tile's position in tileLayouts and tileHighlights, so
					// the page number and the marked tile stay in step.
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

		tile2.addView(tile2highlight, layoutParams);

		tileHighlights.add(tile2highlight);

		tileLayouts.add(tile2);

		RelativeLayout tile3 = new RelativeLayout(activity);
		tile3.setId(118);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, tile2.getId());

		menuBar.addView(tile3, layoutParams);

		ImageView tile3Icon = new ImageView(activity);
		tile3Icon.setId(119);
		tile3Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile3Icon.setImageResource(R.mipmap.btnstats);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		tile3.addView(tile3Icon, layoutParams);

		tile3.setOnClickListener(new View.OnClickListener() 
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

		tile3.addView(tile3highlight, layoutParams);

		tileHighlights.add(tile3highlight);

		tileLayouts.add(tile3);

		RelativeLayout tile4 = new RelativeLayout(activity);
		tile4.setId(121);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, tile3.getId());

		menuBar.addView(tile4, layoutParams);

		ImageView tile4Icon = new ImageView(activity);
		tile4Icon.setId(122);
		tile4Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile4Icon.setImageResource(R.mipmap.btnleaderboard);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		tile4.addView(tile4Icon, layoutParams);

		tile4.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!activity.isProfileScreen() && !activity.isOverlayShown())	
				{
					activity.selectPage(3);
					// Each tile passes its own index to both calls; a mismatch would mark a
					// different tile than the page that was opened.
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

		tile4.addView(tile4highlight, layoutParams);

		tileHighlights.add(tile4highlight);

		tileLayouts.add(tile4);

		RelativeLayout tile5 = new RelativeLayout(activity);
		tile5.setId(124);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, tile4.getId());

		menuBar.addView(tile5, layoutParams);

		ImageView tile5Icon = new ImageView(activity);
		tile5Icon.setId(125);
		tile5Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile5Icon.setImageResource(R.mipmap.btn_notification);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		tile5.addView(tile5Icon, layoutParams);

		tile5.setOnClickListener(new View.OnClickListener() 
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

		tile5.addView(tile5highlight, layoutParams);

		tileHighlights.add(tile5highlight);

		tileLayouts.add(tile5);

		RelativeLayout tile6 = new RelativeLayout(activity);
		tile6.setId(127);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, tile5.getId());

		menuBar.addView(tile6, layoutParams);


		ImageView tile6Icon = new ImageView(activity);
		tile6Icon.setId(128);
		tile6Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile6Icon.setImageResource(R.mipmap.btnclear);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		tile6.addView(tile6Icon, layoutParams);

		tile6.setOnClickListener(new View.OnClickListener() 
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

		tile6.addView(tile6highlight, layoutParams);

		tileHighlights.add(tile6highlight);

		tileLayouts.add(tile6);

		RelativeLayout tile7 = new RelativeLayout(activity);
		tile7.setId(130);

		layoutParams = new RelativeLayout.LayoutParams(
				imageViewWidth, 
				imageViewHeight);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, tile6.getId());

		menuBar.addView(tile7, layoutParams);

		ImageView tile7Icon = new ImageView(activity);
		tile7Icon.setId(131);
		tile7Icon.setScaleType(ImageView.ScaleType.FIT_XY);
		tile7Icon.setImageResource(R.mipmap.btnmoreapps);

		layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, 
				imageHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		tile7.addView(tile7Icon, layoutParams);

		tile7.setOnClickListener(new View.OnClickListener() 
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

		tile7.addView(tile7highlight, layoutParams);

		tileHighlights.add(tile7highlight);

		tileLayouts.add(tile7);

		// Same size as the header and added last, so when visible it covers every other child; it
		// stays hidden until showCounterView.
		videoPlayer = new YouTubePlayerView(activity);
		videoPlayer.setId(133);
		videoPlayer.setBackgroundColor(Color.BLACK);
		videoPlayer.setVisibility(View.GONE);

		addView(videoPlayer, new RelativeLayout.LayoutParams(
				screenWidth, headerHeight));

		// The view initialises its player on its own, background playback is off and the
		// fullscreen button is hidden, so the video stays inside the header.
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

		// Registers the player view with the activity lifecycle so the library can react to the
		// activity's lifecycle events.
		activity.getLifecycle()
		.addObserver(videoPlayer);

	}
	


	/**
	 * Builds a two-line label from the level number saved for the current profile, e.g. for level
	 * 3 it is the lbl_level string, a space, "3", a line break and the text from
	 * Level.fromNumber(3).getTitleRes().
	 */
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
						+ userLevel
						+ "\n";

		Level level = 
				Level.fromNumber(userLevel);

		levelString += activity.getResources().getString(level.getTitleRes());

		levelText.setText(levelString);

		// Asks for a redraw; the setText call above already triggers the layout update itself.
		this.invalidate();

	}

	/**
	 * Shows the saved progress as a share of the profile goal, both as text and as the width of
	 * the accent fill.
	 */
	private void updateGoalProgress()
	{
		Profile p = ProfileStore.getCurrent();

		int result = AppPrefs.getProgress(activity, p.getProfileId());

		// Example: progress 29 with goal 30 gives 96.67, which rounds to 97; progress 45 with goal
		// 30 gives 150 and is clamped to 100 just below.
		int percent = 
				(int)Math.round(result * 1.0 / p.getGoal() * 100);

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

		goal += ": " + p.getGoal();

		goalText.setText(goal);

		percentText.setText(percent + " %");

		DisplayMetrics displayMetrics = 
				this.getResources().getDisplayMetrics();

		int screenWidth = displayMetrics.widthPixels;

		// Same 90 percent as the track: on a 1080-pixel screen the width is 972, one percent is
		// 9.72 pixels, 50 percent makes the fill 486 pixels wide and 99 percent makes it 962.
		int wid = (int)(0.9 * screenWidth);

		float steps = wid / 100f;

		// Setting the minimum width is what gives the fill its length, since its WRAP_CONTENT
		// width has no content to wrap.
		progressFill.setMinimumWidth((int)(steps * percent));

		this.invalidate();			

	}

	/**
	 * Shows the saved week and day for the current profile on two lines, each as its resource
	 * label followed by ": " and the number.
	 */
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

	/**
	 * Idle state: pauses any video and shows the background, the title, the menu button and the
	 * tile bar, with every highlight hidden, while the goal, percent, week/day and level texts,
	 * the progress row and the player are hidden.
	 */
	public void showIdleView()
	{
		if(player != null)
		{
			// Any failure from pause is swallowed, so the view switch below still happens.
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
		goalText.setVisibility(View.GONE);
		percentText.setVisibility(View.GONE);
		weekDayText.setVisibility(View.GONE);
		levelText.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		progressFill.setVisibility(View.GONE);
		progressTrack.setVisibility(View.GONE);
		menuBar.setVisibility(View.VISIBLE);

		// Loops to a fixed 7 rather than the list size, so it relies on all seven tiles having
		// been added in the constructor.
		for(int index = 0; index < 7; index++)
		{
			this.tileLayouts.get(index).setVisibility(View.VISIBLE);
			this.tileHighlights.get(index).setVisibility(View.GONE);
		}

		videoPlayer.setVisibility(View.GONE);

		this.invalidate();
	}

	/**
	 * Shows only the highlight at pos and hides the rest; a pos outside 0 to 6, such as -1, hides
	 * all of them.
	 */
	public void highlightTile(int pos)
	{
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

	/**
	 * Video state: hides every other child, including the tile bar, shows the player, and loads
	 * the clip once the player is ready.
	 */
	public void showCounterView()
	{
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

		// If onReady has not fired yet, this call only shows the player view and loads nothing.
		if(player != null)
		{
			// The video id depends on the app locale
			String assetId = ("EN".equals(activity.getString(R.string.locale)) ? "wRlRy8iOZqE" : "BHFLW1dF--U");

			// Starting at second 0 means each call begins the clip from the start rather than
			// resuming where it was paused.
			player.loadVideo(assetId, 0.0f);
		}
	}

	/**
	 * Menu state: pauses any video, shows every header part and marks the tile at pos, without
	 * refreshing the texts.
	 */
	public void showPage(int pos)
	{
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

		// Every highlight is made visible here, and highlightTile below hides all but pos; without
		// that call each tile would show its line.
		for(int index = 0; index < 7; index++)
		{
			this.tileLayouts.get(index).setVisibility(View.VISIBLE);
			this.tileHighlights.get(index).setVisibility(View.VISIBLE);
		}

		videoPlayer.setVisibility(View.GONE);

		// Must run after the loop above, because the loop would otherwise undo the single-tile
		// marking.
		highlightTile(pos);

		this.invalidate();
	}

	/**
	 * The texts and the fill stay empty until this is first called, and no show method calls it,
	 * so it has to run whenever the profile's saved data changes; each update reads
	 * ProfileStore.getCurrent() on its own.
	 */
	public void refresh()
	{
		updateWeekDayText();
		updateLevelText();
		updateGoalProgress();
	}
}
