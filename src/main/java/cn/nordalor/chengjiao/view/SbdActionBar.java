/*
 * Builds a title bar from an inflated layout that has left, middle and right containers. The
 * constructors inflate it; init(HeaderStyle) then fills the containers with a title TextView
 * and/or buttons; the setTitle… and setMid… methods then set text, backgrounds, visibility and
 * click listeners. That order matters: titleTex, leftBtn, rightBtn and middleBtn stay null until a
 * style creates them. Each button's click handler reads its listener field at click time, so
 * listeners can be set or replaced after the buttons exist.
 */
package cn.nordalor.chengjiao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nordalor.chengjiao.R;

import org.xutils.common.util.DensityUtil;

public class SbdActionBar extends LinearLayout {
	private Context context;
	private View mHeader;
	private TextView titleTex;
	private Button leftBtn;
	private Button middleBtn;
	private Button rightBtn;

	private LinearLayout mLeftView;
	private LinearLayout mMiddleView;
	private LinearLayout mRightView;

	// 左、中、右按钮的点击事件
	private onRightImageButtonClickListener mRightImageButtonClickListener;
	private onLeftImageButtonClickListener mLeftImageButtonClickListener;
	private onMiddleImageButtonClickListener mMiddleImageButtonClickListener;

	public SbdActionBar(Context context) {
		super(context);
		this.context = context;
		init(context);

	}

