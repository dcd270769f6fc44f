/*
 * Shows a cancelable dialog listing every ConsentOption as a row with a checkbox icon, a bold
 * title and a subtitle, and flips that option's stored consent when its row is tapped. A
 * ConsentSettingsLayout places a TitleView on top and a ConsentListView below it, and the list
 * owns a ConsentAdapter built from ConsentOption.values(). A tap writes the negated flag, then
 * notifies the adapter so getView reads every flag again and redraws the icons.
 */
package app.gdpr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.font.FontWeight;

import java.util.ArrayList;

public class ConsentSettingsDialog extends Dialog{

	private MainActivity activity;
	public ConsentSettingsDialog(MainActivity activity){
		super(activity);
		this.activity = activity;
		// Feature requests must come before content is set, so this precedes setContentView; the
		// platform throws if that order is reversed.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(true);
		setContentView(new ConsentSettingsLayout(this.activity));
	}

	private class ConsentSettingsLayout extends RelativeLayout{
		public ConsentSettingsLayout(MainActivity activity){
			super(activity);
			setBackgroundColor(MainActivity.backgroundColor);
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			float density = activity.getResources().getDisplayMetrics().density;
			
			// On a 1080-pixel-wide screen the dialog is 864 pixels wide and the margin unit is 54,
			// giving the list 54 pixels on the left, 27 on the right and 54 below.
			int dialogWidth = (int)(screenWidth * 0.8d);
			// Converted from dp, so at density 3 the title band is 150 pixels tall.
			int dialogTitleHeight = (int)(50 * density);
			int dialogRelativeMarginH = (int)(screenWidth * 0.05d);
			
			String title = activity.getResources().getString(R.string.gdpr_settings_title);
			
			RelativeLayout titleLayout = new TitleView(activity, dialogWidth, dialogTitleHeight, title);
			titleLayout.setId(1);
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogTitleHeight);
			titleLayoutParams.setMargins(0, 0, 0, 0);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(titleLayout, titleLayoutParams);
			
			ListView list = new ConsentListView(activity);
			list.setId(2);
			RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(dialogWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
			listLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
			listLayoutParams.setMargins(dialogRelativeMarginH, 0, dialogRelativeMarginH / 2, dialogRelativeMarginH);
			addView(list, listLayoutParams);	
		}
	}
	
	private class ConsentListView extends ListView{
		public ConsentListView(final MainActivity activity){
			super(activity);
			setVerticalScrollBarEnabled(true);
			setHorizontalScrollBarEnabled(false);
			setDivider(null);
			setDividerHeight(0);
			setDrawingCacheEnabled(true);
			setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			BaseAdapter consentAdapter = new ConsentAdapter(activity);
			setAdapter(consentAdapter);
			consentAdapter.notifyDataSetChanged();

			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent,final View view,final int position,final long id) {
					// The row position indexes the adapter's list directly, since that list holds
					// the constants in declaration order.
					final ConsentAdapter adapter = (ConsentAdapter)ConsentListView.this.getAdapter();
					ConsentOption option = (ConsentOption)adapter.getItem(position);
					boolean consent = option.isConsentGiven(activity);
					// State lives only in AppPrefs, not in the row, so a second tap on the same
					// row restores the first value.
					option.setConsentGiven(activity, !consent);
					
					// Needed because the icon is chosen only in getView; without it the row keeps
					// its old checkbox image.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private class ConsentAdapter extends BaseAdapter{

		private ArrayList<ConsentOption> options;
		public ConsentAdapter(final Context context){
			options = new ArrayList<>();
			// Declaration order, so FIREBASE is row 0 and ADMOB row 1; getItemId returns that same
			// position.
			for(ConsentOption option : ConsentOption.values()){
				options.add(option);
			}
		}
		
		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(final int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			// Rows are recycled, so every field below is set on each call, whether the view is new
			// or reused, to avoid showing another option's text or state.
			if(convertView == null){
				final LayoutInflater inflater = LayoutInflater.from(activity);
				convertView = inflater.inflate(R.layout.gdpr_list_row, null);
			}

			convertView.setBackgroundColor(MainActivity.backgroundColor);

			ConsentOption option = (ConsentOption)getItem(position);
			
			final ImageView cbIcon = convertView.findViewById(R.id.cbIcon);
			// Read from storage on every bind, which is what lets a notify after a tap show the
			// new value.
			boolean consent = option.isConsentGiven(activity);
			cbIcon.setImageResource(consent ? R.mipmap.cb_enabled : R.mipmap.cb_disabled);
			
			final TextView titleText = convertView.findViewById(R.id.titleText);
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			titleText.setTextColor(MainActivity.translucentWhite);
			titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleText.setText(option.getTitleRes());

			final TextView subText = convertView.findViewById(R.id.subText);
			subText.setTypeface(Typeface.DEFAULT);
			subText.setTextColor(MainActivity.translucentWhite);
			subText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			subText.setText(option.getSubtitleRes());
			
			return convertView;
		}
	}

	/**
	 * Centers the title in a box of the given size, using the largest whole-pixel text size that
	 * fits 70% of the width and 45% of the height.
	 */
	private class TitleView extends RelativeLayout{
		private float maxHeight;
		private float maxWidth;
		private TextView titleView;
		public TitleView(final Context context, final int width, final int height, final String title){
			super(context);
			setPadding(0, 0, 0, 0);			
			setBackgroundColor(MainActivity.backgroundColor);

			titleView = new TextView(context);
			// With a 150 by 864 pixel box, the text must stay under 67.5 pixels tall and 604.8
			// pixels wide.
			maxHeight = height * 0.45f;
			maxWidth = width * 0.70f;
			float textSize = fitTextSize(title, maxHeight, maxWidth);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			titleView.setTextColor(MainActivity.highlightColor);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setTypeface(FontWeight.LIGHT.getTypeface(context));
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// For 864 by 150 this leaves 60-pixel side margins and 15-pixel top and bottom
			// margins; the fitted 70% width stays inside the roughly 86% left between them.
			titleViewParams.leftMargin = titleViewParams.rightMargin = (int)(width * 0.07d);
			titleViewParams.topMargin = titleViewParams.bottomMargin = (int)(height * 0.10f);
			addView(titleView, titleViewParams);			
		}
		// grows the text size while the next size still fits the given width and height
		private float fitTextSize(final String text, final float maxHeight, final float maxWidth){
			Paint paint = new Paint();
			paint.setTypeface(FontWeight.LIGHT.getTypeface(activity));
			paint.setAntiAlias(true);
		    float textSize = 1;
		    // A text that fails at size 2 returns 1 at once, so the loop always ends.
		    while(true){
		        paint.setTextSize(textSize + 1);
		        // Both limits are strict, so a size that exactly fills the width is rejected;
		        // descent minus ascent is the font's full line extent because ascent is negative.
		        if(paint.measureText(text) < maxWidth && paint.descent() - paint.ascent() < maxHeight){
		            textSize++;
		        }else{
		            break;
		        }
		    }
		    return textSize;
		}
	}
}
