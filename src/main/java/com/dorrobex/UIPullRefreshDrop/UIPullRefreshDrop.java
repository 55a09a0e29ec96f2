/*
 * Implements a pull-to-refresh header: the outer RefreshHeader subclass creates one DefaultHeader
 * lazily and forwards each lifecycle callback to it once it exists. While the user pulls,
 * onScrollY turns the offset into a ratio that feeds a water-drop view until a trigger point. Past
 * that point it swaps the drop for a spinner and sets the isDown latch. onRelease hides the
 * spinner and shows the finished text, while a return to offset 0 or onReset brings the drop back.
 * On devices whose brand string matches one fixed value, a custom MProgressBar replaces the
 * platform ProgressBar and must be stopped when hidden.
 */
package com.dorrobex.UIPullRefreshDrop;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Locale;

@SuppressWarnings({"ResourceType", "deprecation"})
public class UIPullRefreshDrop extends RefreshHeader{

    /**
     * 默认刷新控件的高度
     */
    static int defaultRefrshHeaderHeight = UZCoreUtil.pixToDip((int) (UZUtility.dipToPix(50) * 0.83 + UZUtility.dipToPix(30)));

    /**
     * 显示字体的大小
     */
    static float DEFAULT_FONT_SIZE = 15f;

    @Override
    public View onCreateView(Context context) {
        // Built only once; later calls return the same header, so forwarded callbacks keep acting
        // on the views already shown.
        if (mHeader == null) {
            mHeader = new DefaultHeader(context);
        }
        return mHeader;
    }

    class DefaultHeader extends RelativeLayout {
        static final int DOWN    = 0;
        static final int UP      = 1;

        int dropColor;

        private TextView successTipText;
        private String   mFinishedText  = "刷新完成";

        DefaultHeader(Context context) {
            super(context);
            dropColor = 0xFF9BA2AC;
			/*
			 * init view
			 */
            RelativeLayout layout = new RelativeLayout(context);
            waterDropView = new WaterDropView(context);

            RelativeLayout.LayoutParams dropParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dropParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            waterDropView.setLayoutParams(dropParams);
            layout.addView(waterDropView);

            successTipText = new TextView(getContext());
            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Bottom margin in dp, from integer arithmetic on the trigger height minus the 30dp
            // offset; the spinner uses the same margin so it sits where the tip text does.
            tipParams.bottomMargin = UZUtility
                .dipToPix((defaultRefrshHeaderHeight - 30)/2 - 4);
            tipParams.addRule(CENTER_HORIZONTAL);
            successTipText.setLayoutParams(tipParams);
            layout.addView(successTipText);
            successTipText.setText(mFinishedText);
            Log.i("debug", "init header");
            successTipText.setTextColor(Color.rgb(89, 94, 99));
            successTipText.setVisibility(View.GONE);

            //是否为魅族手机
            if (Build.BRAND.toLowerCase(Locale.getDefault()).equals("meizu")) {
				/*
				 * 这里模拟魅族的加载条
				 */
                mProgressBarForMeizu = new MProgressBar(context, UZUtility.dipToPix(20));
                // Only this branch creates mProgressBarForMeizu and leaves progressBar null; the
                // else branch does the reverse, which is why later callbacks null-check both.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressParams.bottomMargin = UZUtility.dipToPix((defaultRefrshHeaderHeight - 30)/2 - 4);
                progressParams.addRule(CENTER_HORIZONTAL);
                mProgressBarForMeizu.setLayoutParams(progressParams);
                layout.addView(mProgressBarForMeizu);
                mProgressBarForMeizu.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                // Pins the inner layout to the header's bottom with a 12dp gap.
                layoutParams.bottomMargin = UZUtility.dipToPix(12);
                addView(layout, layoutParams);
            } else {
                progressBar = new ProgressBar(context);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(UZUtility.dipToPix(20), UZUtility.dipToPix(20));
                progressParams.bottomMargin = UZUtility.dipToPix((defaultRefrshHeaderHeight - 30)/2 - 4);
                progressParams.addRule(CENTER_HORIZONTAL);
                progressBar.setLayoutParams(progressParams);
                layout.addView(progressBar);
                progressBar.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = UZUtility.dipToPix(12);
                addView(layout, layoutParams);
            }
        }

        /**
         * Only logs; any state other than DOWN is reported as UP.
         */
        public void onStateChange(int state) {
            if (state == DOWN) {
                Log.i("LYH", "State : DOWN");
            } else {
                Log.i("LYH", "State : UP");
            }
        }

        //完成刷新回调事件
        public void onRelease() {
            // Stopping clears the bar's run flag so its animation thread ends rather than running
            // while hidden.
            if (Build.BRAND.toLowerCase(Locale.getDefault()).equals("meizu")
                    && mProgressBarForMeizu != null) {
                mProgressBarForMeizu.setVisibility(View.GONE);
                mProgressBarForMeizu.stop();
            }
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            waterDropView.setVisibility(View.GONE);
            Log.i("LYH", "onRelease");
            successTipText.setVisibility(View.VISIBLE);
            // Clears the latch so the next pull can trigger again.
            isDown = false;
        }