	public SbdActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);

	}

	public enum HeaderStyle {
		DEFAULT_TITLE, // 默认标题显示
		TITLE_LIFT_IMAGEBUTTON, // 左侧是图标
		TITLE_DOUBLE_IMAGEBUTTON, // 头部是左右图标点击事件
		MIDDLE_DOUBLE_IMAGEBUTTON // 中间和两边图标点击事件
	}

	/**
	 * Called from both constructors; each call adds one more inflated header to this layout.
	 */
	public void init(Context context) {
		mHeader = LayoutInflater.from(context).inflate(
				R.layout.include_actionbar, null);
		SbdActionBar.this.addView(mHeader);
		mLeftView = (LinearLayout) mHeader
				.findViewById(R.id.actionbar_leftview_container);
		mMiddleView = (LinearLayout) mHeader
				.findViewById(R.id.actionbar_middleview_container);
		mRightView = (LinearLayout) mHeader
				.findViewById(R.id.actionbar_rightview_container);
	}

	/**
	 * MIDDLE_DOUBLE_IMAGEBUTTON calls middleButton first because it empties the left and right
	 * containers; the side buttons are added after that so they are not wiped. This style never
	 * creates titleTex.
	 */
	public void init(HeaderStyle hStyle) {
		switch (hStyle) {
		case DEFAULT_TITLE:
			defaultTitle();
			break;
		case TITLE_LIFT_IMAGEBUTTON:
			defaultTitle();
			titleLeftImageButton();
			break;
		case TITLE_DOUBLE_IMAGEBUTTON:
			defaultTitle();
			titleLeftImageButton();
			titleRightImageButton();
			break;
		case MIDDLE_DOUBLE_IMAGEBUTTON:
			middleButton();
			titleLeftImageButton();
			titleRightImageButton();
			break;
		}
	}

	// 设置正常的标题
	private void defaultTitle() {

		// 清除左右视图中的其他view
		mLeftView.removeAllViews();
		mRightView.removeAllViews();

		// Each call builds a new TextView, so text set earlier through setDefaultTitle is dropped
		// with the old view.
		titleTex = new TextView(context);
		titleTex.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// The 8 dp value is converted to pixels by DensityUtil before it is passed in.
		titleTex.setTextSize(DensityUtil.dip2px(8));
		titleTex.setTextColor(getResources().getColor(R.color.txt_black));

		mMiddleView.removeAllViews();
		mMiddleView.addView(titleTex);
	}

	// 设置中间带图片的button按钮
	@SuppressLint("NewApi")
	private void middleButton() {

		// 清除左右视图中的其他view
		mLeftView.removeAllViews();
		mRightView.removeAllViews();

		middleBtn = new Button(context);
		middleBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// VERSION.SDK is a numeric string; above KITKAT_WATCH (API 20) the platform gives buttons
		// a state list animator for press elevation, and clearing it removes that raised shadow.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			middleBtn.setStateListAnimator(null);
		}

		// The null check lets the button be clicked before any listener is registered.
		middleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMiddleImageButtonClickListener != null) {
					mMiddleImageButtonClickListener.onClick();
				}
			}
		});

		mMiddleView.removeAllViews();
		mMiddleView.addView(middleBtn);
	}

	// 左侧的图标按钮设置
	@SuppressLint("NewApi")
	private void titleLeftImageButton() {

		leftBtn = new Button(context);
		leftBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			leftBtn.setStateListAnimator(null);
		}
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLeftImageButtonClickListener != null) {
					mLeftImageButtonClickListener.onClick();
				}
			}
		});

		mLeftView.removeAllViews();
		mLeftView.addView(leftBtn);
	}

	// 右侧的图标按钮设置
	@SuppressLint("NewApi")
	private void titleRightImageButton() {

		rightBtn = new Button(context);
		rightBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			rightBtn.setStateListAnimator(null);
		}
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRightImageButtonClickListener != null) {
					mRightImageButtonClickListener.onClick();
				}
			}
		});

		mRightView.removeAllViews();
		mRightView.addView(rightBtn);
	}

	// 设置中间title的值
	public void setDefaultTitle(CharSequence title) {
		if (title != null) {
			titleTex.setText(title);
		}

	}

	// 设置中间名字和右侧带背景的文本按钮
	public void setTitleAndRightButton(CharSequence title, int textbackcolor,
			String text,
			onRightImageButtonClickListener onRightImageButtonClickListener) {

		setDefaultTitle(title);
		// The right button is made visible even when textbackcolor fails the check below, but then
		// it gets no styling and no new listener.
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
		}
		// textbackcolor is used as a color resource id; 0 or less skips the text-button styling.
		if (rightBtn != null && textbackcolor > 0) {
			rightBtn.setBackgroundResource(R.color.transparent);
			rightBtn.setText(text);
			rightBtn.setTextColor(getResources().getColor(textbackcolor));
			rightBtn.setTextSize(DensityUtil.dip2px(7));
			rightBtn.setPadding(0, 0, 0, 0);
			setOnRightImageButtonClickListener(onRightImageButtonClickListener);
		}
	}

	// 设置中间名字和右侧带图标的按钮
	public void setTitleAndRightImageButton(CharSequence title, int backid,
			onRightImageButtonClickListener onRightImageButtonClickListener) {

		setDefaultTitle(title);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
		}
		if (rightBtn != null && backid > 0) {
			// Transparent text leaves only the background image showing.
			rightBtn.setTextColor(getResources().getColor(R.color.transparent));
			rightBtn.setBackgroundResource(backid);

			setOnRightImageButtonClickListener(onRightImageButtonClickListener);
		}
	}

	// 设置中间名字和左侧带图标的按钮---右侧不显示
	public void setTitleAndLeftImageButton(CharSequence title, int id,
			onLeftImageButtonClickListener listener) {

		setDefaultTitle(title);
		if (leftBtn != null) {
			leftBtn.setVisibility(View.VISIBLE);
		}
		// With a non-positive id the left button is hidden again, yet it keeps its space because
		// INVISIBLE is used instead of GONE.
		if (leftBtn != null && id > 0) {
			leftBtn.setBackgroundResource(id);
			setOnLeftImageButtonClickListener(listener);
		} else if (leftBtn != null) {
			leftBtn.setVisibility(View.INVISIBLE);
		}
		if (rightBtn != null) {
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}

	// 设置中间的按钮---左右不显示
	public void setMidImageButton(int backid,
			onMiddleImageButtonClickListener listener) {
		// leftBtn and rightBtn are used without null checks below, so both must already exist;
		// MIDDLE_DOUBLE_IMAGEBUTTON creates them together with middleBtn.
		if (middleBtn != null && backid > 0) {
			middleBtn.setBackgroundResource(backid);
			setOnMiddleImageButtonClickListener(listener);

		}
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * The left, middle and right callbacks take no arguments; the bar has a separate interface for
	 * each side.
	 */
	public interface onRightImageButtonClickListener {
		void onClick();
	}

	public void setOnRightImageButtonClickListener(
			onRightImageButtonClickListener listener) {
		mRightImageButtonClickListener = listener;
	}

	public interface onLeftImageButtonClickListener {
		void onClick();
	}

	public void setOnLeftImageButtonClickListener(
			onLeftImageButtonClickListener listener) {
		mLeftImageButtonClickListener = listener;
	}

	public interface onMiddleImageButtonClickListener {
		void onClick();
	}

	public void setOnMiddleImageButtonClickListener(
			onMiddleImageButtonClickListener listener) {
		mMiddleImageButtonClickListener = listener;
	}

}
