/*
 * Builds a full-width panel that shows an anti-addiction image centred on a themed background,
 * with one image button placed over it. Tapping the button reports through
 * OnALLoginListener.onHFLogout. All children are created in init, which casts the context to
 * FragmentActivity. The listener may be set at any time, because the click handler checks it for
 * null first.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zenrotor.sdkmaster.ui.view.BasicView;
import com.zenrotor.sdkmaster.utils.Decorator;
import com.zenrotor.sdkmaster.utils.ID;
import com.zenrotor.sdkmaster.utils.MetricUtil;
import com.zenrotor.sdkmaster.utils.RUtils;
import com.zenrotor.sdkmaster.utils.ResourceLoader;

public class AntiAddictionView extends BasicView implements View.OnClickListener{

	private String TAG = "LoginView";
	private FragmentActivity mContext;
	private ImageView imageView_logo;
	private Button tryPlayButton;

	/**
	 * Receives the button tap. It stays null until setOnALLoginListener is called, and until then
	 * taps do nothing.
	 */
	private OnALLoginListener onALLoginListener;

	TabViewPagerHead viewPagerTabHead;

	public AntiAddictionView(FragmentActivity context) {
		super(context);
	}

	public AntiAddictionView(FragmentActivity context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AntiAddictionView(FragmentActivity context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init(Context context) {
		// Fails with ClassCastException if the context is not a FragmentActivity.
		mContext = (FragmentActivity) context;
		RelativeLayout.LayoutParams match_wrap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(match_wrap);
		setBackground( mContext.getResources().getDrawable(RUtils.drawable(mContext, "huo_anti_bg")));
		setAlpha(1);

		imageView_logo = new ImageView(mContext);
		RelativeLayout.LayoutParams logoLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		logoLP.setMargins(0,0,0,0);
		logoLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Overrides the MATCH_PARENT width with 750 raw pixels rather than dp, so the image's
		// on-screen width changes with screen density. The height still fills the parent.
		logoLP.width = 750;
		Drawable logoDrawable = ResourceLoader.getBitmapDrawableFromAssets(mContext, "anti.png");
		imageView_logo.setImageDrawable(logoDrawable);
		imageView_logo.setLayoutParams(logoLP);
		addView(imageView_logo);

		tryPlayButton = new Button(context);
		tryPlayButton.setId(ID.next());
		tryPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		// Both states load the same asset, so the button looks the same whether pressed or not.
		Drawable drawable_btn_n = ResourceLoader.getBitmapDrawableFromAssets(context, "anti_bg.png");
		Drawable drawable_btn_p = ResourceLoader.getBitmapDrawableFromAssets(context, "anti_bg.png");
		Decorator.setStateImage(tryPlayButton, drawable_btn_n, drawable_btn_p, drawable_btn_n);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MetricUtil.getDip(context, 40f));
		buttonLayoutParams.setMargins(0, 0, 0, MetricUtil.getDip(context, 10f));
		buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Replaces the 40 dp height passed to the constructor with 500 raw pixels, so only the 10
		// dp bottom margin keeps a density-scaled value. Both children are centred, so the button
		// sits on top of the image.
		buttonLayoutParams.height = 500;
		tryPlayButton.setLayoutParams(buttonLayoutParams);

		tryPlayButton.setOnClickListener(this);
		addView(tryPlayButton);

	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap has no effect.
		if (onALLoginListener != null) {
			onALLoginListener.onHFLogout();
			Log.d("antiAction11111", "antiAction111");
		}
	}

	public interface OnALLoginListener {
		void onHFLogout();
	}

	public void setOnALLoginListener(OnALLoginListener onALLoginListener) {
		this.onALLoginListener = onALLoginListener;
	}
}
