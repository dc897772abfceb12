/*
 * Shows a draggable floating ball as a WindowManager window over an Activity and opens a web-view
 * dialog when it is tapped. The ball has three states (full display, hidden at the left, hidden at
 * the right), each with its own image URL. The image loads asynchronously as a static bitmap or as
 * a Movie that is redrawn frame by frame. Touch handling works in three steps: press records the
 * finger offset and restores full display, move starts a drag past a threshold and clamps the
 * window inside the screen, and release snaps the ball to the nearer edge and restarts a 2-second
 * timer that switches it to a side state. switchToState ties these together by resizing the
 * container, reloading the state's image and repositioning the window, all through the shared
 * wmParams and currentState. The positioning calls rely on the caller having already added this
 * view to the window manager with the same wmParams.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NetworkImageLoader;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Acts as its own touch and click listener (registered in init), so drag handling and the click
 * callback share the same fields.
 */
public class RebateFloatView extends LinearLayout implements View.OnTouchListener, View.OnClickListener  {
	private static final String TAG = "RebateFloatView";
	/**
	 * The params object passed in is kept by reference, and every positioning method writes its x
	 * and y in place before calling updateViewLayout.
	 */
	private WindowManager.LayoutParams wmParams;
	private ImageView rebateImg;
	/** 红点文案 */
	private TextView redTips;
	/**
	 * Cached screen metrics used for clamping and edge snapping; onConfigurationChanged refreshes
	 * them.
	 */
	private int statusBarHeight;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Finger offset from the window's top-left corner, set on ACTION_DOWN; the y offset excludes
	 * the status bar height, matching how updateViewPosition subtracts it.
	 */
	private float touchStartX;
	private float touchStartY;
	/**
	 * Raw press position, compared with later raw positions to decide between a click and a drag.
	 */
	private float downx = 0;
	private float downy = 0;
	/**
	 * Obtained from the application context so the window service does not depend on the activity.
	 */
	private final WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	/**
	 * Last known side of the screen; isFloatBallOnRightSide falls back to it whenever the ball's
	 * width or the screen width is not yet usable.
	 */
	private boolean isRight;
	/**
	 * Gates both onClick and showWebView; setIsCanClick lets outside code turn tapping off.
	 */
	private boolean isCanClick = true;
	private String webViewUrl;
	private BaseSdkApiAdapter mSdkApiAdapter;
	private ChooseFileManager mChooseFileManager;
	/**
	 * 是否是竖屏开启活动
	 */
	private String isVerticalOpen;
	
	// 自动隐藏相关属性
	private Handler autoHideHandler;
	/**
	 * The most recently scheduled hide task; cancelAutoHideTimer can remove only this instance.
	 */
	private Runnable autoHideRunnable;
	private static final int AUTO_HIDE_DELAY = 2000; // 2秒
	/**
	 * In a hidden state 60% of the width stays on screen; for example, a 180 px ball keeps 108 px
	 * visible and 72 px off-screen (used in onConfigurationChanged).
	 */
	private static final float HIDE_EXPOSE_RATIO = 0.6f; // 隐藏后露出的比例
	/** 触摸事件拖动判断阈值（像素） */
	private int touchSlop;
	
	// 状态管理
	public enum FloatState {
		FULL_DISPLAY,    // 完整显示
		LEFT_SIDE,       // 左侧隐藏
		RIGHT_SIDE       // 右侧隐藏
	}
	
	/**
	 * Selects the image URL, the container size and the window x position.
	 */
	private FloatState currentState = FloatState.FULL_DISPLAY;
	/**
	 * Set during ACTION_MOVE once the movement threshold is passed; it decides snapping on release
	 * and blocks the auto-hide task.
	 */
	private boolean isDragging = false;
	/** 是否处于横屏模式 */
	private boolean isLandscapeMode = false;
	
	// 动画播放相关属性
	private Movie gifMovie;
	/**
	 * gifHandler and gifRunnable are non-null together only while a GIF plays, and switchToState
	 * and onConfigurationChanged use this pair as the "current image is a GIF" flag.
	 */
	private Handler gifHandler;
	private Runnable gifRunnable;
	/**
	 * Zero means the first frame has not been timed yet; the frame runnable stores the uptime of
	 * its first run here.
	 */
	private long movieStart = 0;
	
	// 远程图片加载相关属性
	private NetworkImageLoader imageLoader;
	private String imageUrl;
	
	private Activity activity;
	/**
	 * 悬浮球容器的统一尺寸（像素）- 正方形，用于全覆盖状态和GIF
	 */
	private int CONTAINER_SIZE_PX;
	
	private RebateActResponse.FloatIcon floatIcon;
	
	// 各状态对应的图片URL
	private String fullImageUrl;
	private String leftImageUrl;
	private String rightImageUrl;
	/**
	 * Runs only the first-time dialog check; it does not call init, so no layout is inflated and
	 * wmParams, activity and the handlers stay unset.
	 */
	public RebateFloatView(Activity cxt) {
		super(cxt, null);
		showGetRedBateDialogNew(cxt);

	}



	/**
	 * Stores the web-view inputs and the three state URLs, then calls init last because init
	 * immediately loads the image for the current state.
	 */
	public RebateFloatView(Activity cxt, BaseSdkApiAdapter mSdkApiAdapter, ChooseFileManager mChooseFileManager, WindowManager.LayoutParams wmParams, String webViewUrl, String isVerticalOpen, RebateActResponse.FloatIcon floatIcon) {
		super(cxt, null);
		this.webViewUrl = webViewUrl;
		this.mSdkApiAdapter = mSdkApiAdapter;
		this.mChooseFileManager = mChooseFileManager;
		this.isVerticalOpen = isVerticalOpen;
		this.floatIcon = floatIcon;
		
		// 保存各状态图片URL
		if (floatIcon != null) {
			this.fullImageUrl = floatIcon.getFull();
			this.leftImageUrl = floatIcon.getLeftSide();
			this.rightImageUrl = floatIcon.getRightSide();
		} else {
			LogUtil.Info.w(TAG, "FloatIcon为null，将使用默认图片");
		}
		
		// 设置初始图片URL（默认使用full）
		if (fullImageUrl != null && !fullImageUrl.isEmpty()) {
			this.imageUrl = fullImageUrl;
		} else {
			// 如果没有设置图片URL，使用默认图片
			this.imageUrl = null;
			LogUtil.Info.w(TAG, "FloatIcon为null或图片URL为空，将使用默认图片");
		}
		init(cxt, wmParams);
	}