        public void onRefresh() {
            Log.i("LYH", "refresh ...");
            successTipText.setVisibility(View.GONE);
        }

        public void onSetRefreshInfo(UZModuleContext moduleContext)  {
            // Each option falls back to a default when absent, and colors go through the CSS color
            // parser. The finished text is pushed to the tip view at once because that view
            // already got the old text in the constructor.
            setBackgroundColor(UZUtility.parseCssColor(moduleContext.optString(
                "bgColor", "#C0C0C0")));
            waterDropView.setDropColor(UZUtility.parseCssColor(moduleContext.optString(
                "dropColor", "#9BA2AC")));
            mFinishedText = moduleContext.optString("finishedText", "刷新完成");
            Log.i("debug", "finish text : " + mFinishedText);
            successTipText.setText(mFinishedText);
        }

        public void onScrollY(int y) {
            successTipText.setVisibility(View.GONE);
            // Offset 0 means the header is closed: the drop is restored and the latch cleared.
            // Then point is negative and the method returns below.
            if(y == 0)
            {
                if ((Build.BRAND.toLowerCase(Locale.getDefault()).equals("meizu")
                        && mProgressBarForMeizu != null)) {
                    mProgressBarForMeizu.setVisibility(View.GONE);
                    mProgressBarForMeizu.stop();
                }
                if(progressBar != null) {
                      progressBar.setVisibility(View.GONE);
                }
                waterDropView.setVisibility(View.VISIBLE);
                isDown = false;
            }
            float wrapHeight = UZUtility.dipToPix(50);
            float offsetY = UZUtility.dipToPix(30); //下拉头产生效果后的偏移
            // Example with dipToPix(30)=30 and dipToPix(50)=50: y=-60 gives (60-30)/50 = 0.6 and
            // grows the drop; y=-75 gives 0.9 and passes the trigger.
            float point   = (Math.abs(y) - offsetY)/wrapHeight;
            if(point <= 0) return;
            // Once triggered, further scrolling leaves the views alone until offset 0 or release
            // clears isDown.
            if(isDown) return;

            // Same 0.83 factor as in defaultRefrshHeaderHeight, so the spinner appears at the pull
            // distance used as the refreshing threshold.
            if(point > 0.83) {//下拉头触发位置
                if ((Build.BRAND.toLowerCase(Locale.getDefault()).equals("meizu")
                        && mProgressBarForMeizu != null)) {
                    mProgressBarForMeizu.setVisibility(View.VISIBLE);
                }
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                waterDropView.setVisibility(View.GONE);
                isDown = true;
            } else {
                // Here point lies in (0, 0.83] and is passed to the drop view as its progress.
                waterDropView.updateComleteState(point);
            }
            return;
        }

        public void onReset() {
            // Stops the custom bar's thread whenever that bar exists, then shows the drop so the
            // next pull starts from it.
            if (mProgressBarForMeizu != null) {
                mProgressBarForMeizu.setVisibility(View.GONE);
                mProgressBarForMeizu.stop();
            }
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            waterDropView.setVisibility(View.VISIBLE);
        }
        
        public void onForceRefresh() {
        	//静悄悄
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the header rather than dropping it; mHeader is kept and reused by onCreateView.
        if (mHeader != null) {
            mHeader.onReset();
        }
    }

    @Override
    public int getRefreshingThreshold(Context context) {
        // Scales the dp height to pixels: a height of 72 at density 2 gives 144.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * defaultRefrshHeaderHeight);
    }

    // Divides before multiplying, so the remainder is lost: a 1000 px screen gives 333 * 2 = 666.
    @Override
    public int getViewHeight(Context context) {
        // 屏幕高度的 2/3
        return (context.getResources().getDisplayMetrics().heightPixels / 3) * 2;
    }

    @Override
    public void onStateChange(int state) {
        if (mHeader != null) {
            mHeader.onStateChange(state);
        }
    }

    @Override
    public void onScrollY(int y) {
        if (mHeader != null) {
            mHeader.onScrollY(y);
        }
    }
    
    @Override
    public void onRelease() {
        if (mHeader != null) {
            mHeader.onRelease();
        }
    }
    
    @Override
    public void onRefresh() {
        if (mHeader != null) {
        	mHeader.onRefresh();
        }        
    }

    @Override
    public void onSetRefreshInfo(UZModuleContext moduleContext) {
        if(mHeader != null)mHeader.onSetRefreshInfo(moduleContext);
    }

    @Override
    public void onForceRefresh() {
        if (mHeader != null)mHeader.onForceRefresh();
    }

    // Null until onCreateView runs, which is why each forwarded callback checks it.
    private DefaultHeader mHeader;

    /**
     *  滴水动画View对象
     */
    private WaterDropView  waterDropView;

    private ProgressBar    progressBar;   //模拟Android下拉头上的风火轮 -_-! 

    private MProgressBar   mProgressBarForMeizu;   //针对魅族手机 模拟刷新效果

    // Set when the pull passes the trigger; keeps onScrollY from touching the views until it is
    // cleared.
    private boolean isDown        = false;
    
    @Override
    public void onSetVisibility(int visi) {
		if(mHeader != null) {
			mHeader.setVisibility(visi);
		}
    }
}
