package com.belderix.biosec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belderix.biosec.R;

/**
 * Dialog that shows a DrawSuccessView, animates its circle and then draws a check or a cross.
 */
public class SuccessDialog extends Dialog {
    /**
     * 构造方法
     * @param context Context
     * @param theme   对话框主题
     */
    public SuccessDialog(Context context, int theme) {
        super(context, theme);
    }
    

    public static class Builder {
        private Context context;
        DrawSuccessView ds;
        SuccessDialog mDialog;
        View layout;

        /**
         * Milliseconds per percent step: 101 steps of 38 ms take about 3.8 s for a full circle.
         */
        int _CIRCLE_TIME = 38; //圈圈动画速度周期
        private static final int CIRCLE_DELAY = 2500; //圈圈动画完，动画延迟时间
        public static final int INTENT_DELAY = 3000;
        volatile boolean mIsSuccess = false; //是否成功
        volatile boolean _DISMISS = false; //结束关闭圈圈

        /**
         * 构造方法
         * @param context Context
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 创建SuccessDialog的对象
         * @return SuccessDialog
         */
        public SuccessDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SuccessDialog dialog = new SuccessDialog(context, R.style.Dialog);
            // Inflated without a parent, so its size comes from the wrap_content params given to
            // addContentView.
            layout = inflater.inflate(R.layout.view_success_circle, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            
            // The layout must contain a DrawSuccessView with id drawsuccessid, or ds stays null.
            ds = layout.findViewById(R.id.drawsuccessid);
            init();
            mDialog = dialog;
            return dialog;
        }


        // 后台线程推进圈圈进度，结束后绘制结果图案并关闭窗口
        private void init() {
            // Worker thread feeds progress 0..100 into the view, one step per _CIRCLE_TIME.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int endFlag = 100;
                    for (int i = 0; i <= endFlag; i++) {
                        try {
                            setPercent(i);

                            Thread.sleep(_CIRCLE_TIME); //动画速度

                            // On 100, or as soon as setFigure was called, it passes the result,
                            // jumps the circle to 100 and holds CIRCLE_DELAY before dismissing.
                            if(i == endFlag || _DISMISS) { //时时监听
					                    ds.setFigure(mIsSuccess); //设置正确或错误
                              // The loop's i++ then takes i past 100 and ends the loop.
                              i = endFlag; //结束循环
                              setPercent(i);
                              Thread.sleep(CIRCLE_DELAY);//设置动画延时

                              mDialog.dismiss();//关闭窗口
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            thread.start();

        }

        //设置百分比
        public void setPercent(int percent) {
            ds.setProgress(percent);
        }

        public boolean isFigure() {
            return mIsSuccess;
        }

        //设置图形并渲染动画
        public void setFigure(boolean isSuccess) {
            // Stops the circle early on the worker's next step, which reads the result set first.
            mIsSuccess = isSuccess; //设置正确或错误
            _DISMISS = true; //切换关闭圈圈
        }

        //设置圈圈画线动画延时
        public void setCircleDelay(int time) {
            // Zero or negative delays are ignored and the previous value stays.
            if(time > 0) {
                _CIRCLE_TIME = time;
            }
        }
    }
}