	/**
	 * Order matters here: activity must be set before updateOrientationAndTouchSlop and getDimenPx
	 * read its resources, the layout must be inflated before the views are looked up, and
	 * autoHideHandler must exist before startAutoHideTimer posts to it.
	 */
	private void init(Activity cxt, WindowManager.LayoutParams wmParams) {
		// 获得实例对象
		this.wmParams = wmParams;
		this.activity = cxt;
		this.statusBarHeight = AndroidUtil.getStatusBarHeight(cxt);
		this.screenWidth = AndroidUtil.getScreenPixWidth(cxt);
		this.screenHeight = AndroidUtil.getScreenPixHeight(cxt);

		// 初始化网络图片加载器
		this.imageLoader = NetworkImageLoader.getInstance(cxt);

		// 初始化自动隐藏Handler
		this.autoHideHandler = new android.os.Handler(android.os.Looper.getMainLooper());
		
		// 初始化横竖屏相关参数
		updateOrientationAndTouchSlop();
		
		// 初始化容器尺寸（dimens或dp转px）
		this.CONTAINER_SIZE_PX = getDimenPx("fusion_px_180", 180);

		LayoutInflater inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layout = ResourcesUtil.get().getLayout("lnfusion_default");
        // Inflating into this view makes the layout root child 0, which applyContainerDimensions
        // resizes.
        inflater.inflate(layout, this);

		// 使用ResourcesUtil获取布局资源
        int imgId = ResourcesUtil.get().getId("img_float");
		rebateImg = (ImageView) findViewById(imgId);
		int redTipId = ResourcesUtil.get().getId("redbate_red_tips");
		redTips = (TextView) findViewById(redTipId);
		if (rebateImg != null) {
			rebateImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// 初始加载根据当前状态选择的图片
		loadImageForCurrentState();
		// 红点默认隐藏
		displayRedTips(false);
		
		// 设置悬浮窗触摸与点击监听（统一由本类处理拖动与点击）
		setOnTouchListener(this);
		setOnClickListener(this);
		
		// 预加载所有状态的图片
		preloadAllStateImages();
		
		// 启动自动隐藏定时器
		startAutoHideTimer();
	}


	/**
	 * Shows the claim dialog only once: the boolean isShowRed in the "deviceId" preferences is set
	 * to true right after the first show.
	 */
	private void showGetRedBateDialogNew(Activity context) {
		PreferencesHelper ph = new PreferencesHelper(context, "deviceId");
		Boolean isShowRed = ph.getBoolean("isShowRed", false);
		if (isShowRed) {
			LogUtil.Info.e(TAG, "非首次-红包是否显示-" + ph.getBoolean("isShowRed", false));
		} else {
			int theme = ResourcesUtil.get().getStyle("MyDialogStyle");
			RedBateGetDialogNew redBateGetDialog = new RedBateGetDialogNew(context, theme);
			redBateGetDialog.show();
			// The dialog cannot be dismissed by back or outside taps and must close through its
			// own controls.
			redBateGetDialog.setCancelable(false);
			ph.setBoolean("isShowRed", true);
			LogUtil.Info.e(TAG, "首次-红包是否显示-" + ph.getBoolean("isShowRed", false));
		}
		LogUtil.Info.e(TAG, "" + AndroidUtil.getStatusBarHeight(context));

	}

	/**
	 * 统一更新悬浮球位置（自由拖动模式，限制在可视区域内）
	 *
	 * @param event 触摸事件（获取当前手指RawX/RawY）
	 */
	private void updateViewPosition(MotionEvent event) {
		// Applies the offset recorded on press. For example, a press at raw (300,500) with the
		// window at (200,300) and a 60 px status bar gives an offset of (100,140); moving to
		// (350,520) yields x=250, y=320.
		int x = (int) (event.getRawX() - touchStartX);
		int y = (int) (event.getRawY() - statusBarHeight - touchStartY);

		int screenW = screenWidth;
		int screenH = screenHeight;
		int minX = 0;
		// Math.max keeps the upper bound at or above 0 when the view is wider or taller than the
		// screen, so the clamp never inverts.
		int maxX = Math.max(minX, screenW - getWidth()); // 右边界：悬浮球左上角X 最大值
		// 垂直边界：保证悬浮球不离开可视区
		int minY = 0;
		int maxY = Math.max(minY, screenH - statusBarHeight - getHeight());


		if (x < minX) {
			x = minX;
		} else if (x > maxX) {
			x = maxX;
		}
		if (y < minY) {
			y = minY;
		} else if (y > maxY) {
			y = maxY;
		}

		wmParams.x = x;
		wmParams.y = y;
		// 刷新显示
		if (wm != null) {
			wm.updateViewLayout(this, wmParams);
			// 拖动后更新红点位置
			updateRedTipsPosition();
		}
	}

	/**
	 * 执行边缘吸附：根据中心点与屏幕中点比较，吸附到左/右边缘（横竖屏通用）
	 *
	 * @param event 触摸事件（此处未直接使用，仅保持调用对称）
	 */
	private void moveToEdge(MotionEvent event) {
		// Snaps by center. With a 1080 px screen and a 180 px ball at x=400, the center is 490,
		// which is below 540, so x becomes 0; at x=500 the center is 590, so x becomes 900. y is
		// left unchanged.
		int screenW = screenWidth;

		int currentX = wmParams.x;
		int currentY = wmParams.y;

		// 判定中心点相对屏幕中线：小于中点吸附左侧，大于中点吸附右侧
		if (currentX + getWidth() / 2 < screenW / 2) {
			// 左侧吸附（固定 x=0）
			wmParams.x = 0;
			wmParams.y = currentY;
		} else {
			// 右侧吸附（x 达到最大边界）
			int finalRightX = Math.max(0, screenW - getWidth());
			wmParams.x = finalRightX;
			wmParams.y = currentY;
		}
		// 更新最终位置
		if (wm != null) {
			wm.updateViewLayout(this, wmParams);
			// 移动后更新红点位置
			updateRedTipsPosition();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 添加空值检查，防止空指针异常
		if (event == null) {
			return false;
		}

		// 屏蔽多点触控
		final int pointerCount = event.getPointerCount();
		// Multi-finger gestures are consumed without moving the ball.
		if (pointerCount > 1) {
			return true;
		}

		try {
			// Masking strips the pointer index bits so that secondary-pointer actions compare
			// against the plain constants.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 按下处理：固定手指相对View位置偏移，开始自由拖动
				touchStartX = event.getRawX() - wmParams.x;
				touchStartY = event.getRawY() - statusBarHeight - wmParams.y;
				downx = event.getRawX();
				downy = event.getRawY();
				isDragging = false;
				// 点击时显示图片（如果之前隐藏了）
				if (currentState != FloatState.FULL_DISPLAY) {
					switchToState(FloatState.FULL_DISPLAY);
					// 显示后停止自动隐藏定时器，等待用户操作
					cancelAutoHideTimer();
				}
				// 每次触摸事件都取消自动隐藏定时器
				cancelAutoHideTimer();
				// Returning false lets the View's own touch handling track the press, so a plain
				// tap can still reach onClick.
				return false;

			case MotionEvent.ACTION_UP:
				// 松手处理：若非拖动视为点击，拖动则执行吸附
				float upX = event.getRawX();
				float upY = event.getRawY();
				// 判断是否为点击（移动距离小于阈值）- 仅当未标记为拖动时才认为可能是点击
				boolean isClick = !isDragging && Math.abs(downx - upX) <= touchSlop && Math.abs(downy - upY) <= touchSlop;
				// Returning true after a drag keeps the View's own handling from turning the
				// release into a click.
				boolean consumed = isDragging;
				
				// 根据手势执行动作
				if (isDragging) {
					// 拖动结束：执行边缘吸附
					moveToEdge(event);
				} else if (isClick && currentState != FloatState.FULL_DISPLAY) {
					// 点击事件：如果当前隐藏则显示图片
					switchToState(FloatState.FULL_DISPLAY);
				}
				// 状态清理 - 每次都重置状态
				isDragging = false;
				touchStartX = 0;
				touchStartY = 0;
				// 启动自动隐藏定时器
				startAutoHideTimer();
				// 如果是拖动则消费事件；否则不消费，让点击事件继续传递
				return consumed;

			case MotionEvent.ACTION_MOVE:
				// 移动处理：计算是否拖动并实时更新位置（横竖屏分别处理拖动阈值）
				float moveX = event.getRawX();
				float moveY = event.getRawY();


				float deltaX = Math.abs(moveX - downx);
				float deltaY = Math.abs(moveY - downy);
			// Signed x movement, passed to shouldStartDragging as totalMove.
			float oriDelatX = event.getRawX() - downx;


			// Orientation is re-read only before a drag starts, so a rotation mid-drag does not
			// change the threshold.
			if (!isDragging) {
				Configuration cfg = activity.getResources().getConfiguration();
				boolean liveIsLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
				
				// 如果横竖屏状态变化，及时更新
				if (liveIsLandscape != isLandscapeMode) {
					updateOrientationAndTouchSlop();
				}
				
				// 横屏且悬浮球在右半屏时使用更敏感的拖动触发
				if (isLandscapeMode && wmParams.x > screenWidth/2) {
					isDragging = deltaX > 0.1f || deltaY > 0.1f;
				} else {
					isDragging = shouldStartDragging(deltaX, deltaY, oriDelatX);
				}
			}

				if (isDragging) {
					// 跟随手指移动，实时更新位置
					updateViewPosition(event);
				}
				return false;

			// Cancel and secondary-pointer release clear drag state the same way ACTION_UP does,
			// but without snapping to an edge.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// 事件被取消或多点释放：重置拖动状态，避免残留状态导致的误判
				isDragging = false;
				touchStartX = 0;
				touchStartY = 0;
				// 启动自动隐藏定时器
				startAutoHideTimer();
				break;
		}
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "处理触摸事件时发生异常: " + e.getMessage());
			// 异常情况下重置状态
			isDragging = false;
			touchStartX = 0;
			touchStartY = 0;
			// 启动自动隐藏定时器
			startAutoHideTimer();
		}

		return false;
	}


