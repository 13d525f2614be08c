/*
 * A text field that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon lives in the right compound-drawable slot.
 * Focus changes and text changes toggle that slot, and touches test it, while the other three
 * slots are kept as they are.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenrotor.sdkmaster.utils.RUtils;

public class ClearEditText extends EditText
        implements View.OnFocusChangeListener, TextWatcher
{

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private Drawable mClearDrawable;
	private void init() {
		// Index 2 is the right slot, in the order left, top, right, bottom. A drawable already set
		// there is reused; otherwise the huo_delete resource is loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(RUtils.drawable(getContext(),"huo_delete"));
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are fixed once here
		// at its intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}


	@Override
	protected void finalize() throws Throwable {
		mClearDrawable = null;
		super.finalize();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The icon shows on focus only if text is present, and it always hides on blur.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the icon while the field has focus and holds text. Deleting the last character
		// hides it.
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The right slot is non-null only while the icon is shown, so tapping the icon area
			// while it is hidden never clears anything.
			Drawable drawable = getCompoundDrawables()[2];
			if(drawable != null)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// clear the text when the touch lands on the clear icon
					boolean touched = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) && (event.getX() < ((getWidth() - getPaddingRight())));
					// For example, with width 600, right padding 20 and a 48-pixel icon, only x
					// between 532 and 580 clears the text. setText then fires onTextChanged with
					// empty text, which hides the icon.
					if (touched) {
						setText("");
					}
				}
			}
		}
		// Always passes the event on to super, so normal cursor and focus handling still runs
		// after a clear.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	public void updateCleanable(int size, boolean hasFoucs)
	{
		// The size argument is not read. Unlike setClearIconVisible, this also removes the left,
		// top and bottom drawables.
		if (length() > 0 && hasFoucs)
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, mClearDrawable, null);
		else
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

	}
}