	/**
	 * 浮窗点击回调：统一派发到本类的点击处理逻辑
	 */
	@Override
	public void onClick(View v) {
		if (isCanClick) {
			showWebView();
		}
	}

	public void setIsCanClick(boolean isCanClick) {
		this.isCanClick = isCanClick;
	}

	/**
	 * 显示webView界面
	 */
	public void showWebView(){
		// 点击悬浮球时打开WebView
		if (isCanClick){
			LnWebViewDialogManger dialogManger = LnWebViewDialogManger.getInstance();
			// Opens the dialog first, then reports the click; a failed report is only printed and
			// does not affect the dialog.
			dialogManger.showLnWebView(activity,mSdkApiAdapter,mChooseFileManager, webViewUrl,isVerticalOpen);
			try {
				AssistSdkManager.getInstance(activity).reportMethod(activity, "redsdk_ball_click", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据参数决定展示或者隐藏红点
	 *
	 * @param show true 显示，false 隐藏
	 */
	public void displayRedTips(boolean show) {
		try {
			// 添加空值检查
			if (redTips == null) {
				LogUtil.Info.w(TAG, "红点视图为空，无法" + (show ? "显示" : "隐藏"));
				return;
			}
			
			// 避免重复操作
			if (show == (redTips.getVisibility() == View.VISIBLE)) {
				LogUtil.Info.i(TAG, "红点已经处于" + (show ? "显示" : "隐藏") + "状态，无需重复操作");
				return;
			}
			
			LogUtil.Info.i(TAG, (show ? "显示" : "隐藏") + "红点提示");
			
			if (show) {
				redTips.setVisibility(View.VISIBLE);
				// 显示后更新位置
				updateRedTipsPosition();
			} else {
				redTips.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "显示/隐藏红点时发生异常: " + e.getMessage());
			// 发生异常时，尝试安全隐藏
			try {
				if (redTips != null) {
					redTips.setVisibility(View.GONE);
				}
			} catch (Exception ignored) {
				LogUtil.Info.e(TAG, "异常处理中隐藏红点时也发生异常: " + ignored.getMessage());
			}
		}
	}


	/**
	 * 更新红点位置：悬浮球在右侧时置于左上角，在左侧时置于右上角
	 */
	private void updateRedTipsPosition() {
		// 添加空值检查，防止空指针异常
		if (redTips == null) {
			LogUtil.Info.w(TAG, "红点视图为空，无法更新位置");
			return;
		}
		
		// 只有当红点可见时才更新位置
		if (redTips.getVisibility() != View.VISIBLE) {
			return;
		}
		
		try {
			// 获取红点的布局参数
			FrameLayout.LayoutParams redTipsParams = (FrameLayout.LayoutParams) redTips.getLayoutParams();
			if (redTipsParams == null) {
				LogUtil.Info.w(TAG, "红点LayoutParams为空，创建新的参数");
				redTipsParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT
				);
			}
			
			// 判断悬浮球当前位置
			boolean isRightSide = isFloatBallOnRightSide();
			

			// 根据悬浮球当前状态确定红点边距
			int margin;
			// Full display uses a 2 dp fallback margin; the hidden states use the "fusion_px_10"
			// dimen with a 5 dp fallback.
			if (currentState == FloatState.FULL_DISPLAY) {
				// 全显状态
				margin  = getDimenPx("fusion_px_2", 2);
			}else {
				margin  = getDimenPx("fusion_px_10", 5);
			}

			//悬浮球在右侧
			if (isRightSide) {
				// With the ball on the right, the tip sits at the top-left corner, which faces the
				// screen center; with the ball on the left, it mirrors to the top-right corner.
				redTipsParams.gravity = Gravity.START | Gravity.TOP;
				redTipsParams.leftMargin = margin;
				redTipsParams.rightMargin = 0;
				redTipsParams.topMargin = margin;
				redTipsParams.bottomMargin = 0;
			} else {
				//悬浮球在左侧
				redTipsParams.gravity = Gravity.END | Gravity.TOP;
				redTipsParams.leftMargin = 0;
				redTipsParams.rightMargin = margin;
				redTipsParams.topMargin = margin;
				redTipsParams.bottomMargin = 0;
			}

			// 确保边距不会为负数
			redTipsParams.leftMargin = Math.max(0, redTipsParams.leftMargin);
			redTipsParams.rightMargin = Math.max(0, redTipsParams.rightMargin);
			redTipsParams.topMargin = Math.max(0, redTipsParams.topMargin);
			redTipsParams.bottomMargin = Math.max(0, redTipsParams.bottomMargin);

			// 应用新的布局参数
			redTips.setLayoutParams(redTipsParams);
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "更新红点位置时发生异常: " + e.getMessage());
			// 发生异常时，尝试隐藏红点
			try {
				if (redTips != null) {
					redTips.setVisibility(View.GONE);
				}
			} catch (Exception ignored) {
				LogUtil.Info.e(TAG, "隐藏红点时也发生异常: " + ignored.getMessage());
			}
		}
	}

	/**
	 * 判断悬浮球是否在右侧
	 * @return true表示在右侧，false表示在左侧
	 */
	private boolean isFloatBallOnRightSide() {
		try {
			// 增加空值检查
			if (activity == null) {
				LogUtil.Info.w(TAG, "Activity为空，使用状态变量判断位置");
				return isRight;
			}
			
			if (wmParams == null) {
				LogUtil.Info.w(TAG, "WindowManager参数为空，使用状态变量判断位置");
				return isRight;
			}
			
			int screenWidth = AndroidUtil.getScreenPixWidth(activity);
			if (screenWidth <= 0) {
				LogUtil.Info.w(TAG, "屏幕宽度无效: " + screenWidth + "，使用状态变量判断位置");
				return isRight;
			}
			
			// 获取悬浮球当前位置和宽度
			int currentX = wmParams.x;
			int ballWidth = getWidth();
			
			if (ballWidth <= 0) {
				LogUtil.Info.w(TAG, "无法获取悬浮球宽度，使用状态变量判断位置");
				return isRight;
			}
			
			// 判断悬浮球中心点是否在屏幕右侧
			int ballCenterX = currentX + ballWidth / 2;
			int screenCenterX = screenWidth / 2;
			
			// Compares the ball's center with the screen's center. For example, x=850 and width
			// 180 give a center of 940, above 540, so this returns true.
			return ballCenterX > screenCenterX;
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "判断悬浮球位置时发生异常: " + e.getMessage());
			// 发生异常时，使用状态变量作为备选方案
			return isRight;
		}
	}

	/**
	 * 处理横竖屏切换时的位置修正
	 * 根据当前状态重新计算位置并调用系统API更新显示
	 */
	public void onConfigurationChanged() {
		if (activity == null) {
			return;
		}
		
		// 更新屏幕尺寸信息
		screenWidth = AndroidUtil.getScreenPixWidth(activity);
		screenHeight = AndroidUtil.getScreenPixHeight(activity);
		statusBarHeight = AndroidUtil.getStatusBarHeight(activity);
		
		// 重新应用容器尺寸
		boolean isGif = (gifHandler != null && gifRunnable != null);
		applyContainerSizeForFormat(isGif);
		if (isGif) {
			adjustImageViewSizeForGif();
		} else {
			adjustImageViewSizeForPng();
		}
		
		// 计算新的位置参数
		int finalX = 0;
		int finalY = 0;
		int minX = 0;
		int maxX = Math.max(minX, screenWidth - getWidth());
		// 垂直边界：保证悬浮球不离开可视区
		int minY = 0;
		int maxY = Math.max(minY, screenHeight - statusBarHeight - getHeight());
		
		if (wmParams != null) {
			// 获取当前位置
			int currentX = wmParams.x;
			int currentY = wmParams.y;


			// 根据当前状态设置位置
			switch (currentState) {
				case FULL_DISPLAY:
					// 全覆盖状态：计算最终位置
					finalX = currentX;

					if (finalX < minX) {
						finalX = minX;
					} else if (finalX > maxX) {
						finalX = maxX;
					}
					
					// 根据最终位置判断小球在屏幕左侧还是右侧
					int ballCenterX = finalX + getWidth() / 2;
					int screenCenterX = screenWidth / 2;
					
					// 更新小球朝向状态
					isRight = ballCenterX > screenCenterX;
					break;

				case LEFT_SIDE:
					// 左侧隐藏状态：只露出 HIDE_EXPOSE_RATIO 比例
					float overToLeft = getWidth() * (1 - HIDE_EXPOSE_RATIO);
					// Example: width 180 gives overToLeft 72, so x=-72 and 108 px remain visible.
					finalX = -(int) overToLeft;
					
					// 更新小球朝向状态
					isRight = false;
					break;

				case RIGHT_SIDE:
					// 右侧隐藏状态
					int exposedPixels = (int) (getWidth() * HIDE_EXPOSE_RATIO);
					// Example: on a 2400 px wide landscape screen, a 180 px ball exposes 108 px,
					// so x=2292.
					finalX = screenWidth - exposedPixels;
					
					// 更新小球朝向状态
					isRight = true;
					break;
			}

			// Y方向边界检查
			finalY = currentY;
			if (finalY < minY) {
				finalY = minY;
			} else if (finalY > maxY) {
				finalY = maxY;
			}

			wmParams.x = finalX;
			wmParams.y = finalY;
			
			// 调用系统API更新显示
			try {
				wm.updateViewLayout(this, wmParams);
			} catch (Exception e) {
				LogUtil.Info.e(TAG, "横竖屏切换更新悬浮窗位置失败: " + e.getMessage());
			}
		}
		
		// 更新红点位置（如果显示）
		if (redTips != null && redTips.getVisibility() == View.VISIBLE) {
			updateRedTipsPosition();
		}
	}
	
	/**
	 * 加载网络图片
	 */
	private void loadNetworkImage(final Activity context) {
		if (imageUrl == null || imageUrl.isEmpty()) {
			LogUtil.Info.e(TAG, "图片URL为空，无法加载");
			return;
		}
		
		imageLoader.loadImage(imageUrl, new NetworkImageLoader.ImageLoadCallback() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(Bitmap bitmap, Movie movie, boolean isGif) {
				try {
					if (rebateImg == null) {
						LogUtil.Info.e(TAG, "ImageView为空，无法设置图片");
						return;
					}

					if (context == null) {
						LogUtil.Info.e(TAG, "Activity为空，无法处理图片");
						return;
					}
					
					// 在设置图片前根据格式切换容器尺寸
					applyContainerSizeForFormat(isGif);
					
					// A non-null Movie with isGif takes priority over any bitmap that is also
					// delivered.
					if (isGif && movie != null) {
						// GIF 动画：使用 Movie 播放器
						// 清除 ImageView 的默认背景，避免双重背景
						rebateImg.setBackground(null);

						// 启动播放（内部调整为 GIF 专用尺寸）
						gifMovie = movie;
						startGifAnimation();
						LogUtil.Info.i(TAG, "GIF图片设置成功");
					} else if (bitmap != null && !bitmap.isRecycled()) {
						// 静态 PNG：直接使用 Bitmap
						stopGifAnimation();


						rebateImg.setBackground(null);

						// 调整图片尺寸为 PNG 专用尺寸
						adjustImageViewSizeForPng();

						// Wrapping the bitmap with the activity's resources scales it for the
						// screen density.
						BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
						rebateImg.setImageDrawable(bitmapDrawable);
						LogUtil.Info.i(TAG, "静态图片设置成功");
					} else {
						LogUtil.Info.e(TAG, "图片数据无效，使用默认图片");
						// 使用默认图片
						loadDefaultImage();
					}
				} catch (Exception e) {
					LogUtil.Info.e(TAG, "设置图片时发生异常: " + e.getMessage());
					loadDefaultImage();
				}
			}
			
			@Override
			public void onError(String error) {
				LogUtil.Info.e(TAG, "图片加载失败: " + error);
				// 使用默认图片作为备选
				loadDefaultImage();
			}
		});
	}
	
	/**
	 * 加载默认图片
	 */
	private void loadDefaultImage() {
		// Stops any GIF first, so the format flag reads as static and the default drawable is
		// sized as a PNG.
		stopGifAnimation();

		applyContainerSizeForFormat(false);

		// 清除 ImageView 的默认背景，避免双重背景
		rebateImg.setBackground(null);

		// 调整图片尺寸为 PNG 专用尺寸
		adjustImageViewSizeForPng();

		int defaultImgResId = ResourcesUtil.get().getDrawable("lnfusion_default_float");
		rebateImg.setImageResource(defaultImgResId);
	}
	
	/**
	 * 启动 GIF 动画播放（通过自定义 Drawable 按帧重绘 Movie）
	 */
	private void startGifAnimation() {
		try {
			if (gifMovie == null) {
				LogUtil.Info.w(TAG, "GIF Movie对象为空，无法启动动画");
				return;
			}
			
			if (rebateImg == null) {
				LogUtil.Info.e(TAG, "ImageView为空，无法启动GIF动画");
				return;
			}
			
			// 停止之前的动画
			stopGifAnimation();
			
			// 调整图片尺寸为 GIF 专用尺寸
			adjustImageViewSizeForGif();

			gifHandler = new Handler(Looper.getMainLooper());
			gifRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// 检查动画对象是否仍然有效
						if (gifMovie == null || rebateImg == null || gifHandler == null) {
							LogUtil.Info.w(TAG, "GIF动画对象已失效，停止播放");
							stopGifAnimation();
							return;
						}
						
						long now = SystemClock.uptimeMillis();
						if (movieStart == 0) {
							movieStart = now;
						}
						int duration = gifMovie.duration();
						if (duration == 0) {
							// Movie.duration() can return 0, for example for a single-frame image;
							// substituting 1000 keeps the modulo below from dividing by zero.
							duration = 1000; // 避免除以0
						}
						// Loops playback. For example, a duration of 1200 ms and 2500 ms elapsed
						// gives frame time 100.
						int relTime = (int) ((now - movieStart) % duration);
						gifMovie.setTime(relTime);
						// 触发自定义Drawable重绘
						rebateImg.invalidate();
						// 约 20fps
						gifHandler.postDelayed(this, 50);
					} catch (Exception e) {
						LogUtil.Info.e(TAG, "GIF动画播放异常: " + e.getMessage());
						stopGifAnimation();
					}
				}
			};
			// 绑定自定义Drawable
			rebateImg.setImageDrawable(new Drawable() {
				@Override
				public void draw(Canvas canvas) {
					try {
						if (gifMovie == null || rebateImg == null) {
							return;
						}
						
						// 计算可用区域（扣除 padding，与 ImageView 绘制区域一致）
						int viewWidth = rebateImg.getWidth() - rebateImg.getPaddingLeft() - rebateImg.getPaddingRight();
						int viewHeight = rebateImg.getHeight() - rebateImg.getPaddingTop() - rebateImg.getPaddingBottom();
						int gifWidth = gifMovie.width();
						int gifHeight = gifMovie.height();
						
						// 如果尺寸无效，直接绘制
						if (viewWidth <= 0 || viewHeight <= 0 || gifWidth <= 0 || gifHeight <= 0) {
							gifMovie.draw(canvas, 0f, 0f);
							return;
						}
						
						// 计算缩放比例（等比缩放，适应 ImageView 的 FIT_CENTER 行为）
						float scaleX = (float) viewWidth / gifWidth;
						float scaleY = (float) viewHeight / gifHeight;
						// Example: a 150x150 content area and a 300x200 GIF give a scale of
						// min(0.5,0.75)=0.5, a drawn size of 150x100, and a top offset of 25.
						float scale = Math.min(scaleX, scaleY); // 等比缩放，取较小值
						
						// 计算缩放后的尺寸
						int scaledWidth = (int) (gifWidth * scale);
						int scaledHeight = (int) (gifHeight * scale);
						
						// 计算居中位置（考虑 padding 偏移）
						int left = rebateImg.getPaddingLeft() + (viewWidth - scaledWidth) / 2;
						int top = rebateImg.getPaddingTop() + (viewHeight - scaledHeight) / 2;
						
						// 在 Canvas 中应用变换：先平移到目标位置，再缩放
						canvas.save();
						canvas.translate(left, top);
						canvas.scale(scale, scale);
						
						// 绘制动画（Movie.draw 会按照 setTime 设置的时间绘制对应帧）
						gifMovie.draw(canvas, 0f, 0f);
						
						canvas.restore();
					} catch (Exception e) {
						LogUtil.Info.e(TAG, "GIF绘制异常: " + e.getMessage());
					}
				}
				@Override public void setAlpha(int alpha) { }
				@Override public void setColorFilter(ColorFilter colorFilter) { }
				// Reports the drawable as translucent so the view does not assume it covers
				// everything beneath it.
				@Override public int getOpacity() { return android.graphics.PixelFormat.TRANSLUCENT; }
			});
			gifHandler.post(gifRunnable);
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "启动GIF动画失败: " + e.getMessage());
			stopGifAnimation();
			// 尝试加载默认图片
			loadDefaultImage();
		}
	}
	
	/**
	 * 停止 GIF 动画播放
	 */
	private void stopGifAnimation() {
		if (gifHandler != null && gifRunnable != null) {
			gifHandler.removeCallbacks(gifRunnable);
		}
		// Clearing both references is what turns the GIF-active check false for later size
		// decisions.
		gifHandler = null;
		gifRunnable = null;
		movieStart = 0;
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// 停止 GIF 动画
		stopGifAnimation();
		
		// 取消自动隐藏定时器
		cancelAutoHideTimer();
		
		// 清理Handler资源
		if (autoHideHandler != null) {
			autoHideHandler.removeCallbacksAndMessages(null);
			autoHideHandler = null;
		}
		
		// 清理Runnable引用
		autoHideRunnable = null;
		
		// 释放图片资源
		if (imageLoader != null) {
			imageLoader.cancelAllTasks();
			imageLoader = null;
		}
		
		// 清理ImageView资源
		if (rebateImg != null) {
			rebateImg.setImageDrawable(null);
		}
		
		// 清理Movie资源
		gifMovie = null;
		
		LogUtil.Info.i(TAG, "RebateFloatView资源已释放");
	}
	
	/**
	 * 预加载图片
	 */
	public void preloadImage(String url) {
		if (imageLoader != null && url != null && !url.isEmpty()) {
			imageLoader.preloadImage(url);
		}
	}

	/**
	 * Looks up a dimen by name and returns its pixel size; on a missing id, no activity or a
	 * lookup error, it converts fallbackDp instead. For example, 139 dp at density 2 is 278 px.
	 */
	private int getDimenPx(String resName, int fallbackDp) {
		try {
			int id = ResourcesUtil.get().getDimen(resName);
			if (id != 0 && activity != null) {
				return activity.getResources().getDimensionPixelSize(id);
			}
		} catch (Exception ignored) {}
		Resources res = activity != null ? activity.getResources() : this.getResources();
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				fallbackDp,
				res.getDisplayMetrics()
		);
	}

	/**
	 * Both the width and the height come from currentState; the bounds step then limits them to
	 * the screen.
	 */
	private void applyContainerSizeForFormat(boolean isGif) {
		// 获取基础尺寸
		int[] dimensions = getContainerDimensionsForCurrentState();
		int targetW = dimensions[0];
		int targetH = dimensions[1];

		// 应用屏幕边界限制
		int[] boundedDimensions = applyScreenBounds(targetW, targetH);
		targetW = boundedDimensions[0];
		targetH = boundedDimensions[1];

		// 应用到容器
		applyContainerDimensions(targetW, targetH);
	}

	/**
	 * 根据当前状态获取容器的基础尺寸
	 * @return int数组，[0]为宽度，[1]为高度
	 */
	private int[] getContainerDimensionsForCurrentState() {
		int targetW, targetH;

		switch (currentState) {
			case LEFT_SIDE:
			case RIGHT_SIDE:
				// 边缘隐藏时，宽度随图片自适应
				targetW = ViewGroup.LayoutParams.WRAP_CONTENT;
				targetH = CONTAINER_SIZE_PX;
				break;
			default:
				// 全显状态：正方形容器
				targetW = CONTAINER_SIZE_PX;
				targetH = CONTAINER_SIZE_PX;
				break;
		}

		return new int[]{targetW, targetH};
	}
	
	/**
	 * 应用屏幕边界限制到容器尺寸
	 * @param targetW 目标宽度
	 * @param targetH 目标高度
	 * @return int数组，[0]为限制后的宽度，[1]为限制后的高度
	 */
	private int[] applyScreenBounds(int targetW, int targetH) {
		// 获取动态屏幕信息（如果缓存值无效则重新获取）
		int currentScreenWidth = screenWidth > 0 ? screenWidth : AndroidUtil.getScreenPixWidth(activity);
		int currentScreenHeight = screenHeight > 0 ? screenHeight : AndroidUtil.getScreenPixHeight(activity);
		int currentStatusBarHeight = statusBarHeight > 0 ? statusBarHeight : AndroidUtil.getStatusBarHeight(activity);
		
		// 计算可用屏幕尺寸
		int maxAllowedW = Math.max(1, currentScreenWidth - 1);
		int maxAllowedH = Math.max(1, currentScreenHeight - currentStatusBarHeight - 1);
		
		// 应用边界限制（WRAP_CONTENT 不受限制）
		int finalW = (targetW == ViewGroup.LayoutParams.WRAP_CONTENT) ? targetW : Math.min(targetW, maxAllowedW);
		int finalH = Math.min(targetH, maxAllowedH);
		
		return new int[]{finalW, finalH};
	}
	
	/**
	 * 应用容器尺寸到实际的View和WindowManager
	 * @param targetW 目标宽度
	 * @param targetH 目标高度
	 */
	private void applyContainerDimensions(int targetW, int targetH) {
		try {
			// 获取容器View（第一个子View）
			View container = getChildAt(0);
			if (container == null) {
				LogUtil.Info.w(TAG, "容器View为空，无法应用尺寸");
				return;
			}

			// 更新View的LayoutParams
			ViewGroup.LayoutParams containerLp = container.getLayoutParams();
			if (containerLp == null) {
				LogUtil.Info.w(TAG, "容器LayoutParams为空，无法应用尺寸");
				return;
			}

			containerLp.width = targetW;
			containerLp.height = targetH;
			container.setLayoutParams(containerLp);

			// 请求重新布局
			requestLayout();

			// 更新WindowManager布局
			updateFloatWindowLayout();

			// 更新红点位置
			updateRedTipsPosition();

		} catch (Exception e) {
			LogUtil.Info.e(TAG, "应用容器尺寸失败: " + e.getMessage());
		}
	}
	
	/**
	 * 更新悬浮窗布局
	 */
	private void updateFloatWindowLayout() {
		try {
			if (wm != null && wmParams != null) {
				// Pushes the new content size to the window, so the window shrinks or grows along
				// with the container.
				wm.updateViewLayout(this, wmParams);
			}
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "更新悬浮窗布局失败: " + e.getMessage());
		}
	}
	
	
	/**
	 * 预加载所有状态的图片
	 */
	private void preloadAllStateImages() {
		// Without a FloatIcon the three URLs are never set, so there is nothing to preload.
		if (floatIcon == null) {
			return;
		}
		
		// 预加载所有状态的图片
		if (fullImageUrl != null && !fullImageUrl.isEmpty()) {
			preloadImage(fullImageUrl);
		}
		if (leftImageUrl != null && !leftImageUrl.isEmpty()) {
			preloadImage(leftImageUrl);
		}
		if (rightImageUrl != null && !rightImageUrl.isEmpty()) {
			preloadImage(rightImageUrl);
		}
	}
	
	/**
	 * 根据当前状态加载对应的图片
	 */
	private void loadImageForCurrentState() {
		String currentImageUrl = getCurrentStateImageUrl();
		
		if (currentImageUrl == null || currentImageUrl.isEmpty()) {
			LogUtil.Info.w(TAG, "没有可用的图片URL，使用默认图片");
			loadDefaultImage();
			return;
		}
		
		// 更新 imageUrl 并加载图片
		this.imageUrl = currentImageUrl;
		loadNetworkImage(activity);
	}
	
	/**
	 * 获取当前状态对应的图片URL
	 * @return 当前状态对应的图片URL，如果不存在则返回null
	 */
	private String getCurrentStateImageUrl() {
		switch (currentState) {
			case FULL_DISPLAY:
				return fullImageUrl;
			case LEFT_SIDE:
				return leftImageUrl;
			case RIGHT_SIDE:
				return rightImageUrl;
			default:
				return fullImageUrl;
		}
	}
	
	/**
	 * 切换状态
	 * @param newState 新状态
	 */
	private void switchToState(FloatState newState) {
		// Switching to the current state is a no-op, so repeated calls from touch handling and
		// from the timer do not reload the image.
		if (currentState == newState) {
			LogUtil.Info.i(TAG, "状态相同，无需切换: " + currentState);
			return;
		}
		
		LogUtil.Info.i(TAG, "切换状态: " + currentState + " -> " + newState);
		FloatState oldState = currentState;
		currentState = newState;
		
		// 状态切换后，根据格式应用对应的容器尺寸
		boolean isGif = (gifHandler != null && gifRunnable != null);
		applyContainerSizeForFormat(isGif);

		// 加载对应状态的图片
		loadImageForCurrentState();

		// 更新位置
		updatePositionForCurrentState();
		
		LogUtil.Info.i(TAG, "状态切换完成: " + oldState + " -> " + currentState);
	}
	
	/**
	 * 根据当前状态更新位置
	 */
	private void updatePositionForCurrentState() {
		LogUtil.Info.i(TAG, "float width:" + getWidth());
		// FULL_DISPLAY keeps x, LEFT_SIDE sets x to 0 and RIGHT_SIDE sets x to the full screen
		// width.
		switch (currentState) {
			case FULL_DISPLAY:
				// 全覆盖状态保持当前位置即可
				break;
				
			case LEFT_SIDE:
				wmParams.x = 0;
				//  设置小球朝向状态
				isRight = false;
				break;
				
			case RIGHT_SIDE:
				// 计算右侧隐藏的位置
				wmParams.x = AndroidUtil.getScreenPixWidth(activity);
				// 设置小球朝向状态
				isRight = true;
				break;
		}
		
		// 更新悬浮窗位置
		try {
			wm.updateViewLayout(this, wmParams);
			// 位置变化后更新红点位置
			updateRedTipsPosition();
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "更新悬浮窗位置失败: " + e.getMessage());
		}
	}
	

	/**
	 * 启动自动隐藏定时器
	 * 每次用户交互停止后都会重置定时器，确保 2 秒无操作后自动隐藏
	 */
	private void startAutoHideTimer() {
		// 取消之前的定时器
		cancelAutoHideTimer();
		
		// 如果当前是隐藏状态，先切换到显示状态
		if (currentState != FloatState.FULL_DISPLAY) {
			switchToState(FloatState.FULL_DISPLAY);
		}
		
		// 创建新的自动隐藏定时器
		autoHideRunnable = new Runnable() {
			@Override
			public void run() {
				// 检查是否在拖拽中，如果在拖拽则不隐藏
				if (!isDragging) {
					// 决定隐藏到哪一侧
					int screenWidth = AndroidUtil.getScreenPixWidth(activity);
					int currentX = wmParams.x;
					FloatState targetState;
					// Compares the left edge, not the center, with half the screen. For example,
					// on a 1080 px screen an x of 900 (after a right snap) hides right and an x of
					// 0 hides left.
					if (currentX > screenWidth / 2) {
						targetState = FloatState.RIGHT_SIDE;
					} else {
						targetState = FloatState.LEFT_SIDE;
					}
					
					// 切换到目标隐藏状态
					switchToState(targetState);
					
					LogUtil.Info.i(TAG, "自动隐藏定时器触发，切换到" + targetState + "状态");
				}
			}
		};
		
		// 启动定时器
		autoHideHandler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY);
		
		LogUtil.Info.i(TAG, "启动自动隐藏定时器，" + AUTO_HIDE_DELAY + "ms后隐藏");
	}
	

	/**
	 * 调整图片显示尺寸（GIF专用）
	 */
	private void adjustImageViewSizeForGif() {
		if (rebateImg == null) {
			return;
		}
		
		// GIF frames are drawn into a fixed 139x150 dp box (or the matching dimens), and the
		// Drawable scales each frame to fit it.
		int gifWidthPx = getDimenPx("fusion_px_139", 139);
		int gifHeightPx = getDimenPx("fusion_px_150", 150);

		ViewGroup.LayoutParams imgParams = rebateImg.getLayoutParams();
		if (imgParams != null) {
			imgParams.width = gifWidthPx;
			imgParams.height = gifHeightPx;
			rebateImg.setLayoutParams(imgParams);
		}
	}
	
	/**
	 * 调整图片显示尺寸（PNG专用）
	 * 根据当前状态设置对应的宽度：WRAP_CONTENT（边缘状态）或 CONTAINER_SIZE_PX（居中状态）
	 */
	private void adjustImageViewSizeForPng() {
		if (rebateImg == null) {
			return;
		}

		ViewGroup.LayoutParams imgParams = rebateImg.getLayoutParams();
		if (imgParams != null) {
			// 根据当前状态设置宽度
			int imgW;
			switch (currentState) {
				case LEFT_SIDE:
				case RIGHT_SIDE:
					imgW = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;
				case FULL_DISPLAY:
				default:
					imgW = CONTAINER_SIZE_PX;
					break;
			}

			imgParams.width = imgW;
			rebateImg.setLayoutParams(imgParams);
		}
	}

	/**
	 * 取消自动隐藏定时器
	 */
	private void cancelAutoHideTimer() {
		// Removes only the last scheduled task; a task that has already run is simply replaced on
		// the next start.
		if (autoHideHandler != null && autoHideRunnable != null) {
			autoHideHandler.removeCallbacks(autoHideRunnable);
		}
	}
	
	/**
	 * 根据系统方向刷新运行态参数（横屏标记、touchSlop）
	 */
	private void updateOrientationAndTouchSlop() {
		// Dereferences activity, so it must not run before init stores it or after destroy clears
		// it.
		Configuration cfg = activity.getResources().getConfiguration();
		isLandscapeMode = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// 基于系统Touch Slop计算拖动判断阈值
		int systemTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		
		// 根据横竖屏状态调整拖动触发的敏感度
		if (isLandscapeMode) {
			// 横屏状态：使用极小阈值确保能触发拖动
			touchSlop = 1;
		} else {
			// 竖屏状态：使用系统值的1/4（至少2像素）
			touchSlop = Math.max(2, systemTouchSlop / 4);
		}
		
	}
	
	/**
	 * 统一的拖动开始判断逻辑
	 * 根据横竖屏状态和球的位置动态判断是否应该开始拖动
	 * @param deltaX x方向移动距离
	 * @param deltaY y方向移动距离  
	 * @param totalMove x方向带符号的移动距离
	 * @return true表示应该开始拖动，false表示不拖动
	 */
	private boolean shouldStartDragging(float deltaX, float deltaY, float totalMove) {
		if (isLandscapeMode) {
			// In landscape on the right half the threshold is 0.2 px; everywhere else either axis
			// must move strictly more than touchSlop pixels.
			if (wmParams.x > screenWidth / 2) {
				// 横屏且在右半屏：使用固定的小阈值
				return deltaX > 0.2f || deltaY > 0.2f;
			}
			return deltaX > touchSlop || deltaY > touchSlop;
		} else {
			// 竖屏状态：使用 touchSlop 阈值
			return deltaX > touchSlop || deltaY > touchSlop;
		}
	}

	/**
	 * 销毁RebateFloatView，释放所有资源
	 */
	public void destroy() {
		// Performs the same cleanup as detaching, and also clears the GIF handler's queue and
		// drops the image view and activity references.
		try {
			// 停止所有动画
			stopGifAnimation();
			
			// 取消所有定时器
			cancelAutoHideTimer();
			
			// 清理Handler资源
			if (autoHideHandler != null) {
				autoHideHandler.removeCallbacksAndMessages(null);
				autoHideHandler = null;
			}
			autoHideRunnable = null;
			
			if (gifHandler != null) {
				gifHandler.removeCallbacksAndMessages(null);
				gifHandler = null;
			}
			gifRunnable = null;
			
			// 释放图片资源
			if (imageLoader != null) {
				imageLoader.cancelAllTasks();
				imageLoader = null;
			}
			
			// 清理ImageView资源
			if (rebateImg != null) {
				rebateImg.setImageDrawable(null);
				rebateImg = null;
			}
			
			// 清理Movie资源
			gifMovie = null;
			
			// 清理Activity引用
			activity = null;
			LogUtil.Info.i(TAG, "RebateFloatView已手动销毁");
		} catch (Exception e) {
			LogUtil.Info.e(TAG, "销毁RebateFloatView时发生异常: " + e.getMessage());
		}
	}
	
	/**
	 * 获取RebateFloatView实例
	 */
	public RebateFloatView getRebateFloatView() {
		// Returns this same instance.
		return this;
	}
}
